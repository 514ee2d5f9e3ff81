package com.lanmeno.zing.profilelog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to mark all profile log records.
 * The {@link ProfileRecord} annotation is used to identify a type as corresponding to a line or series
 * of lines in the profile log.
 *
 * @see ProfileLogParser
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProfileRecord
{
    /**
     * The {@link Line} record type
     *
     * @return the {@link Line} record type
     */
    String value();
}
