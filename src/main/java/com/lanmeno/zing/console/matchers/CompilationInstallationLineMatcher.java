/*
 * Parses a plain "compile installed" console line into a CompileInstalled event carrying the
 * compile id, the compiler, the tier derived from it, the code address and the code size. The
 * regex captures four groups, and fromMatch reads them in order with hex parsing for the last two.
 */
package com.lanmeno.zing.console.matchers;

import com.lanmeno.gulp.text.Line;
import com.lanmeno.gulp.text.RegexMatcher;
import com.lanmeno.gulp.text.support.RegexLineMatcher;
import com.lanmeno.jvm.MemoryAddress;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.compile.CompileInstalled;
import com.lanmeno.jvm.compile.CompilerId;

public final class CompilationInstallationLineMatcher extends RegexLineMatcher<CompileInstalled> {
    public CompilationInstallationLineMatcher() {
        // 1588 2   installed at 0x12a9819d0 with size 0x14a0
        super("\\s*(\\d+)\\s+([123])\\s+installed at 0x([\\dabcdef]+) with size 0x([\\dabcdef]+)\\s*$");
    }

    /**
     * The next* calls must follow group order: id, compiler digit, address, size. For the example
     * line, the size 0x14a0 is read with radix 16 and becomes 5280.
     */
    @Override
    public CompileInstalled fromMatch(Line line, RegexMatcher matcher) throws Exception {
        CompilationId compileId = CompilationId.of(matcher.nextInt());
        int rawCompilerNum = matcher.nextInt();
        // The regex allows only 1, 2 or 3 here, and the tier passed on is taken from the resulting
        // CompilerId, not from the line.
        CompilerId compilerId = CompilerId.fromInt(rawCompilerNum);
        MemoryAddress address = MemoryAddress.of(matcher.nextLong(16));
        int size = matcher.nextInt(16);

        return new CompileInstalled(
                compileId,
                compilerId,
                compilerId.tier(),
                address,
                size);
    }
}
