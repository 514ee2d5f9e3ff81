/*
 * Parses one line of tiered-compilation console output into a CompileData prefix and hands it,
 * with the leftover action text, to a subclass that decides what event to build. The regex splits
 * the line into a compile id, four single-character flag columns, a level digit, a Class::method
 * name, an optional OSR bci and a byte count. The level digit is mapped through CompilationLevel
 * to a tier and a compiler id. Fields the line never carries are filled with fixed defaults.
 */
package com.lanmeno.openjdk.console.matchers;

import com.lanmeno.gulp.text.Line;
import com.lanmeno.gulp.text.RegexMatcher;
import com.lanmeno.gulp.text.support.RegexLineMatcher;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.compile.CompilationTier;
import com.lanmeno.jvm.compile.CompilationTrigger;
import com.lanmeno.jvm.compile.CompileData;
import com.lanmeno.jvm.compile.CompilerId;
import com.lanmeno.jvm.compile.StashFlavor;
import com.lanmeno.openjdk.logcompilation.CompilationLevel;

import java.util.regex.Pattern;

public abstract class BaseOpenJdkTieredCompilationLineMatcher<T> extends RegexLineMatcher<T> {
    /**
     * The groups are, in order: compile id, the OSR '%' column, the 's' column, the '!' column,
     * the 'b' column, a single level digit, the method, an optional bci after '@', the byte count,
     * and everything after it as the action; fromMatch reads them in exactly this order.
     */
    private static final Pattern COMP_PATTERN = Pattern.compile(
            "\\s*(\\d+)\\s*([ \\%])([ s])([ \\!])([ b])\\s+(\\d)\\s+([\\w\\.\\$]+::[\\w\\$<>]+)(?: @\\s+(\\d+))?\\s+\\((\\d+) bytes\\)\\s*(.*)"
    );

    public BaseOpenJdkTieredCompilationLineMatcher() {
        super(COMP_PATTERN);
    }

    /**
     * Example: "  42 %  !   3   java.util.HashMap::get @ 7 (55 bytes)   made not entrant" gives id
     * 42, OSR true, synchronized false, exception handler true, level 3 (TIER_1, C1), bci 7, bytes
     * 55, action "made not entrant".
     */
    @Override public final T fromMatch(Line line, RegexMatcher g) throws Exception {
        final CompilationId compilationId = CompilationId.of(g.nextInt());
        final boolean isNative = false;
        final boolean isOsr = g.nextChar().equals('%');
        final boolean isSynchronized = g.nextChar().equals('s');
        final boolean hasExceptionHandler = g.nextChar().equals('!');
        final boolean isBlocking = g.nextChar().equals('b');
        final boolean isReplacement = false;
        // The pattern accepts any digit, so a level of 5 to 9 makes CompilationLevel.fromInt throw
        // IllegalArgumentException.
        final int openjdkTier = g.nextInt().intValue();
        final String method = g.nextString();
        final String signature = null;
        final Integer osrBci = g.nextInt();
        final int bytes = g.nextInt().intValue();
        // The console line has no score column, so the byte count doubles as the score.
        final int score = bytes;
        final String action = g.nextString().trim();

        final CompilationLevel level = CompilationLevel.fromInt(openjdkTier);
        final CompilationTier tier = level.tier();
        final CompilerId compilerId = level.compilerId();
        final CompileData src = new CompileData(
                compilationId,
                isNative,
                isOsr,
                isSynchronized,
                hasExceptionHandler,
                isReplacement,
                compilerId,
                tier,
                method,
                signature,
                osrBci,
                null,
                score,
                bytes,
                CompilationTrigger.UNKNOWN,
                StashFlavor.DEFAULT,
                null, null, null, null, null, -1L, null
        );
        // The trimmed action is empty when nothing follows the byte count, which is what lets
        // subclasses tell a start line from a status line.
        return fromMatch(src, action);
    }

    protected abstract T fromMatch(CompileData prefix, String action);
}
