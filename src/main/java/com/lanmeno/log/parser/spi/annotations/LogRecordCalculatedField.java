package com.lanmeno.log.parser.spi.annotations;

import com.lanmeno.log.model.api.LogUnits;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A record field computed from other fields of the record.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@LogRecordField
public @interface LogRecordCalculatedField {

    /**
     * The names of the fields the value is computed from.
     */
    String[] deps() default {};

    LogUnits defaultUnits() default LogUnits.UNSPECIFIED;
}
