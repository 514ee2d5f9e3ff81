package com.lanmeno.zing.console.matchers;

import com.lanmeno.jvm.compile.CompileInstalled;

/**
 * Handles "installed" lines and turns the parsed fields into a CompileInstalled event.
 */
public class ZephyrCompileInstalledLineMatcher extends ZephyrCompileLineMatcher<CompileInstalled> {
    public ZephyrCompileInstalledLineMatcher() {
        super("installed");
    }

    @Override
    protected final CompileInstalled fromMatch(ZingCompileEventBuilder builder) {
        return builder.makeInstall();
    }
}
