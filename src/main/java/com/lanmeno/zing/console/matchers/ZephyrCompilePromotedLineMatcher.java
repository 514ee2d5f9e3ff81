/*
 * Gives the superclass the phrase "promoted" and builds each matched event as a CompilePromoted
 * through the builder's makePromoted.
 */
package com.lanmeno.zing.console.matchers;

import com.lanmeno.jvm.compile.CompilePromoted;

public class ZephyrCompilePromotedLineMatcher extends ZephyrCompileLineMatcher<CompilePromoted> {
    public ZephyrCompilePromotedLineMatcher() {
        super("promoted");
    }

    @Override
    protected CompilePromoted fromMatch(ZingCompileEventBuilder builder) {
        return builder.makePromoted();
    }
}
