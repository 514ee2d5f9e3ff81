/*
 * Groups the graph and distinct-graph descriptions that apply to one log model under a named
 * category; the provider ignores it when model differs from the log model's ID.
 */
package com.lanmeno.log.gui.graphs.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface GraphsDescription {
    String                model();
    /**
     * Category and position are copied into the GraphCategory shared by all graphs built from this
     * annotation.
     */
    String                category();
    GraphDescription[]    graphs();
    DistinctGraphDescription[] distinct_graphs() default {};
    int                                                position() default 0;
}
