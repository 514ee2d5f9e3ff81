/*
 * Builds a CompileStarted only from lines with no trailing action text; any text after the byte
 * count makes it return null.
 */
package com.lanmeno.openjdk.console.matchers;

import com.lanmeno.jvm.compile.CompileData;
import com.lanmeno.jvm.compile.CompileStarted;

public final class OpenJdkTieredCompileLineMatcher extends BaseOpenJdkTieredCompilationLineMatcher<CompileStarted> {
    @Override
    protected CompileStarted fromMatch(CompileData prefix, String action) {
        if (!action.isEmpty()) {
            return null;
        }
        return new CompileStarted(prefix, null);
    }

}
