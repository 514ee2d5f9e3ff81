package com.lanmeno.gulp;

/**
 * Lets a line matcher tell the pipeline that it used an item without emitting anything for it,
 * so the item does not count as unhandled.
 *
 * @param <T> item type
 */
public interface HandledMarker<T> {
    void mark(T item);
}
