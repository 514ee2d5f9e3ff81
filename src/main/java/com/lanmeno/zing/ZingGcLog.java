/*
 * Log view over Zing GC log text, which normalizes epoch and VM-relative timestamps on each Line
 * and derives EpochTime from VmTime. The base class handles parsing and selection, and the two
 * offspring factories rebuild the log with a new source or a new pipeline.
 */
package com.lanmeno.zing;

import com.lanmeno.gulp.sources.PipelineConfiguration;
import com.lanmeno.gulp.sources.Source;
import com.lanmeno.gulp.sources.SourceBasedGulpLog;
import com.lanmeno.gulp.text.Line;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.jvm.time.VmTime;
import com.lanmeno.zing.time.internals.EpochLineNormalizer;
import com.lanmeno.zing.time.internals.EpochTimeEnricher;
import com.lanmeno.zing.time.internals.ZingVmTimeLineNormalizer;

public final class ZingGcLog extends SourceBasedGulpLog<ZingGcLog,Line> {
    public ZingGcLog(Source<Line> lineSource) {
        super(lineSource, createBasePipeline());
    }

    /**
     * The console pipeline without its XML line normalizer: two time normalizers on Line in this
     * order, then the VmTime-to-EpochTime enricher.
     */
    private static PipelineConfiguration createBasePipeline() {
        return new PipelineConfiguration()
                .add(Line.class, new EpochLineNormalizer())
                .add(Line.class, new ZingVmTimeLineNormalizer())
                .append(VmTime.class, EpochTime.class, new EpochTimeEnricher())
                ;
    }

    private ZingGcLog(Source<Line> lineSource, PipelineConfiguration normalizers) {
        super(lineSource, normalizers);
    }

    /**
     * Derived logs inherit this log's normalizers, so a new source is still parsed the GC way.
     */
    @Override
    protected final ZingGcLog createOffspring(Source<Line> source) {
        return new ZingGcLog(source, normalizers());
    }

    /**
     * Keeps the same line source while applying a changed pipeline.
     */
    @Override
    protected final ZingGcLog createOffspring(PipelineConfiguration normalizers) {
        return new ZingGcLog(source(), normalizers);
    }
}
