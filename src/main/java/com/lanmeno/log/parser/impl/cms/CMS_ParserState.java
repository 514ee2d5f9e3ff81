/*
 * Empty UnifiedParserState subclass, used as the CMS record parsers' state type.
 */
package com.lanmeno.log.parser.impl.cms;

import com.lanmeno.log.parser.impl.UnifiedParserState;

public final class CMS_ParserState extends UnifiedParserState {
}
