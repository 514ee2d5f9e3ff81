/*
 * Static helper that recognises one "[frame #N] repack c1|c2:" line and turns it into an
 * UncommonTrap.Repack holding the method, the bci and the bytecode value. It also tells whether
 * the line is the last frame of a trap, using the "(oldest frame)" suffix.
 * HighlanderUncommonTrapLineMatcher uses both methods to collect the repacks of a trap.
 */
package com.lanmeno.zing.console.matchers;

import com.lanmeno.gulp.text.Line;
import com.lanmeno.gulp.text.RegexMatcher;
import com.lanmeno.jvm.deopts.UncommonTrap;

import java.util.regex.Pattern;

/**
 * Matches repacked frames.
 */
class FrameRepackLineMatcher {
    /* E.g.:
                [frame #0] repack c2: Thread2.run @ bci 20 bytecode(0x7b676101)
               	[frame #1] repack c2: NullPointer.nullPointerNextnext @ bci 0 bytecode(0x4b2ba9e0)
     */
    private static final Pattern REPACK_REGEX = Pattern.compile(
            "^\\s*\\[frame #\\d+\\]\\s+" +
                    "repack\\s+c(1|2):\\s+" +
                    "([\\w\\d\\.\\:\\$\\<\\>]*) " +
                    "@ bci (\\d+) " +
                    "bytecode\\(0x(.*?)\\)" +
                    "\\s*(?:\\(oldest frame\\))?$");

    /**
     * Returns null when the line is not a repack line, which callers use as the "no repack here"
     * signal.
     */
    public static UncommonTrap.Repack match(Line line) {
        // Frame Repack
        RegexMatcher matcher = line.match(REPACK_REGEX);
        if (matcher.matches()) {
            // skip the compiler number
            matcher.nextInt().intValue();
            String method = matcher.nextString();
            int bci = matcher.nextInt();
            String bytecodeStr = matcher.nextString();
            int bytecode;
            // A bytecode field containing a dash keeps only the text before the first dash. For
            // example, "abc-def" parses as 0xabc.
            if (bytecodeStr.contains("-")) {
                String[] parts = bytecodeStr.split("-", 2);
                // parseUnsignedInt accepts the full 32-bit hex range, so "ffffffff" becomes -1
                // rather than throwing.
                bytecode = Integer.parseUnsignedInt(parts[0].trim(), 16);
            } else {
                bytecode = Integer.parseUnsignedInt(bytecodeStr, 16);
            }


            return new UncommonTrap.Repack(method, bci, bytecode);
        } else {
            return null;
        }
    }

    /**
     * The regex also accepts the "(oldest frame)" suffix, so a line can both match as a repack and
     * end the frame list.
     */
    public static boolean isLastLine(Line line) {
        return line.endsWith("(oldest frame)");
    }
}
