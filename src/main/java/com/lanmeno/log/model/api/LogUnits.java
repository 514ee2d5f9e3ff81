/*
 * Enumerates units for logged quantities (sizes, times, counts and rates), each with a display
 * name and an abbreviation that toString returns. Two static maps translate the seven time units
 * to and from java.util.concurrent.TimeUnit. convertTo scales values between a fixed set of unit
 * pairs, which RelativeTimestamp relies on to hold everything in nanoseconds.
 */
package com.lanmeno.log.model.api;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public enum LogUnits {
  /**
   * Constants built with one argument use the display name as their abbreviation too, so BYTES
   * prints as "Bytes".
   */
  BYTES("Bytes"),
  KILOBYTES("Kilobytes", "Kb"),
  MEGABYTES("Megabytes", "Mb"),
  GIGABYTES("Gigabytes", "Gb"),
  TERABYTES("Terabytes", "Tb"),
  PAGES("Pages"),

  NANOSECONDS("Nanoseconds", "ns."),
  MICROSECONDS("Microseconds", "us."),
  MILLISECONDS("Milliseconds", "ms."),
  SECONDS("Seconds", "sec."),
  MINUTES("Minutes", "min."),
  HOURS("Hours", "hrs."),
  DAYS("Days", "d."),

  CODEBLOBS("Code Blobs"),
  COUNT("Count", ""),
  CORES("Cores"),
  GCCYCLES("GC Cycles", "GC Cycles"),
  KIDS("Number of KlassIDs", "KIDs"),
  METHODS("Methods"),
  PERCENT("Percents", "%"),
  PROCESSES("Processes"),
  RATE_KIDSPS("KlassIDs per Second", "KIDs/sec."),
  RATE_MBPS("Megabytes per Second", "Mb/sec."),
  THREADS("Threads"),

  /**
   * When UNSPECIFIED is either side of convertTo, the value passes through unchanged.
   */
  UNSPECIFIED("")
  ;

  private static final Map<TimeUnit, LogUnits> timeToLogUnits;
  private static final Map<LogUnits, TimeUnit> logToTimeUnits = new HashMap<>();

  static {
    // Both maps are filled once at class load; units other than the seven time constants have no
    // entry, so toTimeUnits returns null for them.
    timeToLogUnits = new HashMap<>();
    timeToLogUnits.put(TimeUnit.NANOSECONDS, NANOSECONDS);
    timeToLogUnits.put(TimeUnit.MICROSECONDS, MICROSECONDS);
    timeToLogUnits.put(TimeUnit.MILLISECONDS, MILLISECONDS);
    timeToLogUnits.put(TimeUnit.SECONDS, SECONDS);
    timeToLogUnits.put(TimeUnit.MINUTES, MINUTES);
    timeToLogUnits.put(TimeUnit.HOURS, HOURS);
    timeToLogUnits.put(TimeUnit.DAYS, DAYS);

    logToTimeUnits.put(NANOSECONDS, TimeUnit.NANOSECONDS);
    logToTimeUnits.put(MICROSECONDS, TimeUnit.MICROSECONDS);
    logToTimeUnits.put(MILLISECONDS, TimeUnit.MILLISECONDS);
    logToTimeUnits.put(SECONDS, TimeUnit.SECONDS);
    logToTimeUnits.put(MINUTES, TimeUnit.MINUTES);
    logToTimeUnits.put(HOURS, TimeUnit.HOURS);
    logToTimeUnits.put(DAYS, TimeUnit.DAYS);
  }

  /**
   * Every TimeUnit constant is mapped, so this returns null only for a null argument.
   */
  public static LogUnits of(final TimeUnit timeUnit) {
    return timeToLogUnits.get(timeUnit);
  }

  private final String displayName;
  private final String abbreviation;

  LogUnits(final String displayName, final String abbreviation) {
    this.displayName = displayName;
    this.abbreviation = abbreviation;
  }

  LogUnits(final String displayName) {
    this(displayName, displayName);
  }

  /**
   * Null or empty input gives UNSPECIFIED. Otherwise the upper-cased text must equal a constant
   * name: "milliseconds" gives MILLISECONDS, while an abbreviation such as "ms." makes valueOf
   * throw IllegalArgumentException. Locale.US keeps the case mapping independent of the default
   * locale.
   */
  public static LogUnits safeValueOf(final Object str)
      throws IllegalArgumentException {
    return str != null && !str.toString().isEmpty() ? LogUnits.valueOf(str.toString().toUpperCase(Locale.US)) : UNSPECIFIED;
  }

  public TimeUnit toTimeUnits() {
    return logToTimeUnits.get(this);
  }

  /**
   * Only the pairs listed below are handled; any other pair, e.g. TERABYTES to BYTES or
   * MICROSECONDS to MILLISECONDS, falls out of the inner switch and throws. Byte units scale by
   * 1024, and time units by powers of 1000 or by 60; e.g. 1.5 MEGABYTES to KILOBYTES gives 1536.
   */
  public double convertTo(final double value, final LogUnits targetUnits)
      throws IllegalArgumentException {
    if (UNSPECIFIED.equals(this) || UNSPECIFIED.equals(targetUnits)) {
      return value;
    }

    if (equals(targetUnits)) {
      return value;
    }

    switch (this) {
    case MEGABYTES:
      switch (targetUnits) {
      case KILOBYTES:
        return value * 1024;
      case BYTES:
        return value * 1024 * 1024;
      }
      break;
    case KILOBYTES:
      switch (targetUnits) {
      case MEGABYTES:
        return value / 1024;
      case BYTES:
        return value * 1024;
      }
      break;
    case BYTES:
      switch (targetUnits) {
      case MEGABYTES:
        return value / (1024 * 1024);
      case KILOBYTES:
        return value / 1024;
      }
      break;
    case NANOSECONDS:
      switch (targetUnits) {
      case SECONDS:
        return value / 1000_000_000;
      case MINUTES:
        // The 60L forces long arithmetic, because 1000_000_000 * 60 is 60,000,000,000, beyond int
        // range.
        return value / (1000_000_000 * 60L);
      case MICROSECONDS:
        return value / 1000;
      case MILLISECONDS:
        return value / 1000_000;
      }
      break;
    case SECONDS:
      switch (targetUnits) {
      case NANOSECONDS:
        return value * 1000_000_000;
      case MILLISECONDS:
        return value * 1000;
      }
      break;
    case MINUTES:
      switch (targetUnits) {
      case NANOSECONDS:
        return value * (1000_000_000 * 60L);
      }
      break;
    case MICROSECONDS:
      switch (targetUnits) {
      case NANOSECONDS:
        return value * 1000;
      }
      break;
    case MILLISECONDS:
      switch (targetUnits) {
      case NANOSECONDS:
        return value * 1000_000;
      case SECONDS:
        return value / 1000;
      case MINUTES:
        return value / (1000 * 60L);
      }
      break;
    case GIGABYTES:
      switch (targetUnits) {
      case MEGABYTES:
        return value * 1024;
      case KILOBYTES:
        return value * 1024 * 1024;
      case BYTES:
        // value is a double, so each product is computed in double and the 1024 factors cannot
        // overflow int.
        return value * 1024 * 1024 * 1024;
      }
      break;
    case HOURS:
      switch (targetUnits) {
      case NANOSECONDS:
        return value * (1000_000_000 * 60L * 60L);
      }
      break;
    case THREADS:
      switch (targetUnits) {
      case COUNT:
        // Threads are treated as a plain count, so the value passes through unchanged.
        return value;
      }
      break;
    }
    throw new IllegalArgumentException("Cannot convert " + name() + " to " + targetUnits.name());
  }

  @Override
  public String toString() {
    return abbreviation;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getAbbreviation() {
    return abbreviation;
  }

}
