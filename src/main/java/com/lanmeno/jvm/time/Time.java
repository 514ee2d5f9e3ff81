package com.lanmeno.jvm.time;

import java.util.concurrent.TimeUnit;

/**
 * Base class for all time types
 */
public interface Time extends Comparable<Time>
{
    // Polymorphic comparison
    static <T extends Time> T min(T lhs, T rhs) {
        // When one argument is null the other is returned, and two nulls give null. On a tie, lhs
        // is returned.
        if (lhs == null) {
            return rhs;
        } else if (rhs == null) {
            return lhs;
        }
        return (lhs.compareTo(rhs) <= 0) ? lhs : rhs;
    }
    /**
     * Same null and tie rules as min, with ties again going to lhs.
     */
    static <T extends Time> T max(T lhs, T rhs) {
        if (lhs == null) {
            return rhs;
        } else if (rhs == null) {
            return lhs;
        }
        return (lhs.compareTo(rhs) >= 0) ? lhs : rhs;
    }

    /**
     * Adds time to this time.
     * @param duration The amount of time to add.
     * @param unit The unit of time.
     * @return New time that's shifted.
     */
    public Time add(long duration, TimeUnit unit);

    /**
     * Adds time to this time
     * @param timeStep the amount of time to add
     * @return New time that's shifted.
     */
    public Time add(TimeStep timeStep);

    /**
     * Subtracts time from this time.
     * @param duration The amount of time to subtract.
     * @param unit The unit of time.
     * @return New time that's shifted.
     */
    public Time sub(long duration, TimeUnit unit);

    /**
     * Subtracts time from this time.
     * @param duration The amount of time to subtract.
     * @return New time that's shifted.
     */
    public Time sub(TimeStep duration);

    /**
     * Rounds down to a multiple of the specified resolution.
     */
    public Time roundTo(long resolution, TimeUnit unit);

    /**
     * Rounds to the specified time unit (e.g. rounds down to nearest hour).
     */
    public Time roundTo(TimeUnit resolution);


    /**
     * Rounds to the specified time unit and provides a textual representation.
     *
     * @param unit The unit to round the time to.
     * @return A textual representation of this time rounded to the specified unit.
     */
    default String toString(TimeUnit unit) { return roundTo(unit).toString(); }
}
