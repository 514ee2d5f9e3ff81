package com.lanmeno.gulp.io;

import java.io.IOException;

/**
 * Opens a new resource on each call; the caller closes it.
 *
 * @param <T> resource type
 */
@FunctionalInterface
public interface IoProvider<T> {
    T open() throws IOException;
}
