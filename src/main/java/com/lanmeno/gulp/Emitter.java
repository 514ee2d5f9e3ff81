package com.lanmeno.gulp;

/**
 * Hands an item to the pipeline, which processes it before this call returns.
 *
 * @param <T> item type
 */
public interface Emitter<T> {
    void fire(T item);
}
