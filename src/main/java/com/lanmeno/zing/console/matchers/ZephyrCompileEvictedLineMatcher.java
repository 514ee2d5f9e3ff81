package com.lanmeno.zing.console.matchers;

import com.lanmeno.jvm.compile.CompileEvicted;

/**
 * Handles "evicted" lines and turns the parsed fields into a CompileEvicted event.
 */
public class ZephyrCompileEvictedLineMatcher extends ZephyrCompileLineMatcher<CompileEvicted> {
    public ZephyrCompileEvictedLineMatcher() {
        super("evicted");
    }

    @Override
    protected final CompileEvicted fromMatch(ZingCompileEventBuilder builder) {
        return builder.makeEvicted();
    }
}
