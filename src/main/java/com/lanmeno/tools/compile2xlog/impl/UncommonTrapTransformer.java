/*
 * Writes each UncommonTrap as an UNCOMMON_TRAP row that borrows its compile columns from the
 * matching CompileStarted, found by compile id, then one REPACK row per repack entry. The REPACK
 * rows carry the compile id and trap id so they can be joined back to the trap row.
 */
package com.lanmeno.tools.compile2xlog.impl;

import com.lanmeno.java.NameUtils;
import com.lanmeno.jvm.MemoryAddress;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.compile.CompileRelated;
import com.lanmeno.jvm.deopts.UncommonTrap;

import java.util.Optional;
import java.util.function.Function;

public class UncommonTrapTransformer extends CompileRelatedTransformer {
    private final static String TAG = "UNCOMMON_TRAP";
    private final static String REPACK_TAG = "REPACK";

    /**
     * Kept here because the superclass field is private and REPACK rows are written directly.
     */
    private final LogWriter writer;
    private final Function<CompilationId, CompileRelated> converter;

    public UncommonTrapTransformer(LogWriter writer, Function<CompilationId, CompileRelated> converter) {
        super(
                writer,
                TAG,
                "trapId",
                "reason",
                "reason_details",
                "action",
                "address",
                "thread");
        this.writer = writer;
        this.converter = converter;
        // Runs after the super constructor, so the REPACK header always follows the UNCOMMON_TRAP
        // header.
        writer.writeHeader(REPACK_TAG, "compileId", "trapId", "klass", "method", "bci", "bytecode");
    }

    public void process(UncommonTrap trap) {
        // Spaces become underscores to keep the reason in one column; a reason starting with
        // "unloaded(", e.g. "unloaded(Foo)", is split into "unloaded" plus the full text as
        // details.
        String trapReason = trap.reasonStr.replace(' ', '_');
        String trapReasonDetails = "N/A";
        if (trapReason.startsWith("unloaded(")) {
            trapReasonDetails = trapReason;
            trapReason = "unloaded";
        }
        CompileRelated compRecord = converter.apply(trap.compileId);
        // Without a start record neither the trap row nor its REPACK rows are written; the message
        // goes to standard output, not to the log writer.
        if (compRecord == null) {
            System.out.println("NO COMPILATION RECORD FOR " + trap);
            return;
        }
        emitValues(
                trap.time,
                compRecord,
                trap.id.intValue(),
                trapReason,
                trapReasonDetails,
                trap.action,
                Optional.ofNullable(trap.address).map(MemoryAddress::longValue).orElse(0L),
                trap.thread.longValue()
        );
        // The method is split into class and short name to match the klass and method columns of
        // the REPACK header.
        for (UncommonTrap.Repack repack : trap.repacks) {
            writer.writeLine(trap.time, REPACK_TAG, trap.compileId.intValue(), trap.id.intValue(), NameUtils.classOf(repack.method), NameUtils.shortNameOf(repack.method), repack.bci.intValue(), repack.opcode);
        }

    }
}
