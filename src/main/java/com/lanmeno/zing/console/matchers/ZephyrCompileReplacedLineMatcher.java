/*
 * Gives the superclass the phrase "replaced" and overrides processPreamble with an empty body, so
 * nothing is read there. Each matched event is built as a CompileReplaced through makeReplaced.
 */
package com.lanmeno.zing.console.matchers;

import com.lanmeno.jvm.compile.CompileReplaced;

public class ZephyrCompileReplacedLineMatcher extends ZephyrCompileLineMatcher<CompileReplaced> {
    public ZephyrCompileReplacedLineMatcher() {
        super("replaced");
    }
 
    @Override
    protected void processPreamble(ZephyrCompileLineParser parser, ZingCompileEventBuilder builder) {
        //"replaced" no extra reason given in phrase
    }
    @Override
    protected final CompileReplaced fromMatch(ZingCompileEventBuilder builder) {
        return builder.makeReplaced();
    }
}
