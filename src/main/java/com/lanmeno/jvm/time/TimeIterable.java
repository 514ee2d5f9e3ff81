/*
 * Reusable range of times from start up to end in fixed steps. Each iterator() call returns a
 * fresh TimeIterator beginning at start, so the range can be walked more than once.
 */
package com.lanmeno.jvm.time;

import java.util.Iterator;

/**
 * A time based iterable over time.  See {@link TimeIterator}
 */
public final class TimeIterable<T extends BaseTime<T>> implements Iterable<T>
{
    public TimeIterable(T startTime, T endTime, TimeStep step) {
        this.start = startTime;
        this.end = endTime;
        this.step = step;
    }

    @Override
    public final Iterator<T> iterator() {
        return new TimeIterator<>(start, end, step);
    }

    private final T start;
    private final T end;
    private final TimeStep step;
}
