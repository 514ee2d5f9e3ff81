/*
 * Declares a runtime-visible annotation for types that carries a single file string, empty unless
 * set.
 */
package com.lanmeno.log.parser.impl.c4.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface C4_FieldsDescription {
	String file() default "";
}
