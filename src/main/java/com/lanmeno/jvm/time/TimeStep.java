package com.lanmeno.jvm.time;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Similar to {@link TimeUnit} in that it can specify a time unit.  However, this further extends to include
 * multiple time units, e.g. {@code TimeStep(5, TimeUnit.MINUTES)}.
 *
 * This creates a far richer way of specifying sampling rates and performing time rounding.
 *
 */
public final class TimeStep
{
    /**
     * Identifies a natural time-step for the specified start and end time that applies to the specified maximum number of
     * steps.
     * @param startTime The time start.
     * @param endTime The time end.
     * @param maxSteps The max number of steps to apply the time step rate to.
     * @return An implied time step for the given start, end and step max.  I.e. TimeStep(10, TimeUnit.MINUTES)
     */
    public static <T extends BaseTime<T>> TimeStep naturalStep(T startTime, T endTime, int maxSteps) {
        // Diffs truncate to whole units, so 7 days 23 hours counts as 7 and falls to the hours
        // branch.
        if (endTime.diff(startTime, TimeUnit.DAYS) > 7) {
            return naturalStepHelper(TimeUnit.DAYS, startTime, endTime, maxSteps);
        } else if (endTime.diff(startTime, TimeUnit.DAYS) > 3) {
            // The step is counted in hours but displayed in days.
            return naturalStepHelper(TimeUnit.HOURS, startTime, endTime, maxSteps).withDisplay(TimeUnit.DAYS);
        } else if (endTime.diff(startTime, TimeUnit.HOURS) > 4) {
            return naturalStepHelper(TimeUnit.MINUTES, startTime, endTime, maxSteps).withDisplay(TimeUnit.HOURS);
        } else if (endTime.diff(startTime, TimeUnit.HOURS) > 1) {
            return naturalStepHelper(TimeUnit.MINUTES, startTime, endTime, maxSteps);
        } else if (endTime.diff(startTime, TimeUnit.MINUTES) > 15) {
            return naturalStepHelper(TimeUnit.MINUTES, startTime, endTime, maxSteps).withDisplay(TimeUnit.MINUTES);
        } else if (endTime.diff(startTime, TimeUnit.MINUTES) > 1) {
            return naturalStepHelper(TimeUnit.SECONDS, startTime, endTime, maxSteps).withDisplay(TimeUnit.MINUTES);
        }
        return naturalStepHelper(TimeUnit.SECONDS, startTime, endTime, maxSteps);
    }

    public static TimeStep ofMillis(long val) { return makeMillis(val); }
    public static TimeStep makeMillis(long val) { return make(val, TimeUnit.MILLISECONDS); }

    public static TimeStep ofSeconds(long val) { return makeSeconds(val); }
    public static TimeStep makeSeconds(long val) { return make(val, TimeUnit.SECONDS); }

    public static TimeStep make(long val, TimeUnit unit) { return new TimeStep(val, unit); }


    public TimeStep(long val, TimeUnit unit) { this(val, unit, unit); }

    private TimeStep(long val, TimeUnit unit, TimeUnit displayUnit)
    {
        this.val = val;
        this.unit = unit;
        this.displayUnit = displayUnit;
    }

    /** Specifies a new display unit for the specified {@code timeStep} **/
    public final TimeStep withDisplay(TimeUnit unit) {
        // val and unit are unchanged, and only displayUnit differs.
        return new TimeStep(this.val, this.unit, unit);
    }

    /** Converts to the specified {@code unit} **/
    public final TimeStep convert(TimeUnit unit) {
        // Conversion truncates and resets displayUnit to the new unit. 90 SECONDS to MINUTES gives
        // 1.
        return new TimeStep(unit.convert(this.val, this.unit), unit);
    }

    /**
     * Iterates over the specified {@code startTime} and {@code endTime}.
     */
    public final <T extends BaseTime<T>> Iterable<T> iterate(T startTime, T endTime) {
        return new TimeIterable<>(startTime, endTime, this);
    }

    // Fluent API to generate new time steps from this one
    // -- adjust this time step to be as closely equivalent to the integer division as possible while preserving human readability

    /**
     * Divides this time step by the specified divisor, preferring a result that is a natural multiple of the unit.
     * If the value is smaller than the divisor, the step is first converted to a finer unit, where one exists.
     */
    public final TimeStep naturalDiv(int div) {
        // Example: 1 MINUTES divided by 4 becomes 60 SECONDS, which divides to 15 SECONDS.
        if (this.val < div && this.unit != TimeUnit.NANOSECONDS) {
            final TimeStep thisStep = this.convert(finerUnit(this.unit));
            return thisStep.naturalDiv(div);
        }
        // Tries div, then the round numbers just above and below it. For 25 that is 25, 30 and 10.
        // For 7 it is 7, 8 and 6.
        final int[] possibleDivisors = new int[] {
                div,
                naturalUpper(div),
                naturalLower(div)
        };
        final Set<Integer> naturalMultiples = naturalMultiplierSet(this.unit);
        // Try the elegant solution first.  This is where we can exactly divide and keep
        // the multiplier within the natural multiples of the given unit
        for (int possibleDivisor : possibleDivisors) {
            // naturalLower gives 0 for divisors from 1 to 9.
            if (possibleDivisor == 0) {
                continue;
            }
            final long rem = this.val % possibleDivisor;
            if (rem == 0) {
                int newVal = (int) (this.val / possibleDivisor);
                if (naturalMultiples.contains(newVal)) {
                    return TimeStep.make(newVal, this.unit);
                }
            }
        }
        // If we're here... then the elegant way is out -- the best we can do is exact division
        for (int possibleDivisor : possibleDivisors) {
            if (possibleDivisor == 0) {
                continue;
            }
            final long rem = this.val % possibleDivisor;
            if (rem == 0) {
                long newVal = this.val / possibleDivisor;
                return TimeStep.make(newVal, this.unit);
            }
        }
        // Worse case scenario... we had to do a lossy division
        return TimeStep.make(this.val / div, this.unit);
    }

    /**
     * Returns the textual description of this time step, e.g. "5 MINUTES".
     * @return Textual description of this time step.
     */
    @Override
    public final String toString() { return this.val + " " + this.unit; }

    // Implementation details
    private static <T extends BaseTime<T>> TimeStep naturalStepHelper(TimeUnit unit, T startTime, T endTime, int maxSteps) {
        final long diff = endTime.diff(startTime, unit);
        // The multipliers ascend, so the smallest one giving fewer than maxSteps wins. For 90
        // minutes and 10 steps, 10 MINUTES gives 9.
        for (int multiplier : naturalMultipliers(unit)) {
            if ((diff/multiplier) < maxSteps) {
                return new TimeStep(multiplier, unit);
            }
        }
        return new TimeStep(diff/maxSteps, unit);
    }

    // Next natural-upper multiple of specified unit
    private static int naturalUpper(final int div) {
        // Example: 25 has log10 1, pow10 10 and mul 2, giving 30.
        final int log10 = (int)Math.log10(div);
        final int pow10 = (int)Math.pow(10, log10);
        final int mul = div/pow10;
        return (mul + 1) * pow10;
    }

    // Next natural-lower multiple of specified unit
    private static int naturalLower(final int div) {
        final int log10 = (int)Math.log10(div);
        final int pow10 = (int)Math.pow(10, log10);
        final int mul = div/pow10;
        return (mul - 1) * pow10;
    }

    private static Set<Integer> naturalMultiplierSet(TimeUnit unit) {
        final int[] nums = naturalMultipliers(unit);
        final Set<Integer> numSet = new HashSet<>(nums.length);
        for (int num : nums) {
            numSet.add(num);
        }
        return numSet;
    }

    /**
     * The arrays must stay ascending, because naturalStepHelper takes the first fit.
     */
    private static int[] naturalMultipliers(TimeUnit unit) {
        switch(unit) {
            case SECONDS:      return new int[]{1, 5, 10, 15, 30, 60, 120, 300, 600, 900, 1200};
            case MINUTES:      return new int[]{1, 2, 5, 10, 15, 20, 30, 60};
            case HOURS:        return new int[]{1, 2, 3, 4, 6, 12, 24};
            case DAYS:         return new int[]{1};
            // The default covers the sub-second units.
            default:           return new int[]{1, 5, 10, 50, 100, 500, 1000};
        }
    }

    private static TimeUnit finerUnit(TimeUnit unit) {
        switch (unit) {
            // The finest unit maps to itself.
            case NANOSECONDS:  return unit;
            case MICROSECONDS: return TimeUnit.NANOSECONDS;
            case MILLISECONDS: return TimeUnit.MICROSECONDS;
            case SECONDS:      return TimeUnit.MILLISECONDS;
            case MINUTES:      return TimeUnit.SECONDS;
            case HOURS:        return TimeUnit.MINUTES;
            case DAYS:         return TimeUnit.HOURS;
            default: throw new IllegalArgumentException("Unsupported time unit");
        }
    }

    // Instance variables
    public final long val;
    public final TimeUnit unit;
    public final TimeUnit displayUnit;
}
