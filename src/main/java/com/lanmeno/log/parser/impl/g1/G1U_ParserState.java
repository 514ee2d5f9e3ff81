package com.lanmeno.log.parser.impl.g1;

import com.lanmeno.log.parser.impl.UnifiedParserState;

/**
 * Adds no members; gives G1 unified-log parsing its own state type.
 */
public final class G1U_ParserState extends UnifiedParserState {

}
