package com.lanmeno.zing.console.matchers;

import com.lanmeno.jvm.compile.CompileEnqueued;

/**
 * Handles "enqueued" lines and turns the parsed fields into a CompileEnqueued event.
 */
public class ZephyrCompileEnqueuedLineMatcher extends ZephyrCompileLineMatcher<CompileEnqueued> {
    public ZephyrCompileEnqueuedLineMatcher() {
        super("enqueued");
    }

    @Override
    protected final CompileEnqueued fromMatch(ZingCompileEventBuilder builder) {
        return builder.makeEnqueued();
    }
}
