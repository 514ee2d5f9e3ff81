/*
 * Base for every compile event writer: it prints one header line naming the shared columns plus
 * any extra ones, then writes one row per event in the same column order. The header is written in
 * the constructor, so headers appear in the order the transformers are created. Rows share one
 * layout, so all event kinds can be read with the same leading columns.
 */
package com.lanmeno.tools.compile2xlog.impl;

import com.lanmeno.jvm.compile.CompileRelated;
import com.lanmeno.jvm.time.VmTime;

import java.util.Optional;
import java.util.stream.Stream;

public class CompileRelatedTransformer {
    private final LogWriter writer;
    private final String tag;
    /**
     * Shared column names; their order must match the value array built in emitValues, since
     * nothing ties a name to its value except position.
     */
    private final String[] fields = {
            "tier",
            "compileId",
            "klass",
            "method",
            "signature",
            "byteCodeSize",
            "osr",
            "osrBci",
            "replacement",
            "synchronized_method",
            "exceptionHandler",
            "native_method",
            "wave",
            "stashFlavor",
            "methodId",
            "pmid",
            "klassId",
            "pkid",
            "score",
            "scoreUpdatedMs",
            "promoted",
            "generation",
            "compilerId",
            "optLevel"
    };

    /**
     * The header goes out immediately, before any row, so creating a transformer has an output
     * side effect.
     */
    public CompileRelatedTransformer(LogWriter writer, String tag, String... extraFields) {
        this.writer = writer;
        this.tag = tag;
        // Shared names come first, then extras; a null varargs array is treated as no extras.
        final String[] allFields = Stream.of(fields, extraFields == null ? new String[0] : extraFields).flatMap(Stream::of).toArray(String[]::new);
        writer.writeHeader(tag, allFields);
    }

    /**
     * Absent ids, bci, byte count and counters become -1, an absent score 0, and absent wave or
     * stash characters null, which LogWriter prints as N/A. Extra values are appended after the 24
     * shared ones, in the order the caller passes them.
     */
    protected final void emitValues(VmTime time, CompileRelated record, Object... values) {
        final Object[] allValues = Stream.of(
                new Object[]{
                        record.tier,
                        record.compileId,
                        record.method.className(),
                        record.method.simpleName(),
                        record.signature,
                        Optional.ofNullable(record.bytes).map(Integer::intValue).orElse(-1),
                        record.isOsr,
                        Optional.ofNullable(record.osrBci).map(Integer::intValue).orElse(-1),
                        record.isReplacement,
                        record.isSynchronized,
                        record.hasExceptionHandlers,
                        record.isNative,
                        Optional.ofNullable(record.waveTrigger).map(t -> t.charValue()).orElse(null),
                        Optional.ofNullable(record.stashFlavor).map(f -> f.charValue()).orElse(null),
                        Optional.ofNullable(record.methodId).map(Long::longValue).orElse(-1L),
                        Optional.ofNullable(record.persistentMethodId).map(id -> id.longValue()).orElse(-1L),
                        Optional.ofNullable(record.klassId).map(Integer::intValue).orElse(-1),
                        Optional.ofNullable(record.persistentKlassId).map(id -> id.intValue()).orElse(-1),
                        Optional.ofNullable(record.score).map(Integer::intValue).orElse(0),
                        Optional.ofNullable(record.scoreUpdated).map(Long::longValue).orElse(-1L),
                        Optional.ofNullable(record.promoted).map(Integer::intValue).orElse(-1),
                        Optional.ofNullable(record.generation).map(Integer::intValue).orElse(-1),
                        Optional.ofNullable(record.compilerId).map(id -> id.intValue()).orElse(-1),
                        record.optLevel
                },
                values == null ? new Object[0] : values
        ).flatMap(Stream::of).toArray(Object[]::new);
        writer.writeLine(time, tag, allValues);
    }

}
