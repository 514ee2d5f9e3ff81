/*
 * Immutable pair of start and end relative timestamps, compared by value on both ends.
 */
package com.lanmeno.log.gui.model;

import com.lanmeno.log.model.api.RelativeTimestamp;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Time range representation value class.
 * <p>
 * Has start and end relative timestamps, and provides means to extract length of the defined range.
 */
public final class TimeRange {

    private final RelativeTimestamp start;
    private final RelativeTimestamp end;

    public TimeRange(RelativeTimestamp start, RelativeTimestamp end) {
        this.start = start;
        this.end = end;
    }

    public TimeRange(long start, long end, TimeUnit units) {
        this.start = RelativeTimestamp.of(start, units);
        this.end = RelativeTimestamp.of(end, units);
    }

    /**
     * Takes the delta of end relative to start in the requested unit from RelativeTimestamp.delta,
     * then casts it to long.
     */
    public long length(final TimeUnit timeUnit) {
        return (long) RelativeTimestamp.delta(end, start, timeUnit);
    }

    public RelativeTimestamp getStart() {
        return start;
    }

    public RelativeTimestamp getEnd() {
        return end;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof TimeRange) {
            TimeRange that = (TimeRange) obj;
            // Objects.equals lets either end be null, so two ranges with null in the same place
            // compare equal.
            boolean start_ok = Objects.equals(this.start, that.start);
            boolean end_ok = Objects.equals(this.end, that.end);
            return start_ok && end_ok;
        }
        return false;
    }

    @Override
    public String toString() {
        return "[" + start + " - " + end + "]";
    }

    @Override
    public int hashCode() {
        // Folds both ends into the hash with multiplier 71 from seed 7, counting null as 0, so
        // ranges that are equal under equals always hash alike.
        int hash = 7;
        hash = 71 * hash + (this.start != null ? this.start.hashCode() : 0);
        hash = 71 * hash + (this.end != null ? this.end.hashCode() : 0);
        return hash;
    }
}
