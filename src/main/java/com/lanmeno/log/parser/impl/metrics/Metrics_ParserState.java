/*
 * Metrics parser state that adds nothing to ParserState.
 */
package com.lanmeno.log.parser.impl.metrics;

import com.lanmeno.log.parser.spi.ParserState;

public final class Metrics_ParserState extends ParserState {

}
