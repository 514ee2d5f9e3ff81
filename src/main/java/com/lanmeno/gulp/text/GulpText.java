package com.lanmeno.gulp.text;

import com.lanmeno.gulp.text.support.RegexLineMatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotations that declare how an item class is read from text lines.
 */
public final class GulpText {
    private GulpText() {} // annotations only

    /**
     * Declares a line matcher that makes items of the annotated class. The matcher class is
     * created once per run, with the annotated class as argument if it has such a constructor.
     * With {@code regex} instead, every line that matches the whole regex gives an item built by
     * the public constructor with one parameter per group.
     */
    @Repeatable(LineMatchers.class)
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface LineMatcher {
        Class<? extends com.lanmeno.gulp.text.LineMatcher> value() default RegexLineMatcher.class;

        String regex() default "";
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface LineMatchers {
        LineMatcher[] value();
    }
}
