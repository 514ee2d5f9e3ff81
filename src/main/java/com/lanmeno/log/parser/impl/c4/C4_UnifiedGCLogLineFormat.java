/*
 * Parses the bracketed decorations at the start of unified JVM log lines into a LogLineWithTime
 * carrying an absolute timestamp, an uptime in seconds and the offset where the message begins.
 * guess classifies each bracketed field of one line as a Decorator and builds an instance holding
 * that layout; parse then walks later lines against the stored layout with parseDecorations and
 * readNum. When a line doesn't fit, parse re-guesses from that line and replaces the layout. All
 * time formatting and parsing uses one static UTC formatter.
 */
package com.lanmeno.log.parser.impl.c4;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.api.LogLineWithTime;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogLineFormat;
import com.lanmeno.log.parser.utils.TextUtils;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Unified GC logging format parser
 */
final class C4_UnifiedGCLogLineFormat implements C4_LogLineFormat {
    /**
     * Its pattern renders 28 characters in UTC, the fixed width parseDecorations assumes for a
     * TIME field.
     */
    private final static SimpleDateFormat time_fmt = initTimeFormat();
    /**
     * Not final because parse swaps in a newly guessed layout.
     */
    private Decorator[] decorators;

    private C4_UnifiedGCLogLineFormat(Decorator[] decorators) {
        this.decorators = decorators;
    }

    private static SimpleDateFormat initTimeFormat() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return fmt;
    }

    /**
     * Returns null for an empty line, one not starting with '[', one whose decorations aren't
     * followed by a space, or any field Decorator.guess can't classify.
     */
    public static C4_UnifiedGCLogLineFormat guess(CharSequence line) {
        if (line == null || line.length() == 0) {
            return null;
        }

        if (line.charAt(0) != '[') {
            return null;
        }

        int pos = 0;
        int start = 0;
        List<CharSequence> fields = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean in_decorator = false;
        // Spaces inside brackets stay part of a field; only one outside them ends the decorations,
        // so "[0.123s][info] msg" yields the fields "0.123s" and "info".
        for (pos = 0; pos < line.length(); pos++) {
            final char c = line.charAt(pos);
            if (!in_decorator && c == ' ') {
                // normal end
                break;
            }
            switch (c) {
                case '[':
                    start = pos + 1;
                    sb.setLength(0);
                    in_decorator = true;
                    break;
                case ']':
                    final int end = pos;
                    fields.add(line.subSequence(start, end));
                    in_decorator = false;
                    break;
                default:
                    sb.append(c);
            }
        }

        // Reaching the end of line without that space, or finding no bracketed field, rejects the
        // line.
        if (pos < line.length() && line.charAt(pos) == ' ' && !fields.isEmpty()) {
            // normal single line message end
        } else {
            return null;
        }


        List<Decorator> decorators = new ArrayList<>();
        for (CharSequence field: fields) {
            Decorator decorator = Decorator.guess(TextUtils.trim(field));
            if (decorator == null) {
                return null;
            }
            decorators.add(decorator);
        }
        return new C4_UnifiedGCLogLineFormat(decorators.toArray(new Decorator[0]));
    }

    /**
     * Returns null as soon as the line departs from the stored layout: a missing '[', a number
     * without its expected unit, or too little text after the decorations.
     */
    private DecorationsParseResult parseDecorations(CharSequence line) {
        int pos = 0;
        CharSequence absTime = null, relTime = null;
        for (Decorator decorator: decorators) {
            if (line.charAt(pos++) != '[') {
                return null;
            }
            switch (decorator) {
                case TIME:
                    // The field is taken as exactly 28 characters; stepping 29 also passes its
                    // ']'.
                    absTime = line.subSequence(pos, pos + 28);
                    pos += 29;
                    break;
                case UPTIME_S: {
                    int tmp;
                    if ((tmp = readNum(line, 's', pos)) < 0) {
                        return null;
                    }
                    relTime = line.subSequence(pos, tmp);
                    // relTime keeps the number text without its unit; adding 2 moves past "s]" to
                    // the next '['.
                    pos = tmp + 2;
                    break;
                }
                case TIME_MS:
                case UPTIME_MS: {
                    int tmp;
                    if ((tmp = readNum(line, 'm', pos)) < 0) {
                        return null;
                    }
                    // Conversion runs only while either timestamp is still unset; once both are
                    // filled, further time fields are just skipped.
                    if (relTime == null || absTime == null) {
                        CharSequence tmpTime = line.subSequence(pos, tmp);
                        long l = Long.parseLong((String) tmpTime);
                        if (decorator == Decorator.UPTIME_MS) {
                            // Uptime milliseconds become a seconds string, while TIME_MS is read
                            // as epoch milliseconds and printed in the same UTC form as a TIME
                            // field.
                            relTime = "" + RelativeTimestamp.of(l, TimeUnit.MILLISECONDS).getInUnits(LogUnits.SECONDS);
                        } else {
                            StringBuffer sb = new StringBuffer();
                            time_fmt.format(new Date(l), sb, new FieldPosition(0));
                            absTime = sb.toString();
                        }
                    }
                    // Adding 3 passes "ms]".
                    pos = tmp + 3;
                    break;
                }
                case TIME_NS:
                case UPTIME_NS:
                    int tmp;
                    if ((tmp = readNum(line, 'n', pos)) < 0) {
                        return null;
                    }
                    if (relTime == null || absTime == null) {
                        CharSequence tmpTime = line.subSequence(pos, tmp);
                        long l = Long.parseLong((String) tmpTime);
                        if (decorator == Decorator.UPTIME_NS) {
                            relTime = "" + RelativeTimestamp.of(l, TimeUnit.NANOSECONDS).getInUnits(LogUnits.SECONDS);
                        } else {
                            StringBuffer sb = new StringBuffer();
                            // Nanoseconds are truncated to whole milliseconds before formatting,
                            // e.g. 1,999,999 ns becomes 1 ms.
                            time_fmt.format(new Date(TimeUnit.MILLISECONDS.convert(l,
                                    TimeUnit.NANOSECONDS)), sb, new FieldPosition(0));
                            absTime = sb.toString();
                        }
                    }
                    pos = tmp + 3;
                    break;
                // OTHER fields are skipped up to their ']', and more text must follow.
                default:
                    if ((tmp = TextUtils.indexOf(line, ']', pos)) < 0) {
                        return null;
                    }
                    pos = tmp + 1;
                    if (pos >= line.length()) {
                        return null;
                    }
                    break;
            }
        }
        // Needs a space and at least two more characters after the last ']'; the returned length
        // is the index of that space.
        if (pos >= line.length() - 2) {
            return null;
        }
        if (line.charAt(pos) != ' ')
            return null;
        return new DecorationsParseResult(absTime, relTime, pos);
    }


    /**
     * Scans digits, '.' and ',' from pos and returns the index of the suffix character, or -1 if
     * any other character or the end of line comes first.
     */
    private int readNum(CharSequence line, char suffix, int pos) {
        for (; pos < line.length(); pos++) {
            char c = line.charAt(pos);

            if (c == suffix) {
                return pos;
            } else if ((c < '0' || c > '9') && c != '.' && c != ',') {
                break;
            }
        }
        return -1;
    }

    @Override
    public LogLineWithTime parse(CharSequence line) {
        if (line == null || line.length() == 0) {
            return null;
        }

        if (line.charAt(0) != '[') {
            return null;
        }

        DecorationsParseResult dpr = parseDecorations(line);
        if (dpr == null) {
            C4_UnifiedGCLogLineFormat f = guess(line);
            if (f == null) {
                return null;
            }
            // The layout guessed from this line replaces the old one for this and later lines.
            this.decorators = f.decorators;
            dpr = parseDecorations(line);
        }
        return dpr == null? null:
                new LogLineWithTime(dpr.absoluteTimestamp, dpr.relativeTimestamp, dpr.decorationsLength, line);
    }

    private static final class DecorationsParseResult {
        private final CharSequence absoluteTimestamp;
        private final CharSequence relativeTimestamp;
        private final int decorationsLength;

        public DecorationsParseResult(CharSequence absoluteTimestamp, CharSequence relativeTimestamp,
                                      int decorationsLength) {
            this.absoluteTimestamp = absoluteTimestamp;
            this.relativeTimestamp = relativeTimestamp;
            this.decorationsLength = decorationsLength;
        }
    }

    enum Decorator {
        TIME,
        UPTIME_S,
        TIME_MS,
        UPTIME_MS,
        TIME_NS,
        UPTIME_NS,
        OTHER;

        private final static NumberFormat intFormat = NumberFormat.getIntegerInstance();

        /**
         * A value above one year's worth, 31,536,000,000 ms or that times a million in ns, is
         * taken as wall-clock time rather than uptime.
         */
        private final static long YEAR_MS = 365L*24*60*60*1000;
        private final static long YEAR_NS = YEAR_MS*1000*1000;

        private static Decorator guess(CharSequence str) {
            String field = str.toString();
            try {
                // Any field the UTC formatter can parse from its start counts as an absolute
                // timestamp before the numeric checks run.
                time_fmt.parse(field);
                return TIME;
            } catch (ParseException e) {
                // not an absolute timestamp, try numeric forms
            }

            int i;
            for (i = 0; i < field.length(); i++) {
                char c = field.charAt(i);
                if (!Character.isDigit(c) && c != '.' && c != ',') {
                    break;
                }
            }
            // A field without a leading number, such as a level or tag, is OTHER.
            if (i == 0) {
                return OTHER;
            }
            try {
                switch (field.substring(i)) {
                    case "s":
                        return UPTIME_S;
                    case "ms":
                        long val = intFormat.parse(field).longValue();
                        // E.g. 5234ms is below YEAR_MS and gives UPTIME_MS, while 40000000000ms is
                        // above it and gives TIME_MS.
                        return val > YEAR_MS? TIME_MS : UPTIME_MS;
                    case "ns":
                        val = intFormat.parse(field).longValue();
                        return val > YEAR_NS? TIME_NS : UPTIME_NS;
                    // A bare number is OTHER; an unknown unit returns null, which makes guess
                    // reject the whole line.
                    case "":
                        return OTHER;
                    default:
                        return null;
                }
            } catch (ParseException e) {
                return null;
            }
        }
    }
}
