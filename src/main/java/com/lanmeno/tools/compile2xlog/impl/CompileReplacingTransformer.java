package com.lanmeno.tools.compile2xlog.impl;

import com.lanmeno.jvm.compile.CompileReplacing;

/**
 * Writes each CompileReplacing as a COMPILE_REPLACING line with only the shared compile columns
 * and no extra fields.
 */
public class CompileReplacingTransformer extends CompileRelatedTransformer {
    private final static String TAG = "COMPILE_REPLACING";

    public CompileReplacingTransformer(LogWriter writer) {
        super(writer, TAG);
    }

    public void process(CompileReplacing replacing) {
        emitValues(replacing.time, replacing);
    }

}
