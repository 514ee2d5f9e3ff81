/*
 * Runtime-retained field annotation that CommandLineArguments.parse reads to bind each listed key
 * to the field, taking the next token as its value; the field is required unless marked optional.
 */
package com.lanmeno.loganalyzer.cli;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ArgsParam {
    public String[] keys();
    public String param();
    public boolean isOptional() default false;
    public String help();
}
