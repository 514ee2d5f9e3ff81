package com.lanmeno.log.gui.tables.api.annotations;

import com.lanmeno.log.model.api.LogRecord;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to describe a table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableDescription {
    
    /** Title of the table */
    String title();
    /**
     * Position of this table. If unset it is Integer.MAX_VALUE, the largest int value.
     */
    int position() default Integer.MAX_VALUE;
    /** Class defining the row of the table */
    Class<? extends LogRecord> source();
    /** Default filter for the table */
    String filter() default "";
    
}
