/*
 * Records that a compile's code was made not entrant. It holds every shared compile field from a
 * CompileData plus the compiler's reason string.
 */
package com.lanmeno.jvm.compile;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.openjdk.console.matchers.OpenJdkTieredCompileMadeNotEntrantLineMatcher;
import com.lanmeno.zing.console.matchers.ImpalaCompileMadeNotEntrantLineMatcher;
import com.lanmeno.zing.console.matchers.ZephyrMadeNotEntrantLineMatcher;

/**
 * Compile made not entrant
 */
@GulpText.LineMatchers({
    @GulpText.LineMatcher(ImpalaCompileMadeNotEntrantLineMatcher.class),
    @GulpText.LineMatcher(ZephyrMadeNotEntrantLineMatcher.class),
    @GulpText.LineMatcher(OpenJdkTieredCompileMadeNotEntrantLineMatcher.class),
})
public class CompileMadeNotEntrant extends CompileRelated {
    /**
     * Compiler reason for code not entrant.
     */
    public final String reason;

    public CompileMadeNotEntrant(CompileData compileData, String reason) {
        super(compileData);
        this.reason = reason;
    }

    // Puts the Not Entrant: label before the shared summary line. The reason is not printed, and
    // the base format needs a non-null methodName.
    @Override
    public final String toString() {
        return "Not Entrant: " + super.toString();
    }
}
