/*
 * Gives the unified CMS parser its own state type; it adds nothing to UnifiedParserState.
 */
package com.lanmeno.log.parser.impl.cms;

import com.lanmeno.log.parser.impl.UnifiedParserState;

public final class CMSU_ParserState extends UnifiedParserState {
}
