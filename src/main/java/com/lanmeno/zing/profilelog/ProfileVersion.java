package com.lanmeno.zing.profilelog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The {@link ProfileVersion} marks a specific parsing signature of a {@link ProfileRecord}.
 * The {@link ProfileVersion} annotation is used to identify a specific signature for the type retrieved
 * by a {@link ProfileLogParser} or {@link LogProcessor}.
 *
 */
@Target(ElementType.CONSTRUCTOR)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProfileVersion
{
    /**
     * Profile version
     *
     * @return profile version
     */
    int value();
}
