/*
 * Writes each CompileInstalled as a COMPILE_INSTALL line: the shared compile columns plus the
 * install address, blob size, stash hit and three timings in milliseconds.
 */
package com.lanmeno.tools.compile2xlog.impl;

import com.lanmeno.jvm.MemoryAddress;
import com.lanmeno.jvm.compile.CompileInstalled;

import java.time.Duration;
import java.util.Optional;

public class CompileInstalledTransformer extends CompileRelatedTransformer {
    private static final String TAG = "COMPILE_INSTALL";

    public CompileInstalledTransformer(LogWriter writer) {
        // These names must stay in the same order as the extra values passed in process, since the
        // header and the rows are matched by position.
        super(writer, TAG,
                "address",
                "blobSize",
                "hitStash",
                "waitTimeMs",
                "cpuCompileTimeMs",
                "wallclockCompileTimeMs"
                );
    }

    public void process(CompileInstalled installation) {
        // A missing address or duration is written as 0 rather than N/A; Duration.toMillis
        // truncates, so 1.9 ms becomes 1.
        emitValues(installation.time, installation,
                Optional.ofNullable(installation.address).map(MemoryAddress::longValue).orElse(0L),
                installation.size,
                installation.hitStash,
                Optional.ofNullable(installation.waitTime).map(Duration::toMillis).orElse(0L),
                Optional.ofNullable(installation.cpuCompileTime).map(Duration::toMillis).orElse(0L),
                Optional.ofNullable(installation.wallclockCompileTime).map(Duration::toMillis).orElse(0L)
        );
    }
}
