package com.lanmeno.log.parser.impl.spi.annotations;

import com.lanmeno.log.parser.impl.LogLineParser;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention lets the parser framework read parserClass by reflection when it decides how a
 * record type is parsed.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface GCLogLineData {
    /**
     * @return Concrete implementation of the parser corresponding to the line format.
     *         Should be provided in order to use custom parsing implementation.
     *         Either separators or regex property of GCLogFieldsLineDataParserParams annotation
     *         or parserClass property of GCLogLineData annotation has to be specified.
     *  
     */
    Class<? extends LogLineParser> parserClass();
}
