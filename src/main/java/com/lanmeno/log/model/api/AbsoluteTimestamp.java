/*
 * Holds an immutable instant as milliseconds since the epoch, with unit conversion through
 * LogUnits, shifting and differences. Text becomes a timestamp in one of two ways: as a date
 * string matched against a table of SimpleDateFormat patterns read in UTC, or as a leading number
 * in given units. Parsers are cached per pattern, and the last pattern that worked is remembered,
 * so lines in one format usually take a single attempt. Equality, hashing and ordering use only
 * the millisecond value.
 */
package com.lanmeno.log.model.api;

import com.lanmeno.log.parser.utils.TextUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Represents an absolute timestamp in milliseconds since the epoch.
 */
public final class AbsoluteTimestamp implements Comparable<AbsoluteTimestamp> {

    /**
     * One SimpleDateFormat per pattern string, created on first use and reused by every later
     * parse with that pattern.
     */
    private static final Map<String, SimpleDateFormat> formats = new HashMap<>();
    private final long ms; // timestamp in milliseconds

    private AbsoluteTimestamp(long ms) {
        this.ms = ms;
    }

    public static AbsoluteTimestamp of(double ts, LogUnits timeUnit) {
        // The cast to long drops any fraction of a millisecond, so a value of 1.9 ms becomes 1.
        return new AbsoluteTimestamp((long) timeUnit.convertTo(ts, LogUnits.MILLISECONDS));
    }

    public static AbsoluteTimestamp of(double ts, TimeUnit timeUnit) {
        return of(ts, LogUnits.of(timeUnit));
    }

    public AbsoluteTimestamp shift(double delta, LogUnits timeUnit) {
        // The delta is added in milliseconds as a double, and the sum is truncated again by of.
        return of(ms + timeUnit.convertTo(delta, LogUnits.MILLISECONDS), LogUnits.MILLISECONDS);
    }

    public AbsoluteTimestamp shift(double delta, TimeUnit timeUnit) {
        return shift(delta, LogUnits.of(timeUnit));
    }

    public AbsoluteTimestamp shift(RelativeTimestamp relativeTimestamp) {
        // The relative value is taken at nanosecond precision, but anything below a millisecond is
        // lost in the final cast.
        return shift(relativeTimestamp.getInUnits(LogUnits.NANOSECONDS), LogUnits.of(TimeUnit.NANOSECONDS));
    }

    public static double delta(AbsoluteTimestamp first, AbsoluteTimestamp second, LogUnits timeUnit) {
        // Result is first minus second, positive when first is later; first at 2000 ms and second
        // at 500 ms give 1500 ms expressed in the requested unit.
        return LogUnits.MILLISECONDS.convertTo(first.ms - second.ms, timeUnit);
    }

    public static double delta(AbsoluteTimestamp first, AbsoluteTimestamp second, TimeUnit timeUnit) {
        return delta(first, second, LogUnits.of(timeUnit));
    }



    // Different format strings supported, indexed by the number of space-separated words
    private static final String[][] timestampFormats = {
            new String[]{},
            new String[]{
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                    "yyyy-MM-dd'T'HH:mm:ss.SSSX",
                    "yyyy-MM-dd'T'HH:mm:ss.SSS"
            },
            new String[]{
                    "yyyy-MM-dd HH:mm:ss.SSS",
                    "yyyy-MM-dd HH:mm:ss",
            },
            new String[]{},
            new String[]{},
            new String[]{},
            new String[]{
                    "EEE MMM dd HH:mm:ss zzz yyyy",
                    "EEE MMM dd HH:mm:ss X yyyy"
            },
            new String[]{
                    "EEE MMM dd HH:mm:ss aa zzz yyyy",
                    "EEE MMM dd HH:mm:ss aa X yyyy"
            }
    };

    // the format that last worked, cached for efficiency
    private static String lastUsedFormat = timestampFormats[1][0];

    /**
     * Tries the format that last worked first, taken only when it reads the whole text. On failure
     * it picks a table row by word count: "yyyy-MM-dd HH:mm:ss" has one space, which means 2 words
     * and row 2. The row is tried in order, longest format first.
     */
    public static AbsoluteTimestamp parse(CharSequence string) throws ParseException {
        // The fast path must consume the whole text, so a cached shorter pattern cannot accept
        // only a prefix of a longer timestamp.
        try {
            //fast
            return parse(string.toString(), lastUsedFormat, true);
        } catch (ParseException e) {
            //fail-safe resort to brute-force
        }
        // n spaces give n+1 words, and each space counts even when spaces repeat. Reaching 8
        // words, the table size, fails at once.
        int words = 1;
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) == ' ') {
                if (++words >= timestampFormats.length) {
                    throw new ParseException("Unknown format", 0);
                }
            }
        }
        // Rows 0, 3, 4 and 5 are empty, so those word counts go straight to the final exception.
        if (timestampFormats[words].length > 0) {
            try {
                // Unlike the fast path, these attempts do not require the whole text, so trailing
                // characters after a readable timestamp are accepted.
                AbsoluteTimestamp result = parse(string.toString(), timestampFormats[words][0], false);
                // The winning pattern becomes the first one tried for the next string.
                lastUsedFormat = timestampFormats[words][0];
                return result;
            } catch (ParseException ex) {
                for (int i = 1; i < timestampFormats[words].length; i++) {
                    try {
                        String fmt = timestampFormats[words][i];
                        AbsoluteTimestamp result = parse(string.toString(), fmt, false);
                        lastUsedFormat = fmt;
                        return result;
                    } catch (ParseException e) {
                    }
                }
            }
        }
        throw new ParseException("Unknown format", 0);
    }

    public static AbsoluteTimestamp parse(CharSequence string, LogUnits timeUnits) throws ParseException {
        // i ends at the first character that is not a digit, '.' or ','. For "12.5ms" the number
        // text is "12.5" and i is 4.
        int i = 0;
        for (; i < string.length(); i++) {
            final char c = string.charAt(i);
            if (!Character.isDigit(c) && '.' != c && ',' != c) {
                break;
            }
        }
        try {
            final Double val = TextUtils.parseDouble(string.subSequence(0, i));
            // A null result or a NumberFormatException both lead to the ParseException, which
            // reports offset i.
            if (val != null) {
                return AbsoluteTimestamp.of(val, timeUnits);
            }
        } catch (NumberFormatException e) {
        }
        throw new ParseException("Unable to parse timestamp ->" + string + "<-", i);
    }

    private static AbsoluteTimestamp parse(String string, String format, boolean whole) throws ParseException {
        // one cached parser per format
        final SimpleDateFormat parser = formats.computeIfAbsent(format, SimpleDateFormat::new);
        // Each parse resets the zone to UTC, so patterns without a zone field read the text as UTC
        // time.
        parser.setTimeZone(TimeZone.getTimeZone(ZoneId.of("UTC")));
        final ParsePosition pos = new ParsePosition(0);
        final Date date = parser.parse(string, pos);
        // Whole-text matching is enforced only when requested. The error offset prefers the
        // parser's error index and otherwise falls back to how far it got.
        if (date == null || whole && pos.getIndex() != string.length()) {
            throw new ParseException("Unparseable date: \"" + string + "\"",
                    pos.getErrorIndex() >= 0 ? pos.getErrorIndex() : pos.getIndex());
        }
        return of(date.getTime(), LogUnits.MILLISECONDS);
    }

    /**
     * @return epoch time in milliseconds
     */
    public long toEpochTime() {
        return ms;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AbsoluteTimestamp) {
            AbsoluteTimestamp that = (AbsoluteTimestamp) obj;
            return this.ms == that.ms;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // The two 32-bit halves of the long are folded together so both affect the hash.
        hash = 17 * hash + (int) (ms ^ (ms >>> 32));
        return hash;
    }

    @Override
    public int compareTo(AbsoluteTimestamp o) {
        return Long.compare(this.ms, o.ms);
    }

    public String toString(DateTimeFormatter formatter, ZoneId zoneId) {
        // Converts to the given zone before formatting, so one instant prints differently per
        // zone.
        final Instant instant = new Date(ms).toInstant();
        return instant.atZone(zoneId).format(formatter);
    }

    @Override
    public String toString() {
        // The output is in UTC and uses the first six-word pattern of the table, so parse can read
        // it back with the milliseconds dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone(ZoneId.of("UTC")));
        return sdf.format(new Date(toEpochTime()));
    }

}
