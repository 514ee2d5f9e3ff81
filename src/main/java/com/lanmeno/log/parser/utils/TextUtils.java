/*
 * Turns log field text into values by scanning it one character at a time. It handles numbers,
 * case-insensitive "true", byte sizes with a unit letter, and durations written with a time suffix
 * or as colon-separated clock parts. It also offers search, trim, split, word-count and identifier
 * helpers. The double, size and duration parsers share POWERS_OF_10 to scale the digits read after
 * a '.' or ','. parseDuration hands colon forms to parseDurationWithColon, which calls back into
 * parseDuration for each part. Each number, size and duration parser returns null for empty text
 * or a lone "-", so callers must handle null as well as exceptions.
 */
package com.lanmeno.log.parser.utils;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogFieldTypes;
import com.lanmeno.log.parser.api.ParserException;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public final class TextUtils {

    /**
     * Divisors indexed by how many fraction digits were read, from 0 through 9. Every entry fits
     * in an int, and the parsers keep p at or below the last index.
     */
    private static final int[] POWERS_OF_10 = {
        1,
        10,
        100,
        1000,
        10000,
        100000,
        1000000,
        10000000,
        100000000,
        1000000000,
    };

    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private TextUtils() {
    }

    /**
     * Delegates to parseDouble and narrows the result to float, so null and the same exceptions
     * pass straight through.
     */
    public static Float parseFloat(CharSequence num) throws NumberFormatException {
        Double result = parseDouble(num);
        return result == null ? null : result.floatValue(); //TODO: better implementation?
    }

    /**
     * Accepts an optional leading '-', digits, and '.' or ',' as the decimal separator. An 'e' or
     * 'E', or more than nine fraction digits, hands the whole text to Double.parseDouble.
     */
    public static Double parseDouble(CharSequence num) throws NumberFormatException {
        int len = num.length();
        if (len == 0 || "-".contentEquals(num)) {
            return null;
        }

        // State 0 is the first character, 1 the integer part and 2 the fraction. r1 holds the
        // integer digits, r2 the fraction digits as a whole number, and p how many fraction digits
        // were read.
        int state = 0;
        long r1 = 0;
        long r2 = 0;

        int sign = 1;
        int p = 0;
        for (int i = 0; i < len; i++) {
            char c = num.charAt(i);
            switch (state) {
            // Case 0 only looks for a leading minus. Any other first character falls through into
            // case 1 with state already set to 1, so a '-' anywhere later is rejected there.
            case 0:
                state = 1;
                if ('-' == c) {
                    sign = -1;
                    break;
                }
            case 1:
                if ('0' <= c && c <= '9') {
                    r1 = r1 * 10 + (c - '0');
                } else if (c == '.' || c == ',') {
                    // Only the first separator changes state; a second '.' or ',' reaches the
                    // fraction branch's exception.
                    state = 2;
                } else {
                    //e notation falls back to the JDK parser
                    if ('e' == c || 'E' == c) {
                        return Double.parseDouble(num.toString());
                    }
                    throw new NumberFormatException("Unable to parse double from " + num);
                }
                break;
            case 2:
                if ('0' <= c && c <= '9') {
                    // p reaches 9 when the tenth fraction digit arrives, so r2 never holds more
                    // than nine digits and POWERS_OF_10[p] stays in range.
                    if (p == POWERS_OF_10.length - 1) {
                        // more fraction digits than the power table covers
                        return Double.parseDouble(num.toString().replace(',', '.'));
                    }
                    r2 = r2 * 10 + (c - '0');
                    p++; //TODO: accumulate precision digits, not all
                } else {
                    //e notation falls back to the JDK parser
                    if ('e' == c || 'E' == c) {
                        return Double.parseDouble(num.toString());
                    }
                    throw new NumberFormatException("Unable to parse double from " + num);
                }
                break;
            default:
                throw new InternalError();
            }
        }
        // Example "-12,5": sign -1, r1 12, r2 5, p 1, giving -1 * (12 + 5 / 10) = -12.5. With "3."
        // p stays 0, r2 is divided by 1 and the result is 3.0.
        return sign * (r1 + (double) r2 / POWERS_OF_10[p]);
    }

    public static Short parseShort(CharSequence num) throws NumberFormatException {
        // Null from parseInt for empty text or "-" passes through unchanged; otherwise the int is
        // narrowed with shortValue.
        Integer result = parseInt(num);
        return result == null ? null : result.shortValue(); //TODO: better implementation?
    }

    public static Boolean parseBoolean(CharSequence val) {
        // Returns true only for exactly four characters spelling "true" in any mix of case, with
        // no trimming. null and every other text give false, so the result is never null.
        return val != null && val.length() == 4 && (val.charAt(0) == 't' || val.charAt(0) == 'T') &&
               (val.charAt(1) == 'r' || val.charAt(1) == 'R') &&
               (val.charAt(2) == 'u' || val.charAt(2) == 'U') &&
               (val.charAt(3) == 'e' || val.charAt(3) == 'E');
    }

    public static Integer parseInt(CharSequence num) throws NumberFormatException {
        int len = num.length();
        if (len == 0 || "-".contentEquals(num)) {
            return null;
        }

        int r = 0;
        int i = 0;
        boolean negative = false;
        // Only index 0 may hold '-'; a '+' or a later '-' throws. Example "-42": r becomes 4, then
        // 42, and -42 is returned.
        if (num.charAt(0) == '-') {
            negative = true;
            i = 1;
        }
        for (; i < len; i++) {
            char c = num.charAt(i);
            if ('0' <= c && c <= '9') {
                r = r * 10 + (c - '0');
            } else {
                throw new NumberFormatException("Unable to parse integer");
            }
        }

        return negative ? -r : r;
    }

    public static Long parseLong(CharSequence num) throws NumberFormatException {
        int len = num.length();
        if (len == 0 || "-".contentEquals(num)) {
            return null;
        }

        long r = 0;
        int i = 0;
        boolean negative = false;
        // Same scan as parseInt, but with a long accumulator and its own exception message.
        if (num.charAt(0) == '-') {
            negative = true;
            i = 1;
        }
        for (; i < len; i++) {
            char c = num.charAt(i);
            if ('0' <= c && c <= '9') {
                r = r * 10 + (c - '0');
            } else {
                throw new NumberFormatException("Unable to parse long");
            }
        }

        return negative ? -r : r;
    }

    /**
     * Reads a number with an optional fraction and an optional unit letter B, K, M, G or T, and
     * returns the amount in bytes. When no letter appears, defaultUnits applies.
     */
    public static Long parseSize(CharSequence size, LogUnits defaultUnits) throws ParserException {
        int len = size.length();
        if (len == 0 || "-".contentEquals(size)) {
            return null;
        }

        int state = 0;
        long r1 = 0;
        long r2 = 0;

        int p = 0;
        LogUnits units = defaultUnits;

        loop:
        for (int i = 0; i < len; i++) {
            char c = size.charAt(i);
            switch (state) {
                case 0:
                    if ('0' <= c && c <= '9') {
                        r1 = r1 * 10 + (c - '0');
                    } else if (c == '.' || c == ',') {
                        state = 1;
                    } else if (c == 'B') {
                        units = LogUnits.BYTES;
                        // The first unit letter ends the scan, so nothing after it is checked; for
                        // example, the 'B' in "10KB" is never read.
                        break loop;
                    } else if (c == 'K') {
                        units = LogUnits.KILOBYTES;
                        break loop;
                    } else if (c == 'M') {
                        units = LogUnits.MEGABYTES;
                        break loop;
                    } else if (c == 'G') {
                        units = LogUnits.GIGABYTES;
                        break loop;
                    } else if (c == 'T') {
                        units = LogUnits.TERABYTES;
                        break loop;
                    } else if (c != ' ') {
                        throw new ParserException("Unable to parse size: " + size);
                    }
                    break;
                case 1:
                    if ('0' <= c && c <= '9') {
                        // fraction digits past the power table are dropped
                        if (p < POWERS_OF_10.length - 1) {
                            r2 = r2 * 10 + (c - '0');
                            p++; //TODO: accumulate precision digits, not all
                        }
                    } else if (c == 'B') {
                        units = LogUnits.BYTES;
                        break loop;
                    } else if (c == 'K') {
                        units = LogUnits.KILOBYTES;
                        break loop;
                    } else if (c == 'M') {
                        units = LogUnits.MEGABYTES;
                        break loop;
                    } else if (c == 'G') {
                        units = LogUnits.GIGABYTES;
                        break loop;
                    } else if (c == 'T') {
                        units = LogUnits.TERABYTES;
                        break loop;
                    } else {
                        throw new ParserException("Unable to parse size: " + size);
                    }
                    break;
                default:
                    throw new ParserException("Unable to parse size: " + size);
            }
        }
        // Example "1.5K": r1 1, r2 5, p 1, so 1.5 kilobytes goes to convertTo and the cast
        // truncates the byte count toward zero.
        return (long) units.convertTo(r1 + (double) r2 / POWERS_OF_10[p], LogUnits.BYTES);
    }

    //TODO: better implementation without string copy
    public static LogFieldTypes.Duration parseDuration(String duration, LogUnits defaultUnits)
        throws ParserException {
        // Reads a number, then optional spaces and a unit suffix, and returns the value in
        // nanoseconds. When no suffix follows the digits, defaultUnits applies.
        int len = duration.length();
        if (len == 0 || "-".equals(duration)) {
            return null;
        }

        int state = 0;
        long r1 = 0;
        long r2 = 0;

        LogUnits units = defaultUnits;
        int p = 0;

        loop:
        for (int i = 0; i < len; i++) {
            char c = duration.charAt(i);
            switch (state) {
                case 0:
                    if ('0' <= c && c <= '9') {
                        r1 = r1 * 10 + (c - '0');
                    } else if (c == '.' || c == ',') {
                        state = 1;
                    } else if (c == ':') {
                        // The whole text, not just the rest of it, goes to the colon parser. That
                        // parser splits it and parses each part here.
                        return parseDurationWithColon(duration);
                    } else {
                        // Stepping i back makes the loop's increment land on the same character
                        // again, so state 2 reads it as the start of the suffix.
                        i--;
                        state = 2;
                    }
                    break;
                case 1:
                    if ('0' <= c && c <= '9') {
                        // fraction digits past the power table are dropped
                        if (p < POWERS_OF_10.length - 1) {
                            r2 = r2 * 10 + (c - '0');
                            p++; //TODO: accumulate precision digits, not all
                        }
                    } else {
                        i--;
                        state = 2;
                    }
                    break;
                case 2:
                    if (' ' == c) {
                        continue;
                    }
                    // checkSuffix compares only as many characters as the suffix has, so "msec"
                    // reads as milliseconds, "sec" as seconds and "minutes" as minutes, and the
                    // text after the match is ignored. Suffixes such as "h" or "ns" match none of
                    // the five and throw.
                    if (checkSuffix("ms", duration, i)) {
                        units = LogUnits.MILLISECONDS;
                        break loop;
                    } else if (checkSuffix("s", duration, i)) {
                        units = LogUnits.SECONDS;
                        break loop;
                    } else if (checkSuffix("min", duration, i)) {
                        units = LogUnits.MINUTES;
                        break loop;
                    } else if (checkSuffix("mic", duration, i)) {
                        units = LogUnits.MICROSECONDS;
                        break loop;
                    } else if (checkSuffix("us", duration, i)) {
                        units = LogUnits.MICROSECONDS;
                        break loop;
                    } else {
                        throw new ParserException("Unable to parse duration: " + duration);
                    }
                default:
                    throw new ParserException("Unable to parse duration: " + duration);

            }
        }

        // Example "250ms": r1 250, p 0, units MILLISECONDS, so 250 ms is converted to nanoseconds
        // and cast to long.
        return new LogFieldTypes.Duration((long) units.convertTo(r1 + (double) r2 / POWERS_OF_10[p], LogUnits.NANOSECONDS));
    }

    /**
     * Walks the colon-separated parts from right to left, reading them as seconds, minutes and
     * hours in that order, and sums them.
     */
    private static LogFieldTypes.Duration parseDurationWithColon(String duration) throws ParserException {
        LogUnits[] units = new LogUnits[] {LogUnits.SECONDS, LogUnits.MINUTES, LogUnits.HOURS};
        int uidx = 0;
        int sidx = duration.length();

        LogFieldTypes.Duration r = new LogFieldTypes.Duration(0L);
        do {
            int eidx = sidx;
            // Searching back from sidx - 1 finds the colon before the current part. It returns -1
            // once none is left, so the last part starts at index 0 and the loop ends.
            sidx = duration.lastIndexOf(':', sidx - 1);
            // Each part goes through parseDuration, so it may carry its own suffix that overrides
            // its positional unit, and an empty part gives null and adds nothing. Example
            // "1:02:03": "03" is read as seconds, "02" as minutes and "1" as hours.
            LogFieldTypes.Duration d = parseDuration(duration.substring(sidx + 1, eidx), units[uidx]);
            if (d != null) {
                r = r.add(d);
            }
            uidx++;
        } while (sidx >= 0);

        return r;
    }

    private static boolean checkSuffix(String suffix, String str, int pos) {
        // Takes up to suffix.length() characters from pos, cut off at the string's end, so a
        // shorter tail never matches. For example, "min" at the 'm' of "5m" compares only "m" and
        // fails.
        return suffix.contentEquals(str.subSequence(pos, Math.min(str.length(), pos + suffix.length())));
    }

    public static boolean findIgnoreCase(String haystack, String needle, int needleLength) {
        // Only the first needleLength characters of needle are sought. Zero returns false, and a
        // needleLength longer than haystack leaves the loop with nothing to check.
        if (needleLength == 0) {
            return false;
        }

        // Matching the first character in both cases is a cheap filter before the full
        // case-insensitive regionMatches.
        char c1_lo = Character.toLowerCase(needle.charAt(0));
        char c1_hi = Character.toUpperCase(needle.charAt(0));

        for (int i = 0; i <= haystack.length() - needleLength; i++) {
            char ch = haystack.charAt(i);
            if ((ch == c1_lo || ch == c1_hi) &&
                haystack.regionMatches(true, i, needle, 0, needleLength)) {
                return true;
            }
        }
        return false;
    }

    public static int indexOf(CharSequence haystack, char needle, int idx) {
        // Linear scan from idx; an idx at or past the end returns -1.
        for (int i = idx; i < haystack.length(); i++) {
            if (haystack.charAt(i) == needle) {
                return i;
            }
        }
        return -1;
    }

    public static int lastIndexOf(CharSequence haystack, char needle) {
        for (int i = haystack.length() - 1; i >= 0; i--) {
            if (haystack.charAt(i) == needle) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(CharSequence haystack, String needle, int idx) {
        int needle_length = needle.length();
        // Tries each start from idx, stopping where the needle would run past the end. An empty
        // needle returns idx whenever idx is within the length.
        for (; idx <= haystack.length() - needle_length; idx++) {
            int i = 0;
            for (; i < needle_length; i++) {
                if (haystack.charAt(idx + i) != needle.charAt(i)) {
                    break;
                }
            }

            if (i == needle_length) {
                return idx;
            }
        }

        return -1;
    }

    public static int indexOfIgnoreCase(CharSequence haystack, String needle, int idx) {
        int needle_length = needle.length();
        // The needle is lowercased once, and each haystack character is lowercased as it is
        // compared.
        needle = needle.toLowerCase();
        for (; idx <= haystack.length() - needle_length; idx++) {
            int i = 0;
            for (; i < needle_length; i++) {
                char ch = haystack.charAt(idx + i);
                if (Character.toLowerCase(ch) != needle.charAt(i)) {
                    break;
                }
            }

            if (i == needle_length) {
                return idx;
            }
        }

        return -1;
    }

    public static boolean startsWith(CharSequence haystack, CharSequence prefix) {
        if (haystack.length() < prefix.length()) {
            return false;
        }

        // An empty prefix always matches.
        for (int i = 0; i < prefix.length(); i++) {
            if (haystack.charAt(i) != prefix.charAt(i)) {
                return false;
            }
        }

        return true;
    }

    public static boolean endsWith(CharSequence haystack, CharSequence suffix) {
        if (haystack.length() < suffix.length()) {
            return false;
        }
        // i walks the suffix and j the haystack, both backward from their last characters.
        for (int i = suffix.length() - 1, j = haystack.length() - 1; i >= 0; i--, j--) {
            if (haystack.charAt(j) != suffix.charAt(i)) {
                return false;
            }
        }

        return true;
    }

    public static String toCamelCase(CharSequence line) {
        StringBuilder sb = new StringBuilder();
        CharSequenceTokenizer tokenizer = new CharSequenceTokenizer(" ");
        tokenizer.init(line);
        while (tokenizer.hasMoreTokens()) {
            CharSequence word = tokenizer.nextToken();

            // Each token gets its first character upper-cased and the rest copied, followed by one
            // space. Tokens "foo" and "bar" give "Foo Bar".
            char first = word.charAt(0);
            sb.append(Character.toUpperCase(first));
            sb.append(word.subSequence(1, word.length()))
              .append(' ');
        }
        // Drops the single trailing space; with no tokens the builder is empty and "" is returned.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    public static CharSequence trim(CharSequence line) {
        int s = 0;
        int e = line.length() - 1;
        // s stops at the first non-whitespace character and e at the last. For empty or
        // all-whitespace input they cross, and subSequence(s, e + 1) is empty.
        while (s <= e && Character.isWhitespace(line.charAt(s))) {
            s++;
        }

        while (e >= s && Character.isWhitespace(line.charAt(e))) {
            e--;
        }

        return line.subSequence(s, e + 1);
    }

    public static CharSequence trimRight(CharSequence line) {
        int e = line.length() - 1;
        // e ends at the last non-whitespace character, or at -1 when there is none, which gives an
        // empty result.
        while (e >= 0 && Character.isWhitespace(line.charAt(e))) {
            e--;
        }

        return line.subSequence(0, e + 1);
    }

    /**
     * A space ends a word, and a ':' ends a word and counts as one itself. Any other character, a
     * tab included, starts a word. Example "key: value" gives 3: "key", the colon and "value".
     */
    public static int countWords(CharSequence string) {
        int count = 0;

        boolean inWord = false;
        for (int i = 0; i < string.length(); i++) {
            switch (string.charAt(i)) {
            case ' ':
                inWord = false;
                break;
            case ':':
                inWord = false;
                count++;
                break;
            default:
                if (!inWord) {
                    inWord = true;
                    count++;
                }
                break;
            }
        }
        return count;
    }

    public static String getTimeUnitSuffix(TimeUnit timeUnit) {
        // Covers all seven TimeUnit constants. "sec.", "ms.", "min." and "us." begin with a suffix
        // parseDuration accepts, while "d.", "h." and "ns." do not.
        switch (timeUnit) {
        case DAYS:
            return "d.";
        case HOURS:
            return "h.";
        case MICROSECONDS:
            return "us.";
        case MILLISECONDS:
            return "ms.";
        case MINUTES:
            return "min.";
        case NANOSECONDS:
            return "ns.";
        case SECONDS:
            return "sec.";
        default:
            throw new InternalError("Unknown TimeUnit " + timeUnit);
        }
    }

    /**
     * Runs of the delimiter at either end are stripped first. Then each piece between the
     * remaining delimiters goes to the consumer in order, empty pieces included. Example ",a,,b,"
     * with ',' gives "a", "", "b". An empty or all-delimiter line gives one empty piece.
     */
    public static void split(CharSequence line, char delimiter, Consumer<CharSequence> consumer) {
        int idx = 0;
        while (idx < line.length() && line.charAt(idx) == delimiter) {
            //trim on the left
            idx++;
        }

        line = line.subSequence(idx, line.length());
        //trim on the right
        idx = line.length();
        while (idx > 0 && line.charAt(idx - 1) == delimiter) {
            idx--;
        }
        line = line.subSequence(0, idx);

        int start = 0;
        while (true) {
            // The loop always ends by passing the piece after the last delimiter, so k inner
            // delimiters yield k + 1 pieces.
            int end = indexOf(line, delimiter, start);
            if (end < 0) {
                consumer.accept(line.subSequence(start, line.length()));
                break;
            }
            consumer.accept(line.subSequence(start, end));
            start = end + 1;
        }
    }

    /**
     * Characters that are not Java identifier parts become '_'. When any were replaced, the prefix
     * and the hex of the original hashCode are added, so "a-b" and "a.b" do not both end up as
     * "a_b". A negative hashCode gives 16 hex digits. A first character that cannot start an
     * identifier also adds the prefix and hex. Other columns with no bad characters are returned
     * unchanged, without the prefix.
     */
    public static String toValidJavaIdentifier(String prefix, String column) {
        char[] columnChars = column.toCharArray();
        // A bad first character only sets the flag here. The loop replaces it only if it is not a
        // valid part either, so the leading digit of "1a" stays, while a leading '-' becomes '_'.
        boolean hasBadChars = columnChars.length > 0 && !Character.isJavaIdentifierStart(columnChars[0]);
        for (int i = 0; i < columnChars.length; i++) {
            char c = columnChars[i];
            if (!Character.isJavaIdentifierPart(c)) {
                columnChars[i] = '_';
                hasBadChars = true;
            }
        }

        return hasBadChars
            ? prefix + new String(columnChars) + Long.toHexString(column.hashCode())
            : new String(columnChars);
    }

}
