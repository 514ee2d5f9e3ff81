/*
 * Parses a Prelude-style "installed" console line into a CompileInstalled event. Besides the
 * compile id, compiler, code address and size, the line carries the method name and the wait and
 * compile times in milliseconds. fromMatch reads the seven groups in pattern order and calls the
 * longer CompileInstalled constructor. Anything after the compile time is ignored.
 */
package com.lanmeno.zing.console.matchers;

import com.lanmeno.gulp.text.Line;
import com.lanmeno.gulp.text.RegexMatcher;
import com.lanmeno.gulp.text.support.RegexLineMatcher;
import com.lanmeno.jvm.MemoryAddress;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.compile.CompileInstalled;
import com.lanmeno.jvm.compile.CompilerId;

public final class PreludeCompilationInstallationLineMatcher extends RegexLineMatcher<CompileInstalled> {
    public PreludeCompilationInstallationLineMatcher() {
        // A matching line looks like "1588 2 installed at 0x12a9819d0 with size 0x14a0 (
        // java.lang.String::hashCode waited 0.12 ms, compiled in 3.40 ms)". The "(\s+" requires at
        // least one space after the opening parenthesis.
        super("\\s*" +
                "(\\d+)\\s+" + // 1: compileId
                "([123])\\s+" + // 2: zingCompiler
                "installed at 0x([\\dabcdef]+) with size 0x([\\dabcdef]+)" + // 3: address, 4: size
                "\\s+\\(\\s+" +
                "([\\w\\d\\.\\:\\$\\<\\>\\/]*) " + // 5: class.method$inner which is a 'method'
                "waited\\s+(\\d+\\.\\d+) ms\\, " + // 6: waited
                "compiled in\\s+(\\d+\\.\\d+) ms\\)" + // 7: compiled
                // skip
                ".*$");
    }

    @Override
    public CompileInstalled fromMatch(Line line, RegexMatcher matcher) throws Exception {
        // Groups are consumed strictly in order: id, compiler, hex address, hex size, method, wait
        // time, compile time. For the example line, the size becomes 5280, the wait time 0.12 and
        // the compile time 3.40.
        CompilationId compileId = CompilationId.of(matcher.nextInt());
        int rawCompilerNum = matcher.nextInt();
        CompilerId compilerId = CompilerId.fromInt(rawCompilerNum);
        MemoryAddress address = MemoryAddress.of(matcher.nextLong(16));
        int size = matcher.nextInt(16);
        String methodName = matcher.nextString();
        // The times must have the form digits, dot, digits, so a value such as "3" without a
        // fraction would not match the pattern at all.
        double waitTimeMs = matcher.nextDouble();
        double compileTimeMs = matcher.nextDouble();

        return new CompileInstalled(
                compileId,
                compilerId,
                compilerId.tier(),
                methodName,
                address,
                size,
                waitTimeMs,
                compileTimeMs);
    }
}
