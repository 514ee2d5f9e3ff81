/*
 * Wires one LogWriter and eight transformers together and feeds every event of a GulpLog to the
 * transformer for its type. Each transformer writes its header when built, so the creation order
 * below fixes the order of header lines in the output. The UncommonTrapTransformer gets the
 * CompileStartedTransformer as its lookup, so a trap can only be written after its compilation's
 * start event has been processed. All output goes through the single shared LogWriter.
 */
package com.lanmeno.tools.compile2xlog.impl;

import com.lanmeno.gulp.GenericProcessor;
import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.GulpLog;
import com.lanmeno.jvm.compile.CompileEnqueued;
import com.lanmeno.jvm.compile.CompileEvicted;
import com.lanmeno.jvm.compile.CompileInstalled;
import com.lanmeno.jvm.compile.CompileMadeNotEntrant;
import com.lanmeno.jvm.compile.CompileReplaced;
import com.lanmeno.jvm.compile.CompileReplacing;
import com.lanmeno.jvm.compile.CompileStarted;
import com.lanmeno.jvm.deopts.UncommonTrap;

import java.io.PrintWriter;

public final class LogTransformer {
    public void process(GulpLog log, LogDecorator outputDecorator, PrintWriter writer) {
        // One LogWriter is shared, so every header and row lands in the same PrintWriter in call
        // order.
        final LogWriter logWriter = new LogWriter(writer, outputDecorator);
        final CompileEnqueuedTransformer compileEnqueuedTransformer = new CompileEnqueuedTransformer(logWriter);
        final CompileReplacingTransformer compileReplacingTransformer = new CompileReplacingTransformer(logWriter);
        final CompileReplacedTransformer compileReplacedTransformer = new CompileReplacedTransformer(logWriter);
        final CompileEvictedTransformer compileEvictedTransformer = new CompileEvictedTransformer(logWriter);
        // Must be created before the trap transformer, which takes it as its compile-id lookup.
        final CompileStartedTransformer compileStartedTransformer = new CompileStartedTransformer(logWriter);
        final CompileInstalledTransformer compileInstalledTransformer = new CompileInstalledTransformer(logWriter);
        final CompileMadeNotEntrantTransformer compileMadeNotEntrantTransformer = new CompileMadeNotEntrantTransformer(logWriter);
        // Writes two headers, UNCOMMON_TRAP and then REPACK, after the seven above.
        final UncommonTrapTransformer uncommonTrapTransformer = new UncommonTrapTransformer(logWriter, compileStartedTransformer);

        // Each handler only forwards to its transformer; the first four carry optional = true and
        // the last four do not, and what that changes is decided by GulpLog.process.
        log.process(new GenericProcessor() {
            @Gulp.Process(optional = true)
            public void process(CompileEnqueued compileEnqueued) {
                compileEnqueuedTransformer.process(compileEnqueued);
            }

            @Gulp.Process(optional = true)
            public void process(CompileReplacing compileReplacing) {
                compileReplacingTransformer.process(compileReplacing);
            }

            @Gulp.Process(optional = true)
            public void process(CompileReplaced compileReplaced) {
                compileReplacedTransformer.process(compileReplaced);
            }

            @Gulp.Process(optional = true)
            public void process(CompileEvicted compileEvicted) {
                compileEvictedTransformer.process(compileEvicted);
            }

            @Gulp.Process
            public void process(CompileStarted compile) {
                compileStartedTransformer.process(compile);
            }

            @Gulp.Process
            public void process(CompileInstalled installation) {
                compileInstalledTransformer.process(installation);
            }

            @Gulp.Process
            public void process(CompileMadeNotEntrant madeNotEntrant) {
                compileMadeNotEntrantTransformer.process(madeNotEntrant);
            }

            // A trap whose CompileStarted was not processed before it finds no record and is
            // dropped with a console message.
            @Gulp.Process
            public void process(UncommonTrap trap) {
                uncommonTrapTransformer.process(trap);
            }
        });
    }
}
