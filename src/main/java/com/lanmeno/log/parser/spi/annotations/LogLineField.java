package com.lanmeno.log.parser.spi.annotations;

import com.lanmeno.log.model.api.LogUnits;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A record field read straight from the log line.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@LogRecordField
public @interface LogLineField {

    /**
     * The text that precedes the value in the line, e.g. "user=".
     */
    String prefix() default "";

    LogUnits defaultUnits() default LogUnits.UNSPECIFIED;

    /**
     * The display name, when it differs from the field name.
     */
    String name() default "";
}
