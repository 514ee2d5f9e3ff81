/*
 * Compile-failure event that adds a failure reason and three durations, wait time, CPU compile
 * time and wall-clock compile time, to the CompileData held by CompileRelated. Its annotation
 * lists a single line matcher class, and the final toString puts Compile failed: in front of the
 * parent's text.
 */
package com.lanmeno.jvm.compile;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.zing.console.matchers.ZephyrCompileFailedLineMatcher;

import java.time.Duration;

@GulpText.LineMatchers({
        @GulpText.LineMatcher(ZephyrCompileFailedLineMatcher.class),
})
public class CompileFailed extends CompileRelated {
    public final String reason;
    public final Duration waitTime;
    public final Duration cpuCompileTime;
    public final Duration wallclockCompileTime;

    public CompileFailed(final CompileData compileData,
            final String reason,
            final Duration waitTime,
            final Duration cpuCompileTime,
            final Duration wallclockCompileTime) {
        super(compileData);
        this.reason = reason;
        this.waitTime = waitTime;
        this.cpuCompileTime = cpuCompileTime;
        this.wallclockCompileTime = wallclockCompileTime;
    }

    @Override
    public final String toString() {
        return "Compile failed: " + super.toString();
    }
}
