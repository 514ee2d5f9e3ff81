package com.lanmeno.log.utils;

import java.util.function.Consumer;

/**
 * A Consumer whose body may throw a checked exception. accept rethrows it unchanged.
 */
@FunctionalInterface
public interface ThrowingConsumer<T, E extends Exception> extends Consumer<T> {

    void acceptThrows(T t) throws E;

    @Override
    default void accept(T t) {
        try {
            acceptThrows(t);
        } catch (Exception ex) {
            throw ThrowingFunction.<RuntimeException>sneakyThrow(ex);
        }
    }
}
