/*
 * Writes each CompileStarted as a COMPILE_START row with its wait time, and remembers it by
 * compilation id. Through the Function interface it lets other transformers look that record up
 * later, which UncommonTrapTransformer uses to fill its compile columns.
 */
package com.lanmeno.tools.compile2xlog.impl;

import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.compile.CompileRelated;
import com.lanmeno.jvm.compile.CompileStarted;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public class CompileStartedTransformer extends CompileRelatedTransformer implements Function<CompilationId, CompileRelated> {
    private final static String TAG = "COMPILE_START";
    /**
     * Entries are never removed, so every started compilation is kept for the whole run; a
     * repeated id replaces the earlier record.
     */
    private final Map<CompilationId, CompileRelated> mapping = new HashMap<>(200_000);

    public CompileStartedTransformer(LogWriter writer) {
        super(writer, TAG, "waitTimeMs");
    }

    public void process(CompileStarted compileStarted) {
        mapping.put(compileStarted.compileId, compileStarted);
        // A missing wait time is written as 0 ms.
        emitValues(compileStarted.time, compileStarted, Optional.ofNullable(compileStarted.waitTime).orElse(Duration.ZERO).toMillis());
    }

    @Override
    public CompileRelated apply(CompilationId compilationId) {
        return mapping.get(compilationId);
    }
}
