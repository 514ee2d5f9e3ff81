package com.lanmeno.jvm.time;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Time elapsed since the VM start, the VM-relative sibling of {@link EpochTime}. For translation
 * between the two, see {@link TimeTranslator}.
 */
public final class VmTime implements Comparable<VmTime>
{
    public static final VmTime ZERO = new VmTime(0);

    public static VmTime fromNanos(long nanos) { return new VmTime(nanos); }
    public static VmTime fromMillis(long millis) { return new VmTime(TimeUnit.MILLISECONDS.toNanos(millis)); }

    /**
     * The time of {@code time} relative to {@code start}; ZERO when either is unknown.
     */
    public static VmTime compute(EpochTime start, EpochTime time) {
        if (start == null || time == null) {
            return ZERO;
        }
        return fromNanos(time.nanos - start.nanos);
    }

    private VmTime(long nanosElapsed) {
        this.nanosElapsed = nanosElapsed;
    }

    public final long toMilliseconds() {
        return TimeUnit.NANOSECONDS.toMillis(nanosElapsed);
    }

    @Override
    public final int compareTo(VmTime that) {
        return Long.compare(this.nanosElapsed, that.nanosElapsed);
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(nanosElapsed);
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof VmTime) && ((VmTime) obj).nanosElapsed == nanosElapsed;
    }

    /**
     * Seconds with three decimals, e.g. "12.345".
     */
    @Override
    public final String toString() {
        return String.format(Locale.ROOT, "%.3f", nanosElapsed / 1e9);
    }

    public final long nanosElapsed;
}
