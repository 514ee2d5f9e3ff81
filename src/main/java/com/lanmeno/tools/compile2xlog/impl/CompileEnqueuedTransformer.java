/*
 * Writes each CompileEnqueued as a COMPILE_ENQUEUED line with only the shared compile columns and
 * no extra fields.
 */
package com.lanmeno.tools.compile2xlog.impl;

import com.lanmeno.jvm.compile.CompileEnqueued;

public class CompileEnqueuedTransformer extends CompileRelatedTransformer {
    private static final String TAG = "COMPILE_ENQUEUED";

    public CompileEnqueuedTransformer(LogWriter writer) {
        super(writer, TAG);
    }

    public void process(CompileEnqueued compileEnqueued) {
        emitValues(compileEnqueued.time, compileEnqueued);
    }
}
