/*
 * Builds a CompileMadeNotEntrant only when the action after the byte count is exactly "made not
 * entrant", with no reason, and returns null otherwise.
 */
package com.lanmeno.openjdk.console.matchers;

import com.lanmeno.jvm.compile.CompileData;
import com.lanmeno.jvm.compile.CompileMadeNotEntrant;

public final class OpenJdkTieredCompileMadeNotEntrantLineMatcher
        extends BaseOpenJdkTieredCompilationLineMatcher<CompileMadeNotEntrant> {
    @Override
    protected CompileMadeNotEntrant fromMatch(CompileData prefix, String action) {
        if (!action.equals("made not entrant")) {
            return null;
        }
        return new CompileMadeNotEntrant(prefix, null);
    }

}
