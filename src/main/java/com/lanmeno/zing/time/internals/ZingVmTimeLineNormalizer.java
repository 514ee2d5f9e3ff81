/*
 * Recognizes Zing log lines that start with "seconds.fraction:" (a comma may replace the dot). For
 * each one it fires Jvm.ZING and the VM time in milliseconds, then strips the prefix, the colon
 * and the character after it. A trailing " secs.ffffff" stamp is also stripped. Lines without such
 * a prefix pass through untouched with nothing fired.
 */
package com.lanmeno.zing.time.internals;

import com.lanmeno.gulp.Emitter;
import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.Normalizer;
import com.lanmeno.gulp.text.Line;
import com.lanmeno.jvm.Jvm;
import com.lanmeno.jvm.time.VmTime;

/**
 * Convert a line into a ZingTime VM-time
 */
public class ZingVmTimeLineNormalizer implements Normalizer<Line> {

    @Gulp.Inject
    Emitter<VmTime> timeEmitter;

    @Gulp.Inject
    Emitter<Jvm> jvmEmitter;

    @Override
    public final Line normalize(Line line) throws Exception {
        // Null unless the line starts with digits, exactly one separator and then a colon.
        String prefix = extractPrefix(line);
        if (prefix == null) {
            return line;
        }

        jvmEmitter.fire(Jvm.ZING);

        // Annoying: sometimes we see a comma instead of a dot
        String[] prefixParts = prefix.split("\\.");
        // A comma-separated prefix such as "12,5" splits on the dot into one part, so it is split
        // again on the comma into "12" and "5".
        if (prefixParts.length != 2) {
            prefixParts = prefix.split("\\,");
        }
        int prefixSecs = Integer.parseInt(prefixParts[0], 10);
        // The fraction is cut or padded to three digits: "12.5" gives 500 ms.
        int prefixMillis = Integer.parseInt((prefixParts[1] + "00").substring(0, 3), 10);
        String affix = extractAffix(line, prefix);
        // The long multiplier keeps large second counts from overflowing int; "12.5" gives 12000 +
        // 500 = 12500 ms.
        long totalMillis = 1000L * prefixSecs + prefixMillis;

        timeEmitter.fire(VmTime.fromMillis(totalMillis));

        // The prefix contains no colon, so this finds the one that ends it and colonPos equals the
        // prefix length.
        int colonPos = line.indexOf(':');
        // A prefix longer than 10 characters keeps the whole line, although the time has already
        // been fired.
        if (colonPos == -1 || colonPos > 10) {
            return line;
        }

        if (affix != null) {
            // The affix starts after its whitespace, so that whitespace stays at the end of the
            // result: "12.500: foo 3.123456" gives "foo ".
            return line.subLine(colonPos + 2, line.length() - affix.length());
        }

        // Math.min handles a line that ends right at the colon.
        return line.subLine(Math.min(colonPos + 2, line.length()));
    }

    /**
     * Scans from the start, skipping digits and allowing one separator. It returns the text before
     * the first colon, or null for any other character, a colon with no separator, or no colon at
     * all.
     */
    private String extractPrefix(Line line) {
        boolean sawDot = false;

        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);

            if (Character.isDigit(ch)) {
                continue;
            }

            // Annoying: sometimes we see a comma instead of a dot
            if (isFractionalSeparator(ch) && !sawDot) {
                sawDot = true;
                continue;
            }

            if (ch == ':') {
                if (sawDot) {
                    return line.substring(0, i);
                }
                return null;
            }

            return null;
        }

        return null;
    }

    private static boolean isFractionalSeparator(char ch) {
        // Annoying: sometimes we see a comma instead of a dot
        return ch == '.' || ch == ',';
    }

    /**
     * Scans backwards for a trailing stamp of digits, one separator and exactly six digits after
     * it, preceded by whitespace. For example " 3.123456" gives "3.123456". Any other shape, or a
     * stamp that reaches the line start, gives null.
     */
    private String extractAffix(Line line, String prefix) {
        int preDecCount = 0;
        boolean sawDot = false;

        for (int i = line.length() - 1; i >= 0; i--) {
            char ch = line.charAt(i);
            if (Character.isDigit(ch)) {
                if (!sawDot) {
                    preDecCount++;
                }
                continue;
            }
            // Annoying: sometimes we see a comma instead of a dot
            if (isFractionalSeparator(ch) && !sawDot) {
                sawDot = true;
                continue;
            }
            // preDecCount counts only the digits after the separator, because they are met before
            // it while scanning backwards.
            if (sawDot && preDecCount == 6) {
                return Character.isWhitespace(line.charAt(i)) ? line.substring(i + 1) : null;
            }

            return null;
        }

        return null;
    }
}
