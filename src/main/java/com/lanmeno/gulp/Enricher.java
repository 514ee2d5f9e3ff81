package com.lanmeno.gulp;

/**
 * Derives an item of another type from each item of its source type.
 *
 * @param <S> source item type
 * @param <T> derived item type
 */
public interface Enricher<S, T> {
    /**
     * Returns the derived item, or null when there is nothing to add.
     */
    T enrichment(S source);
}
