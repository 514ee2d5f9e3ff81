/*
 * Adds nothing to ParserState; serves as C4_LogParser's state type.
 */
package com.lanmeno.log.parser.impl.c4;

import com.lanmeno.log.parser.spi.ParserState;

public final class C4_ParserState extends ParserState {
}
