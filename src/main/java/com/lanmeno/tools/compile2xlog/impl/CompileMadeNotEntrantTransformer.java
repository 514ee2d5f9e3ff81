package com.lanmeno.tools.compile2xlog.impl;

import com.lanmeno.jvm.compile.CompileMadeNotEntrant;

public class CompileMadeNotEntrantTransformer extends CompileRelatedTransformer {
    private static final String TAG = "COMPILE_MADE_NOT_ENTRANT";

    public CompileMadeNotEntrantTransformer(LogWriter writer) {
        super(writer, TAG, "reason");
    }

    public void process(CompileMadeNotEntrant madeNotEntrant) {
        // Spaces become underscores so the reason stays a single space-separated column; the
        // regex matchers give no reason.
        emitValues(madeNotEntrant.time, madeNotEntrant,
                madeNotEntrant.reason == null ? null : madeNotEntrant.reason.replace(' ', '_'));
    }
}
