/*
 * Log view over Zing console text, whose pipeline normalizes every Line for epoch timestamps,
 * VM-relative timestamps and XML content. It then adds an enricher that derives EpochTime values
 * from VmTime ones. The base class drives parsing; this class only supplies the pipeline and
 * rebuilds itself when the source or the pipeline changes.
 */
package com.lanmeno.zing;

import com.lanmeno.gulp.Normalizer;
import com.lanmeno.gulp.sources.PipelineConfiguration;
import com.lanmeno.gulp.sources.Source;
import com.lanmeno.gulp.sources.SourceBasedGulpLog;
import com.lanmeno.gulp.text.Line;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.jvm.time.VmTime;
import com.lanmeno.zing.internals.XmlLineNormalizer;
import com.lanmeno.zing.time.internals.EpochLineNormalizer;
import com.lanmeno.zing.time.internals.EpochTimeEnricher;
import com.lanmeno.zing.time.internals.ZingVmTimeLineNormalizer;

public final class ZingConsoleLog extends SourceBasedGulpLog<ZingConsoleLog,Line> {
    public ZingConsoleLog(Source<Line> lineSource) {
        super(lineSource, createBasePipeline());
    }

    /**
     * The three Line normalizers are registered in this order, and the VmTime-to-EpochTime
     * enricher is appended last, so it is configured after the line-level time normalizers.
     */
    private static PipelineConfiguration createBasePipeline() {
        return new PipelineConfiguration()
                .add(Line.class, new EpochLineNormalizer())
                .add(Line.class, new ZingVmTimeLineNormalizer())
                .add(Line.class, new XmlLineNormalizer())
                .append(VmTime.class, EpochTime.class, new EpochTimeEnricher())
                ;
    }

    /**
     * Used only by the offspring factories, so that a derived log can carry a pipeline other than
     * the base one.
     */
    private ZingConsoleLog(Source<Line> lineSource, PipelineConfiguration normalizers) {
        super(lineSource, normalizers);
    }

    /**
     * Shorthand that fixes the target type to Line, since every normalizer of this log works on
     * raw lines.
     */
    public final ZingConsoleLog normalize(Normalizer<Line> normalizer) {
        return normalize(Line.class, normalizer);
    }

    /**
     * Keeps the current normalizers and swaps in a new source, so a filtered or derived log keeps
     * the same parsing behaviour.
     */
    @Override
    protected final ZingConsoleLog createOffspring(Source<Line> source) {
        return new ZingConsoleLog(source, normalizers());
    }

    /**
     * Keeps the current source and swaps in a new pipeline, which is how normalizers added later
     * reach a new log instance.
     */
    @Override
    protected final ZingConsoleLog createOffspring(PipelineConfiguration normalizers) {
        return new ZingConsoleLog(source(), normalizers);
    }
}
