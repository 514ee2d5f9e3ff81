package com.lanmeno.log.parser.impl.c4.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation tells which key patterns are used to identify a particular log record when
 * parsing a log file, and what to look for as values. {@code header_marker} is a key pattern to
 * look for the header data lines for the record type, while {@code data_marker} is to look for the
 * followup lines that may have data for that record.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface C4_LogDataRecord {

	int position() default Integer.MAX_VALUE;
	String header_marker();
	String data_marker();
}
