package com.lanmeno.zing.console.matchers;

import com.lanmeno.gulp.text.Line;
import com.lanmeno.gulp.text.RegexMatcher;
import com.lanmeno.gulp.text.support.RegexLineMatcher;
import com.lanmeno.jvm.MemoryAddress;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.compile.CompileInstalled;
import com.lanmeno.jvm.compile.CompilerId;

/**
 * Install line with a method name, the stash outcome, the wait time and both compile times:
 * {@code 125 2   installed at 0x7f3a3c00 with size 0x400 ( java.lang.String::equals stash hit, waited 0.100 ms, compiled in 2.000 ms cpu, 2.500 ms wall)}
 */
public final class PreludeCompilationInstallationLineMatcherV3 extends RegexLineMatcher<CompileInstalled> {
    public PreludeCompilationInstallationLineMatcherV3() {
        super(PreludeCompilationInstallationLineMatcherV2.INSTALLED_PREFIX +
                "stash (hit|miss)\\, " + // 6: stash
                "waited\\s+(\\d+\\.\\d+) ms\\, " + // 7: waited
                "compiled in\\s+(\\d+\\.\\d+) ms cpu\\,\\s+(\\d+\\.\\d+) ms wall\\)" + // 8: cpu, 9: wall
                ".*$");
    }

    @Override
    public CompileInstalled fromMatch(Line line, RegexMatcher matcher) throws Exception {
        CompilationId compileId = CompilationId.of(matcher.nextInt());
        CompilerId compilerId = CompilerId.fromInt(matcher.nextInt());
        MemoryAddress address = MemoryAddress.of(matcher.nextLong(16));
        int size = matcher.nextInt(16);
        String methodName = matcher.nextString();
        boolean hitStash = matcher.nextString().equals("hit");
        double waitTimeMs = matcher.nextDouble();
        double cpuTimeMs = matcher.nextDouble();
        double wallTimeMs = matcher.nextDouble();

        return new CompileInstalled(compileId, compilerId, compilerId.tier(), methodName, address, size,
                hitStash, waitTimeMs, cpuTimeMs, wallTimeMs);
    }
}
