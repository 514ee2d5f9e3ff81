/*
 * Gives the superclass the phrase "started" and builds each matched event as a CompileStarted
 * through the builder's makeStarted.
 */
package com.lanmeno.zing.console.matchers;

import com.lanmeno.jvm.compile.CompileStarted;

public class ZephyrCompileStartLineMatcher extends ZephyrCompileLineMatcher<CompileStarted> {
    public ZephyrCompileStartLineMatcher() {
        super("started");
    }

    @Override
    protected final CompileStarted fromMatch(ZingCompileEventBuilder builder) {
        return builder.makeStarted();
    }
}
