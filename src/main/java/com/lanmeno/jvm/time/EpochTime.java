/*
 * Immutable instant held as both epoch milliseconds and nanoseconds, plus an optional TimeZone
 * that only affects formatting. Factories and constructors fill the pair from millis (nanos =
 * millis × 1,000,000), from nanos (millis truncated), or by parsing text with SimpleDateFormat.
 * Offset inputs such as whole hours or "+0530" become a concrete TimeZone by scanning the
 * platform's zone IDs, with a one-entry per-thread cache in front of the scan. Arithmetic and
 * rounding work on millis and rebuild from them, while ordering, equality and diff use nanos.
 */
package com.lanmeno.jvm.time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Hybrid epoch time/absolute time data type.
 * Supports ease of conversion to and from both absolute (nanos) and epoch (millis) representations.
 * Also supports timezones.
 *
 * For epoch/absolute time translation, see the class {@link TimeTranslator}.
 */
public final class EpochTime implements BaseTime<EpochTime>
{
    // Constants
    public static final EpochTime MIN = fromMillis(0);
    /**
     * TimeUnit.toNanos saturates rather than overflowing, so MAX also carries nanos of
     * Long.MAX_VALUE.
     */
    public static final EpochTime MAX = fromMillis(Long.MAX_VALUE);

    // Polymorphic comparison
    public static EpochTime min(EpochTime lhs, EpochTime rhs) {
        // A null argument yields the other one, so min(null, x) is x and min(null, null) is null;
        // on a tie lhs is returned.
        if (lhs == null) {
            return rhs;
        } else if (rhs == null) {
            return lhs;
        }
        return (lhs.compareTo(rhs) <= 0) ? lhs : rhs;
    }
    public static EpochTime max(EpochTime lhs, EpochTime rhs) {
        // Same null handling as min, and a tie also returns lhs.
        if (lhs == null) {
            return rhs;
        } else if (rhs == null) {
            return lhs;
        }
        return (lhs.compareTo(rhs) >= 0) ? lhs : rhs;
    }

    // Constructors
    public static EpochTime fromSeconds(long secs) { return fromMillis(TimeUnit.SECONDS.toMillis(secs)); }
    public static EpochTime fromSeconds(long secs, int timeZone) { return fromMillis(TimeUnit.SECONDS.toMillis(secs), timeZone); }
    public static EpochTime fromSecondsWithOffset(long secs, String localZoneOffset) { return fromMillisWithOffset(TimeUnit.SECONDS.toMillis(secs), localZoneOffset); }

    public static EpochTime fromMillis(long millis) { return new EpochTime(millis); }
    public static EpochTime fromMillis(long millis, int timeZone) { return new EpochTime(millis, timeZone); }
    /**
     * The offset text is resolved at this instant's millis, because a zone is picked by its offset
     * at that moment.
     */
    public static EpochTime fromMillisWithOffset(long millis, String localZoneOffset) { return new EpochTime(millis, EpochTime.timeZoneFromOffsetId(millis, localZoneOffset)); }
    public static EpochTime fromMillis(long millis, TimeZone timeZone) { return new EpochTime(millis, timeZone); }

    private static long nanosToMillis(long nanos) {
        return TimeUnit.NANOSECONDS.toMillis(nanos);
    }
    /**
     * Millis are truncated from nanos but the exact nanos are kept, so sub-millisecond precision
     * survives only through these nanos factories.
     */
    public static EpochTime fromNanos(long nanos) { return new EpochTime(nanosToMillis(nanos), nanos); }
    public static EpochTime fromNanos(long nanos, int timeZone) { return new EpochTime(nanosToMillis(nanos), nanos, timeZone); }
    public static EpochTime fromNanosWithOffset(long nanos, String localZoneOffset) { long millis = nanosToMillis(nanos); return new EpochTime(nanosToMillis(nanos), nanos, EpochTime.timeZoneFromOffsetId(millis, localZoneOffset)); }
    public static EpochTime fromNanos(long nanos, TimeZone timeZone) { return new EpochTime(nanosToMillis(nanos), nanos, timeZone); }

    public static EpochTime fromString(String text) { return new EpochTime(text); }
    public static EpochTime fromString(String simpleFormat, String text) { return new EpochTime(simpleFormat, text); }
    public static EpochTime fromString(DateFormat format, String text) { return new EpochTime(format, text); }

    /**
     * Takes the last five characters, matching what the Z pattern prints, such as "-0330"; text
     * shorter than five characters throws StringIndexOutOfBoundsException.
     */
    public static String extractOffsetId(String text) { return text.substring(text.length() - 5); }

    private static final String PREFERRED_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Parses text in PREFERRED_DATE_FORMAT and takes the zone from its trailing offset; a
     * ParseException is rethrown as IllegalArgumentException. Nanos come from millis, so precision
     * stops at the milliseconds the pattern carries.
     */
    public EpochTime(String text) {
        final SimpleDateFormat format = new SimpleDateFormat(PREFERRED_DATE_FORMAT);
        final Date date;
        try {
            date = format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        this.millis = date.getTime();
        this.nanos = TimeUnit.MILLISECONDS.toNanos(this.millis);
        final String zoneOffsetId = text.substring(text.length() - 5);
        timeZone = timeZoneFromOffsetId(this.millis, zoneOffsetId);
    }

    /**
     * Splits a signed hhmm offset so both parts keep the sign: "-0330" parses to -330, giving
     * hours -3 (division truncates toward zero) and mins -330 - (-300) = -30.
     */
    private static TimeZone timeZoneFromOffsetId(long dateMillis, String offsetId) {
        final int offsetNum = Integer.parseInt(offsetId);
        final int hours = offsetNum / 100;
        final int mins = offsetNum - (hours * 100);
        return timeZoneFromOffset(dateMillis, hours, mins);
    }

    public EpochTime(String simpleFormat, String text) {
        this(new SimpleDateFormat(simpleFormat), text);
    }

    /**
     * The zone is left null even if the text had one, so toString later formats in the JVM default
     * zone.
     */
    public EpochTime(DateFormat format, String text) {
        final Date date;
        try {
            date = format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        this.millis = date.getTime();
        this.nanos = TimeUnit.MILLISECONDS.toNanos(this.millis);
        this.timeZone = null;
    }

    public EpochTime(long millis) {
        this.millis = millis;
        this.nanos = TimeUnit.MILLISECONDS.toNanos(millis);
        this.timeZone = null;
    }

    public EpochTime(long millis, TimeZone timeZone) {
        this.millis = millis;
        this.nanos = TimeUnit.MILLISECONDS.toNanos(millis);
        this.timeZone = timeZone;
    }

    /**
     * The int is whole hours; for example 2 becomes a 7,200,000 ms offset, matched against zones
     * at this instant.
     */
    public EpochTime(long millis, int timeZoneOffset) {
        this(millis, timeZoneFromOffset(millis, timeZoneOffset));
    }

    private EpochTime(long millis, long nanos) {
        this.millis = millis;
        this.nanos = nanos;
        this.timeZone = null;
    }

    private EpochTime(long millis, long nanos, int timeZoneOffset) {
        this.millis = millis;
        this.nanos = nanos;
        this.timeZone = timeZoneFromOffset(millis, timeZoneOffset);
    }

    private EpochTime(long millis, long nanos, TimeZone timeZone) {
        this.millis = millis;
        this.nanos = nanos;
        this.timeZone = timeZone;
    }

    // Per-thread cache of the last resolved time zone, so repeated lookups of the same offset
    // avoid scanning all available zone IDs
    private static ThreadLocal<TimeZone> hourOffsetTimeZoneCache = new ThreadLocal<>();

    private static TimeZone timeZoneFromOffset(long dateMillis, int timeZoneOffsetHrs) {
        return timeZoneFromOffset(dateMillis, timeZoneOffsetHrs, 0);
    }

    /**
     * getOffset at dateMillis includes daylight saving, so the zone found is only known to match
     * at that instant. The cached zone is reused when it matches. Otherwise the first matching ID
     * from getAvailableIDs is returned and replaces the cache. If no zone matches,
     * IllegalStateException is thrown.
     */
    private static TimeZone timeZoneFromOffset(long dateMillis, int timeZoneOffsetHrs, int timeZoneOffsetMins) {
        final long offset = TimeUnit.HOURS.toMillis(timeZoneOffsetHrs) + TimeUnit.MINUTES.toMillis(timeZoneOffsetMins);
        final TimeZone lastTimeZone = hourOffsetTimeZoneCache.get();
        if ((lastTimeZone != null) && (lastTimeZone.getOffset(dateMillis) == offset))
            return lastTimeZone;

        for (String zoneId : TimeZone.getAvailableIDs()) {
            final TimeZone zone = TimeZone.getTimeZone(zoneId);
            if (zone.getOffset(dateMillis) == offset) {
                hourOffsetTimeZoneCache.set(zone);
                return zone;
            }
        }
        throw new IllegalStateException();
    }

    @Override
    public final EpochTime add(long duration, TimeUnit unit) {
        // The result is rebuilt from millis, so any sub-millisecond nanos are dropped and the zone
        // is carried over. unit.toMillis truncates, so adding 999 MICROSECONDS adds 0 ms.
        final long deltaMillis = unit.toMillis(duration);
        return new EpochTime(this.millis + deltaMillis, this.timeZone);
    }

    @Override
    public final EpochTime roundTo(long resolution, TimeUnit unit) {
        // A divisor of one millisecond or less returns this unchanged. This includes
        // sub-millisecond resolutions, which truncate to 0.
        final long divisor = unit.toMillis(resolution);
        if (divisor <= 1) {
            return this;
        }
        // For positive millis this rounds down: 125,000 ms at 1 MINUTES gives (125,000 / 60,000) ×
        // 60,000 = 120,000. Negative millis truncate toward zero, that is, toward the epoch.
        final long newMillis = (this.millis / divisor) * divisor;
        return new EpochTime(newMillis, this.timeZone);
    }

    @Override
    public final EpochTime roundTo(TimeUnit unit) {
        // Units finer than a second return the value as is, dropping nothing.
        switch (unit) {
            case NANOSECONDS:
            case MICROSECONDS:
            case MILLISECONDS:
                return this;
            default:
                // The deprecated Date getters and constructor work in the JVM default time zone,
                // so calendar boundaries follow that zone rather than this.timeZone.
                final Date date = new Date(this.millis);
                final int year = date.getYear();
                final int month = date.getMonth();
                final int dayOfMonth = date.getDate();
                int hours, mins, secs;
                hours = mins = secs = 0;
                // Cases fall through. SECONDS keeps seconds, minutes and hours; MINUTES keeps
                // minutes and hours; HOURS keeps hours. DAYS or any coarser unit keeps none,
                // giving local midnight.
                switch (unit) {
                    case SECONDS:
                        secs = date.getSeconds();
                    case MINUTES:
                        mins = date.getMinutes();
                    case HOURS:
                        hours = date.getHours();
                    default:
                        break;
                }
                final Date roundedDate = new Date(year, month, dayOfMonth, hours, mins, secs);
                return new EpochTime(roundedDate.getTime(), this.timeZone);
        }
    }

    @Override
    public final long diff(EpochTime that, TimeUnit unit) {
        // Nanos and millis are subtracted directly. Other units convert the nanos difference,
        // truncating toward zero, so two times 90 minutes apart give 1 in HOURS.
        if (unit == TimeUnit.NANOSECONDS) {
            return this.nanos - that.nanos;
        } else if (unit == TimeUnit.MILLISECONDS) {
            return this.millis - that.millis;
        }
        final long diffNanos = this.nanos - that.nanos;
        return unit.convert(diffNanos, TimeUnit.NANOSECONDS);
    }

    /**
     * Compares against raw epoch millis, unlike compareTo(EpochTime), which compares nanos.
     */
    public final int compareTo(long time) {
        return Long.compare(this.millis, time);
    }

    @Override
    public final int compareTo(EpochTime that) {
        // Ordering uses nanos only, so equal nanos with different zones compare as 0, in line with
        // equals.
        return Long.compare(this.nanos, that.nanos);
    }

    @Override
    public final int hashCode() {
        // The cast keeps only the low 32 bits of millis.
        return (int)this.millis;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof EpochTime)) {
            return false;
        }
        EpochTime that = (EpochTime) obj;
        // The zone is ignored; only nanos decide equality.
        return this.nanos == that.nanos;
    }

    @Override
    public final String toString() {
        return toString(EpochTime.PREFERRED_DATE_FORMAT);
    }

    public final String toTimeString() {
        return toTimeString(false);
    }

    public final String toTimeString(boolean showOffset) {
        if (showOffset) {
            return this.toString("HH:mm:ss.SSSZ");
        } else {
            return this.toString("HH:mm:ss.SSS");
        }
    }

    public final String toString(String dateFormat) {
        // A new formatter is built on every call; with no stored zone it formats in the JVM
        // default zone.
        final SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        if (this.timeZone != null) {
            format.setTimeZone(this.timeZone);
        }
        return format.format(new Date(millis));
    }

    /** Converts to an {@link Instant} **/
    public Instant toInstant() {
        // Whole seconds come from nanos, and the remainder is the nano-of-second: 1,500,000,000 ns
        // gives second 1 and 500,000,000 ns.
        return Instant.ofEpochSecond(TimeUnit.NANOSECONDS.toSeconds(this.nanos), this.nanos % 1_000_000_000);
    }

    /**
     * millis and nanos describe the same instant. A null timeZone means formatting falls back to
     * the JVM default zone.
     */
    public final long millis;
    public final long nanos;
    final        TimeZone timeZone;
}
