package com.lanmeno.gulp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotations that wire components and items into a {@link GulpLog} pipeline.
 */
public final class Gulp {
    private Gulp() {} // annotations only

    /**
     * Marks an {@link Emitter} or {@link HandledMarker} field of a pipeline component; the
     * pipeline sets it before the run.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Inject {
    }

    /**
     * Marks a field that takes the latest item of its type seen so far in the run. On an item it
     * is filled only while null; on a component it is refreshed before each call, except with
     * the component's own output.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Capture {
    }

    /**
     * Marks a one-parameter handler method of a {@link GenericProcessor}; the parameter type is
     * the handled item type.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Process {
        /**
         * An optional type may be one the log cannot produce; a required one must be producible.
         */
        boolean optional() default false;
    }

    /**
     * Names a normalizer that every item of the annotated class passes through; a new instance
     * serves each run.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Normalize {
        Class<? extends Normalizer> value();
    }
}
