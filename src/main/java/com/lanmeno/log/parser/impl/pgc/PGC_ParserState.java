/*
 * Adds nothing to ParserState; gives PGC parsers their own state type.
 */
package com.lanmeno.log.parser.impl.pgc;

import com.lanmeno.log.parser.spi.ParserState;

public final class PGC_ParserState extends ParserState {
}
