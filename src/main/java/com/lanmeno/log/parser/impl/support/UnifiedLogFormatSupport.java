/*
 * Splits unified-logging lines of the form [decorator][decorator]... message into timestamps, an
 * optional GC cycle number and the offset where the message starts. The decorator layout is
 * inferred once from the first bracketed line and assumed for every later line on the same
 * instance. Each result is returned as a GCCycleLogLineWithTime.
 */
package com.lanmeno.log.parser.impl.support;

import com.lanmeno.log.model.api.AbsoluteTimestamp;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.api.LogLineWithTime;
import com.lanmeno.log.parser.utils.CharSequenceTokenizer;
import com.lanmeno.log.parser.utils.TextUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class UnifiedLogFormatSupport {
    /**
     * Static, so all instances share one tokenizer and its position, and calls must not overlap.
     */
    private static final CharSequenceTokenizer tokenizer = new CharSequenceTokenizer("[]");
    private Decorator[] decorators = null;

    private UnifiedLogFormatSupport() {

    }

    public static UnifiedLogFormatSupport get() {
        return new UnifiedLogFormatSupport();
    }

    public GCCycleLogLineWithTime rawLineToGCCycleLogLine(CharSequence line) {
        // A line without a leading bracket carries no decorators. It becomes a line with no
        // timestamps, cycle -1 and data starting at offset 0.
        if (line.length() == 0 || line.charAt(0) != '[')
            return new GCCycleLogLineWithTime(line);
        if (decorators == null)
            decorators = resolveDecorators(line);
        tokenizer.init(line);
        AbsoluteTimestamp absoluteTimestamp = null;
        RelativeTimestamp relativeTimestamp = null;
        for (Decorator d : decorators) {
            try {
                // A line with fewer bracketed tokens than the resolved layout yields null.
                if (!tokenizer.hasMoreTokens())
                    return null;
                CharSequence tok = TextUtils.trim(tokenizer.nextToken());
                switch (d) {
                case OTHER:
                    //do nothing
                    break;
                case TIME:
                    absoluteTimestamp = AbsoluteTimestamp.parse(tok);
                    break;
                case UPTIME_S:
                    relativeTimestamp = RelativeTimestamp.parse(tok, LogUnits.SECONDS);
                    break;
                case TIME_MS:
                    absoluteTimestamp = AbsoluteTimestamp.parse(tok, LogUnits.MILLISECONDS);
                    break;
                case UPTIME_MS:
                    relativeTimestamp = RelativeTimestamp.parse(tok, LogUnits.MILLISECONDS);
                    break;
                case TIME_NS:
                    absoluteTimestamp = AbsoluteTimestamp.parse(tok, LogUnits.NANOSECONDS);
                    break;
                case UPTIME_NS:
                    relativeTimestamp = RelativeTimestamp.parse(tok, LogUnits.NANOSECONDS);
                    break;
                default:
                    throw new InternalError("Unknown decorator");
                }
            } catch (ParseException ex) {
                Logger.getLogger(UnifiedLogFormatSupport.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        CharSequence remainder = TextUtils.trim(tokenizer.remainder());
        final int length = remainder.length();
        int idx = 0;
        int gc_cycle = -1;
        // Recognises a leading GC(n) in the trimmed remainder. E.g. for "GC(7) Pause Young" it
        // reads 7, stops at ')', finds ") " and moves idx to 6, the start of Pause.
        if (length > 3 && "GC(".contentEquals(remainder.subSequence(idx, idx+3))) {
            gc_cycle = 0;
            idx = idx + 3;
            while (idx < length) {
                char c = remainder.charAt(idx++);
                if ('0' <= c && c <= '9') {
                    gc_cycle *= 10;
                    gc_cycle += c - '0';
                } else {
                    idx--;
                    break;
                }
            }
            // Requires ") " followed by at least one more character. Otherwise idx falls back to
            // 0, while the digits already read remain the cycle number.
            if (idx < length - 2 && ") ".contentEquals(remainder.subSequence(idx, idx+2))) {
                idx += 2;
            } else {
                idx = 0;
            }
        }
        // The data start is the tokenizer's position plus the characters consumed after GC(n) plus
        // one. The cycle stays -1 when there is no GC( prefix.
        return new GCCycleLogLineWithTime(absoluteTimestamp, relativeTimestamp, gc_cycle, tokenizer.getPosition() + idx + 1, line);
    }

    private Decorator[] resolveDecorators(CharSequence line) {
        // Classifies bracketed tokens in order until a token begins with a space or guess()
        // returns null. E.g. the tokens 0.010s, info and gc give UPTIME_S, OTHER, OTHER.
        List<Decorator> result = new ArrayList<>();
        tokenizer.init(line);
        while (tokenizer.hasMoreTokens()) {
            String tok = tokenizer.nextToken().toString();
            if (tok.startsWith(" ")) break;
            Decorator d = Decorator.guess(tok);
            if (d == null) break;
            result.add(d);
        }
        return result.toArray(new Decorator[0]);
    }


    enum Decorator {
        TIME,
        UPTIME_S,
        TIME_MS,
        UPTIME_MS,
        TIME_NS,
        UPTIME_NS,
        OTHER;

        /**
         * Pattern for wall-clock decorators; any token it parses from its start is classified
         * TIME.
         */
        private static final SimpleDateFormat time_fmt = initTimeFormat();

        private static SimpleDateFormat initTimeFormat() {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            return fmt;
        }

        /**
         * A token with no leading digits, dots or commas is OTHER, and a number followed by s is
         * uptime in seconds. For ms and ns, values above one year (31,536,000,000 ms) count as
         * absolute time and smaller ones as uptime. E.g. 50000000000ms is TIME_MS and 1234ms is
         * UPTIME_MS. Any other suffix gives OTHER, and a number the integer parser rejects gives
         * null, which ends layout resolution.
         */
        private static Decorator guess(String field) {
            try {
                time_fmt.parse(field);
            } catch (ParseException e) {
                int i = 0;
                for (i = 0; i < field.length(); i++) {
                    char c = field.charAt(i);
                    if (Character.isDigit(c) || c == '.' || c == ',') {
                        continue;
                    } else {
                        break;
                    }
                }
                if (i == 0) return OTHER;
                try {
                    switch (field.substring(i)) {
                    case "s":
                        return UPTIME_S;
                    case "ms":
                        return NumberFormat.getIntegerInstance().parse(field).longValue() > 365L * 24 * 60 * 60 * 1000 ? TIME_MS : UPTIME_MS;
                    case "ns":
                        return NumberFormat.getIntegerInstance().parse(field).longValue() > 365L * 24 * 60 * 60 * 1000L * 1000L ? TIME_NS : UPTIME_NS;
                    }
                    return OTHER;
                } catch (ParseException e1) {
                    return null;
                }
            }
            return TIME;
        }
    }

    public static class GCCycleLogLineWithTime extends LogLineWithTime {
        /**
         * GC cycle number taken from a GC(n) prefix, or -1 when the line has none.
         */
        private final int gc_cycle;

        public GCCycleLogLineWithTime(AbsoluteTimestamp absTime, RelativeTimestamp relTime, int gc_cycle, int dataStartIndex, CharSequence rawLine) {
            super(absTime, relTime, dataStartIndex, rawLine);
            this.gc_cycle = gc_cycle;
        }

        public GCCycleLogLineWithTime(CharSequence rawLine) {
            this(null, null, -1, 0, rawLine);
        }

        public int getGCCycleID() {
            return this.gc_cycle;
        }

    }

}
