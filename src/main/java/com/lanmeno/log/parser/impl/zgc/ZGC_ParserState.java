/*
 * Adds no fields or behaviour to UnifiedParserState; it only gives the ZGC parser its own state
 * type.
 */
package com.lanmeno.log.parser.impl.zgc;

import com.lanmeno.log.parser.impl.UnifiedParserState;

public class ZGC_ParserState extends UnifiedParserState {

    public ZGC_ParserState() {
    }
}
