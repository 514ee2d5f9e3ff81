package com.lanmeno.tools.compile2xlog.impl;

import com.lanmeno.jvm.compile.CompileReplaced;

/**
 * Writes each CompileReplaced as a COMPILE_REPLACED line with only the shared compile columns and
 * no extra fields.
 */
public class CompileReplacedTransformer extends CompileRelatedTransformer {
    private final static String TAG = "COMPILE_REPLACED";

    public CompileReplacedTransformer(LogWriter writer) {
        super(writer, TAG);
    }

    public void process(CompileReplaced replaced) {
        emitValues(replaced.time, replaced);
    }

}
