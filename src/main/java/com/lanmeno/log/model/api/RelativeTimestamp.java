package com.lanmeno.log.model.api;

import com.lanmeno.log.parser.utils.TextUtils;

import java.text.ParseException;
import java.util.concurrent.TimeUnit;

/**
 * <p>Represents a time stamp relative to process start, in well defined units.
 * </p>
 */
public final class RelativeTimestamp implements Comparable<RelativeTimestamp> {

  /**
   * The timestamp, in nanoseconds.
   */
  private final long ns;

  /**
   * Private constructor; instances are created through the factory methods.
   *
   * @param ns The time, in nanoseconds.
   */
  private RelativeTimestamp(long ns) {
    this.ns = ns;
  }

  /**
   * Creates a {@link RelativeTimestamp} instance for a given timestamp.
   *
   * @param ts       The time value, in {@code timeUnit}.
   * @param timeUnit The time units used for this timestamp's {@code ts}.
   * @return An instance of {@link RelativeTimestamp}.
   */
  public static RelativeTimestamp of(final double ts, final LogUnits timeUnit) {
    // Converts to nanoseconds, then truncates toward zero: 1.5 microseconds gives 1500 ns, and 0.4
    // ns gives 0. Units that cannot convert to NANOSECONDS, DAYS among them, throw
    // IllegalArgumentException. UNSPECIFIED values are taken as nanoseconds.
    return new RelativeTimestamp((long) timeUnit.convertTo(ts, LogUnits.NANOSECONDS));
  }

  /**
   * Creates a {@link RelativeTimestamp} instance for a given timestamp.
   *
   * @param ts       The time value, in {@code timeUnit}.
   * @param timeUnit The time units used for this timestamp's {@code ts}.
   * @return An instance of {@link RelativeTimestamp}.
   */
  public static RelativeTimestamp of(final double ts, final TimeUnit timeUnit) {
    return of(ts, LogUnits.of(timeUnit));
  }

  /**
   * Computes the time difference between two {@link AbsoluteTimestamp} as
   * {@link RelativeTimestamp} of a millisecond granularity.
   *
   * @param ts1 first timestamp.
   * @param ts2 second timestamp.
   * @return the delta between {@code ts1} and {@code ts2} as instance of {@link RelativeTimestamp}.
   */
  public static RelativeTimestamp delta(final AbsoluteTimestamp ts1, final AbsoluteTimestamp ts2) {
    // The absolute value makes the result non-negative and independent of argument order. The
    // epoch difference is taken as milliseconds.
    return of(Math.abs(ts2.toEpochTime() - ts1.toEpochTime()), TimeUnit.MILLISECONDS);
  }

  /**
   * Renders this object's time as a {@code double} value with given timeUnit.
   *
   * @param inUnit The time units for resulting timestamp value.
   * @return {@code double} with the same in the target units.
   */
  public double getInUnits(final LogUnits inUnit) {
    // Only NANOSECONDS, MICROSECONDS, MILLISECONDS, SECONDS and MINUTES are reachable targets;
    // HOURS and DAYS throw IllegalArgumentException.
    return LogUnits.NANOSECONDS.convertTo(ns, inUnit);
  }

  /**
   * Renders this object's time as a {@code long} value with given timeUnit.
   *
   * @param inUnit The time units for resulting timestamp value.
   * @return {@code long} with the same in the target units, truncated.
   */
  public long getInUnits(final TimeUnit inUnit) {
    // Truncates, so 1,999,999 ns read in MILLISECONDS gives 1.
    return (long) getInUnits(LogUnits.of(inUnit));
  }

  /**
   * Creates new {@link RelativeTimestamp} with value of this object shifted by given number of {@code inUnit}.
   *
   * @param delta  The number of given units to shift this timestamp.
   * @param inUnit The time units.
   * @return New {@link RelativeTimestamp} shifted by given {@code delta} number of {@code inUnit}.
   */
  public RelativeTimestamp shift(final double delta, final LogUnits inUnit) {
    // The delta is truncated to whole nanoseconds before adding. The sum then passes through a
    // double, so values above 2^53 ns (about 104 days) lose precision.
    return RelativeTimestamp.of(ns + (long) inUnit.convertTo(delta, LogUnits.NANOSECONDS), LogUnits.NANOSECONDS);
  }

  /**
   * Creates new {@link RelativeTimestamp} with value of this object shifted by given number of {@code inUnit}.
   *
   * @param delta  The number of given units to shift this timestamp.
   * @param inUnit The time units.
   * @return New {@link RelativeTimestamp} shifted by given {@code delta} number of {@code inUnit}.
   */
  public RelativeTimestamp shift(final double delta, final TimeUnit inUnit) {
    return shift(delta, LogUnits.of(inUnit));
  }

  /**
   * Compute delta between two timestamps rendering the result as {@code double}
   * with given units.
   *
   * @param first    The first entity to the left of '-' sign.
   * @param second   The second entity to the right of '-' sign.
   * @param timeUnit The time units to which convert the result.
   * @return {@code double} with {@code first - second} result converted to given units.
   */
  public static double delta(final RelativeTimestamp first, final RelativeTimestamp second, final LogUnits timeUnit) {
    // The subtraction is done on long nanoseconds before conversion, so the sign follows first -
    // second.
    return LogUnits.NANOSECONDS.convertTo(first.ns - second.ns, timeUnit);
  }

  /**
   * Compute delta between two timestamps rendering the result as {@code double}
   * with given units.
   *
   * @param first    The first entity to the left of '-' sign.
   * @param second   The second entity to the right of '-' sign.
   * @param timeUnit The time units to which convert the result.
   * @return {@code double} with {@code first - second} result converted to given units.
   */
  public static double delta(final RelativeTimestamp first, final RelativeTimestamp second, final TimeUnit timeUnit) {
    return delta(first, second, LogUnits.of(timeUnit));
  }

  /**
   * Parses the leading numeric part of a string as a timestamp.
   *
   * @param string The string representing formatted number.
   * @param inUnit The time units for the intended result.
   * @return New instance relative timestamp represented with {@code inUnit} units.
   * @throws ParseException if unable to parse value.
   */
  public static RelativeTimestamp parse(final CharSequence string, final LogUnits inUnit)
      throws ParseException {
    // Scans the leading run of digits, '.' and ','. The first other character ends it, so "12.5ms"
    // parses "12.5", and a leading sign or space leaves an empty prefix.
    int i = 0;
    for (; i < string.length(); i++) {
      final char c = string.charAt(i);
      if (!Character.isDigit(c) && !('.' == c || ',' == c)) {
        break;
      }
    }

    // A null result and a NumberFormatException both end in a ParseException whose error offset is
    // the end of the scanned prefix.
    try {
      final Double val = TextUtils.parseDouble(string.subSequence(0, i));
      if (val != null) {
        return RelativeTimestamp.of(val, inUnit);
      }
    } catch (final NumberFormatException e) {
      // hide the problem
    }

    throw new ParseException("Unable to parse timestamp ->" + string + "<-", i);
  }

  public static RelativeTimestamp parse(final CharSequence string, final TimeUnit inUnit)
      throws ParseException {
    return parse(string, LogUnits.of(inUnit));
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj instanceof RelativeTimestamp) {
      RelativeTimestamp that = (RelativeTimestamp) obj;
      return ns == that.ns;
    }
    return false;
  }

  @Override
  public int hashCode() {
    int hash = 7;
    // Folds the high and low 32 bits of ns, which matches equals comparing ns alone.
    hash = 17 * hash + (int) (this.ns ^ (this.ns >>> 32));
    return hash;
  }

  @Override
  public int compareTo(final RelativeTimestamp o) {
    // Orders by ns alone, consistent with equals.
    return Long.compare(ns, o.ns);
  }
}
