/*
 * Yields start, start + step, start + 2·step and so on while each value is strictly before end, so
 * end itself is never returned. The next field holds the value to hand out; next() checks hasNext,
 * then advances it with add.
 */
package com.lanmeno.jvm.time;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A time based iterator.
 */
public final class TimeIterator<T extends BaseTime<T>> implements Iterator<T>
{
    public TimeIterator(T startTime, T endTime, TimeStep step) {
        this.start = startTime;
        this.end = endTime;
        this.step = step;
        this.next = this.start;
    }

    @Override
    public final boolean hasNext() {
        return next.compareTo(end) < 0;
    }

    @Override
    public final T next() {
        if (!hasNext()) throw new NoSuchElementException();
        final T cur = next;
        next = cur.add(step);
        return cur;
    }

    private final T start;
    private final T end;
    private final TimeStep step;
    private T next;
}
