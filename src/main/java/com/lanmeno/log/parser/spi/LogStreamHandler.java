package com.lanmeno.log.parser.spi;

/**
 * Sees every raw line of the log, before the parser does.
 */
public interface LogStreamHandler {

    /**
     * @return false to be called no more
     */
    boolean processLine(int lineNumber, String line) throws Exception;
}
