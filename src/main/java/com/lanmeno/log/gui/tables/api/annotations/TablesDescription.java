/*
 * Runtime-visible type annotation that groups several TableDescription entries under a model and a
 * category string, with an ordering position that defaults to 0.
 */
package com.lanmeno.log.gui.tables.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to describe a set of tables.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TablesDescription {
    
    String model();
    String category();
    TableDescription[] tables();
    int position() default 0;
    
}
