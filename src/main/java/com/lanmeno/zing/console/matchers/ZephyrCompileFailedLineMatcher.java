package com.lanmeno.zing.console.matchers;

import com.lanmeno.jvm.compile.CompileFailed;

/**
 * Handles "failed" lines and turns the parsed fields into a CompileFailed event.
 */
public class ZephyrCompileFailedLineMatcher extends ZephyrCompileLineMatcher<CompileFailed> {
    public ZephyrCompileFailedLineMatcher() {
        super("failed");
    }

    @Override
    protected final CompileFailed fromMatch(ZingCompileEventBuilder builder) {
        return builder.makeFailed();
    }
}
