package com.lanmeno.log.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Progress of a long task, updated by the worker and read by a progress display. It is
 * thread-safe.
 */
public final class ProgressModel {

    private final AtomicLong progress = new AtomicLong();
    private volatile long maximum;
    private volatile boolean canceled;

    public void setMaximum(long maximum) {
        this.maximum = maximum;
    }

    public void addProgress(long delta) {
        progress.addAndGet(delta);
    }

    /**
     * A fraction from 0 to 1.
     */
    public double getProgress() {
        return maximum <= 0 ? 0 : Math.min(1d, (double) progress.get() / maximum);
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
