package com.lanmeno.log.parser.impl.spi.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation used to specify configuration parameters of default log parser implementation.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface GCLogFieldsLineDataParserParams {
    /**
     * @return characters set to be used to split log line into tokens. 
     * Either separators or regex parameters has to be provided in order to use
     * default log parser implementation.
     */
    public String separators() default "";
    /**
     * @return Regular expression pattern being used to split log line into fields. 
     * Fields marked as LogLineField are being matched one-to-one with 
     * with match group entries. Either separators or regex parameters has to be provided in order to use
     * default log parser implementation.
     */
    public String regex() default "";
}
