package com.lanmeno.gulp.sources;

import com.lanmeno.gulp.Emitter;

/**
 * Where a log's core items come from; each call of {@link #forEach} reads them anew.
 *
 * @param <T> item type
 */
public interface Source<T> {
    Class<T> type();

    void forEach(Emitter<? super T> sink) throws Exception;
}
