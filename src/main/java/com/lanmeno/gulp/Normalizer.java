package com.lanmeno.gulp;

/**
 * Transforms each item of its type before anyone sees it.
 *
 * @param <T> item type
 */
public interface Normalizer<T> {
    /**
     * Returns the item to go on with, which may be the given one; null drops the item.
     */
    T normalize(T item) throws Exception;
}
