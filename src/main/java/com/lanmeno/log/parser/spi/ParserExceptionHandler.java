package com.lanmeno.log.parser.spi;

import com.lanmeno.log.parser.api.ParserException;

public interface ParserExceptionHandler {

    /**
     * @return true to go on with the parse, false to abort it
     */
    boolean handleException(ParserException ex);
}
