package com.lanmeno.zing.console.matchers;

import com.lanmeno.gulp.text.Line;
import com.lanmeno.gulp.text.RegexMatcher;
import com.lanmeno.gulp.text.support.RegexLineMatcher;
import com.lanmeno.jvm.MemoryAddress;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.compile.CompileInstalled;
import com.lanmeno.jvm.compile.CompilerId;

/**
 * Install line with a method name and the compile time only:
 * {@code 124 1   installed at 0x7f3a2c00 with size 0x2a0 ( java.util.HashMap::resize compiled in 3.250 ms)}
 */
public final class PreludeCompilationInstallationLineMatcherV2 extends RegexLineMatcher<CompileInstalled> {
    /**
     * Groups 1 to 5, also read by V3: compile id, compiler, address, size, method.
     */
    static final String INSTALLED_PREFIX = "\\s*" +
            "(\\d+)\\s+" + // 1: compileId
            "([123])\\s+" + // 2: zingCompiler
            "installed at 0x([\\dabcdef]+) with size 0x([\\dabcdef]+)" + // 3: address, 4: size
            "\\s+\\(\\s+" +
            "([\\w\\d\\.\\:\\$\\<\\>\\/]*) "; // 5: class.method$inner which is a 'method'

    public PreludeCompilationInstallationLineMatcherV2() {
        super(INSTALLED_PREFIX +
                "compiled in\\s+(\\d+\\.\\d+) ms\\)" + // 6: compiled
                ".*$");
    }

    @Override
    public CompileInstalled fromMatch(Line line, RegexMatcher matcher) throws Exception {
        CompilationId compileId = CompilationId.of(matcher.nextInt());
        CompilerId compilerId = CompilerId.fromInt(matcher.nextInt());
        MemoryAddress address = MemoryAddress.of(matcher.nextLong(16));
        int size = matcher.nextInt(16);
        String methodName = matcher.nextString();
        double compileTimeMs = matcher.nextDouble();

        return new CompileInstalled(compileId, compilerId, compilerId.tier(), methodName, address, size, compileTimeMs);
    }
}
