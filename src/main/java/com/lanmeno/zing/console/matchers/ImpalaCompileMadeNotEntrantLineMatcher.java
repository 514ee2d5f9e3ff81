/*
 * Parses a console line for a compile that was made not entrant into a CompileMadeNotEntrant event
 * wrapping a CompileData. fromMatch reads the eleven groups in order, derives the tier from the
 * compiler id, and fills the fields the line does not carry with fixed defaults.
 */
package com.lanmeno.zing.console.matchers;

import com.lanmeno.gulp.text.Line;
import com.lanmeno.gulp.text.RegexMatcher;
import com.lanmeno.gulp.text.support.RegexLineMatcher;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.compile.CompilationTrigger;
import com.lanmeno.jvm.compile.CompileData;
import com.lanmeno.jvm.compile.CompileMadeNotEntrant;
import com.lanmeno.jvm.compile.CompilerId;
import com.lanmeno.jvm.compile.StashFlavor;

import java.util.Objects;

public final class ImpalaCompileMadeNotEntrantLineMatcher extends RegexLineMatcher<CompileMadeNotEntrant> {
    public ImpalaCompileMadeNotEntrantLineMatcher() {
        // The tail "[\(null\)]*" is a character class, so it accepts any run of the characters of
        // "(null)", including "(null)" itself, between the byte count and "made not entrant".
        super("" +
                "(\\d+)\\s*" + // 1: compileId (ex: 123)
                "([ n])([ \\%])([ s])([ \\!])\\s*" + // 2:n 3:% 4:s 5:! (ex: ns )
                "([ r]{0,1})\\s*" + // 6:r on replacement
                "([123])\\s+" + // 7: zingCompiler
                "([\\w\\d\\.\\:\\$\\<\\>]*)\\s+" + // 8: class.method$inner which is a 'method'
                "([\\w\\d\\/\\;\\[\\$\\<\\>\\(\\)]*)\\s*" + // 9: signature (ex: java/lang/Object;) may be empty
                "\\@{0,1}\\s*(\\d*)\\s*" + // 10: 'osr' bci (if not OSR, then may be empty)
                "\\(([-\\d]+) bytes\\)" +  // 11: bytes
                "[\\(null\\)]*\\s+made not entrant");
    }

    @Override
    public final CompileMadeNotEntrant fromMatch(Line line, RegexMatcher matcher) throws Exception {
        CompilationId compileId = CompilationId.of(matcher.nextInt());
        boolean isNative = matcher.nextChar().equals('n');
        boolean isOsr = matcher.nextChar().equals('%');
        boolean isSynchronized = matcher.nextChar().equals('s');
        boolean hasExceptionHandler = matcher.nextChar().equals('!');
        // Objects.equals guards against a null char, because the replacement group may match
        // nothing.
        boolean isReplacement = Objects.equals(matcher.nextChar(), 'r');
        int rawCompilerNum = matcher.nextInt();
        String method = matcher.nextString();
        String signature = matcher.nextString();
        // Boxed on purpose: the bci group may be empty, and the value is passed on to CompileData
        // as an Integer.
        Integer osrBci = matcher.nextInt();
        int bytes = matcher.nextInt();
        // the line has no score; the bytes stand in for it
        int score = bytes;

        // As in the other matchers, the tier comes from the CompilerId and not from the line.
        CompilerId compilerId = CompilerId.fromInt(rawCompilerNum);

        // The trailing null is the second argument of CompileMadeNotEntrant and is always null
        // here.
        return new CompileMadeNotEntrant(new CompileData(
                compileId,
                isNative,
                isOsr,
                isSynchronized,
                hasExceptionHandler,
                isReplacement,
                compilerId,
                compilerId.tier(),
                method,
                signature,
                osrBci,
                null,
                score,
                bytes,
                CompilationTrigger.UNKNOWN,
                StashFlavor.DEFAULT,
                null,
                null,
                null,
                null,
                null,
                -1L,
                null),
                null);
    }
}
