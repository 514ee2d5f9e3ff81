package com.lanmeno.gulp.nexus;

import com.lanmeno.gulp.Emitter;

/**
 * Emitter into a running pipeline, obtained from its {@link Nexus}.
 *
 * @param <T> item type
 */
public interface NexusEmitter<T> extends Emitter<T> {
}
