/*
 * Parses one raw line into a LogLineWithTime, reporting bad input through ParserException.
 */
package com.lanmeno.log.model.spi;

import com.lanmeno.log.parser.api.LogLineWithTime;
import com.lanmeno.log.parser.api.ParserException;

public interface LogLineWithTimeProvider {
    public LogLineWithTime parse(CharSequence rawLine) throws ParserException;
}
