package com.lanmeno.gulp.nexus;

/**
 * The running pipeline as a log sees it while it feeds its core items in.
 */
public interface Nexus {
    <T> NexusEmitter<T> getEmitter(Class<T> type);
}
