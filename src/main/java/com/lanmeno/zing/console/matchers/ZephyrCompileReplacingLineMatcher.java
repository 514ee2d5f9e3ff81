/*
 * Gives the superclass the phrase "replacing" and overrides processPreamble with an empty body, so
 * nothing is read there. Each matched event is built as a CompileReplacing through makeReplacing.
 */
package com.lanmeno.zing.console.matchers;

import com.lanmeno.jvm.compile.CompileReplacing;

public class ZephyrCompileReplacingLineMatcher extends ZephyrCompileLineMatcher<CompileReplacing> {
    public ZephyrCompileReplacingLineMatcher() {
        super("replacing");
    }
 
    @Override
    protected void processPreamble(ZephyrCompileLineParser parser, ZingCompileEventBuilder builder) {
        //"replacing" no extra reason given in phrase
    }

    @Override
    protected final CompileReplacing fromMatch(ZingCompileEventBuilder builder) {
        return builder.makeReplacing();
    }
}
