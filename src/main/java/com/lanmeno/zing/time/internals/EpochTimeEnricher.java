/*
 * Supplies an epoch time for each VM time, but only while no explicit EpochTime has been captured
 * and once a VmStart has been. VM time zero is mapped to the VM start's epoch time.
 */
package com.lanmeno.zing.time.internals;

import com.lanmeno.gulp.Enricher;
import com.lanmeno.gulp.Gulp;
import com.lanmeno.jvm.logcompilation.VmStart;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.jvm.time.TimeTranslator;
import com.lanmeno.jvm.time.VmTime;

public class EpochTimeEnricher implements Enricher<VmTime, EpochTime> {
    @Gulp.Capture
    VmStart vmStart;

    @Gulp.Capture
    EpochTime epochTime;

    TimeTranslator timeTranslator;

    @Override
    public EpochTime enrichment(VmTime vmTime) {
        if (epochTime != null) {
            return null;
        }

        if (vmStart == null) {
            return null;
        }

        if (timeTranslator == null) {
            // Built once from the first VmStart seen and reused for every later call.
            timeTranslator = new TimeTranslator(VmTime.ZERO, vmStart.epochTime);
        }

        return timeTranslator.toEpochTime(vmTime);
    }
}
