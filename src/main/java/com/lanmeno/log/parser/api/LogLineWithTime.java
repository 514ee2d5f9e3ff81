/*
 * Holds one log line split into an optional absolute timestamp, an optional relative timestamp and
 * the text after a leading prefix. Constructors take parsed timestamps, parse them from text, or
 * keep the whole line with no timestamps. When parsing from text, an unparsable timestamp is
 * logged and stored as null. The timestamps can be replaced through setters, while data and its
 * start offset are fixed at construction.
 */
package com.lanmeno.log.parser.api;

import com.lanmeno.log.model.api.AbsoluteTimestamp;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.utils.TextUtils;

import java.text.ParseException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@code LogLineWithTime} represents line with timestamp.
 * <p>
 * The leading time label is considered a common enough format (i.e. JVM, etc)
 * for most of the parsers and provide base class for such cases.
 *
 */
public class LogLineWithTime {
    /**
     * Text after the prefix and any following whitespace, with trailing whitespace removed.
     */
    private final String data;
    /**
     * Offset in the raw line where data begins, including the whitespace skipped after the prefix.
     */
    private final int dataStartIndex;
    private AbsoluteTimestamp absoluteTimestamp;
    private RelativeTimestamp relativeTimestamp;

    /**
     * The scan start is clamped to the line length, then whitespace is skipped while both start
     * and prefixLength advance. E.g. a prefix of 10 on "[12:00:00]   msg " gives start 13,
     * dataStartIndex 13 and data "msg". A negative prefixLength skips nothing and keeps the whole
     * line, right-trimmed, as data.
     */
    public LogLineWithTime(AbsoluteTimestamp absoluteTimestamp, RelativeTimestamp relativeTimestamp, int prefixLength, CharSequence rawLine) {
        this.absoluteTimestamp = absoluteTimestamp;
        this.relativeTimestamp = relativeTimestamp;
        // extract data
        int end = rawLine.length();
        int start = Math.min(prefixLength, end);
        while (start >= 0 && start < end && Character.isWhitespace(rawLine.charAt(start))) {
            start += 1;
            prefixLength += 1;
        }
        this.dataStartIndex = prefixLength;
        this.data = TextUtils.trimRight(prefixLength >= 0 ? rawLine.subSequence(start, end) : rawLine).toString();
    }

    /**
     * Both timestamp texts are parsed before delegating; null text gives a null timestamp, and the
     * relative text is parsed with TimeUnit.SECONDS.
     */
    public LogLineWithTime(CharSequence absTime, CharSequence relTime, int prefixLength, CharSequence rawLine) {
        this(parseAbsoluteTimestamp(absTime), parseRelativeTimestamp(relTime), prefixLength, rawLine);
    }

    /**
     * For a line with no time prefix: no timestamps, data is the whole line right-trimmed, and it
     * starts at 0.
     */
    public LogLineWithTime(CharSequence rawLine) {
        this.absoluteTimestamp = null;
        this.relativeTimestamp = null;
        this.dataStartIndex = 0;
        this.data = TextUtils.trimRight(rawLine).toString();
    }

    private static AbsoluteTimestamp parseAbsoluteTimestamp(CharSequence absTime) {
        try {
            return absTime == null ? null : AbsoluteTimestamp.parse(absTime);
        } catch (ParseException ex) {
            Logger.getLogger(LogLineWithTime.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    private static RelativeTimestamp parseRelativeTimestamp(CharSequence relTime) {
        try {
            return relTime == null ? null : RelativeTimestamp.parse(relTime, TimeUnit.SECONDS);
        } catch (ParseException ex) {
            Logger.getLogger(LogLineWithTime.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public final String getData() {
        return data;
    }

    public final AbsoluteTimestamp getAbsoluteTimestamp() {
        return absoluteTimestamp;
    }

    public final void setAbsoluteTimestamp(AbsoluteTimestamp absoluteTimestamp) {
        this.absoluteTimestamp = absoluteTimestamp;
    }

    public final RelativeTimestamp getRelativeTimestamp() {
        return relativeTimestamp;
    }

    public final void setRelativeTimestamp(RelativeTimestamp relativeTimestamp) {
        this.relativeTimestamp = relativeTimestamp;
    }

    public final int getDataStartIndex() {
        return dataStartIndex;
    }

    @Override
    public String toString() {
        // Null timestamps print as "null"; this text also becomes the line stored in a
        // ParserException built from this object.
        return String.format("[%s] [%s] [%s]", absoluteTimestamp, relativeTimestamp, data);
    }
}
