package com.lanmeno.gulp.text;

import com.lanmeno.gulp.Emitter;

/**
 * Reads items from text lines; it may emit any number of items for a line.
 *
 * @param <T> item type
 */
public interface LineMatcher<T> {
    void process(Line line, Emitter<T> emitter) throws Exception;
}
