/*
 * Declares a runtime field annotation, itself marked as a log record field, that gives a field a
 * required header plus optional default units and alias.
 */
package com.lanmeno.log.parser.impl.c4.annotations;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.spi.annotations.LogRecordField;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@LogRecordField
public @interface C4_GCLogRecordField {
	LogUnits defaultUnits() default LogUnits.UNSPECIFIED;
	String header();
	String alias() default "";
}
