package com.lanmeno.log.utils;

import java.util.function.Function;

/**
 * A Function whose body may throw a checked exception. apply rethrows it unchanged, so a caller
 * that declares the exception still receives it.
 */
@FunctionalInterface
public interface ThrowingFunction<T, R, E extends Exception> extends Function<T, R> {

    R applyThrows(T t) throws E;

    @Override
    default R apply(T t) {
        try {
            return applyThrows(t);
        } catch (Exception ex) {
            throw ThrowingFunction.<RuntimeException>sneakyThrow(ex);
        }
    }

    @SuppressWarnings("unchecked")
    static <X extends Exception> X sneakyThrow(Exception ex) throws X {
        throw (X) ex;
    }
}
