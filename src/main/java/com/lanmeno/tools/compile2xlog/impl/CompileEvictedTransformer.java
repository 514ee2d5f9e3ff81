package com.lanmeno.tools.compile2xlog.impl;

import com.lanmeno.jvm.compile.CompileEvicted;

/**
 * Writes each CompileEvicted as a COMPILE_EVICTED line with only the shared compile columns and no
 * extra fields.
 */
public class CompileEvictedTransformer extends CompileRelatedTransformer {
    private static final String TAG = "COMPILE_EVICTED";

    public CompileEvictedTransformer(LogWriter writer) {
        super(writer, TAG);
    }

    public void process(CompileEvicted compileEvicted) {
        emitValues(compileEvicted.time, compileEvicted);
    }
}
