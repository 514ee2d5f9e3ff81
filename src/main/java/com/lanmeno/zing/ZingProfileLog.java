/*
 * Log view over Zing profile log text, whose base pipeline holds a single Line normalizer for
 * profile timestamps. Derived logs come from the two offspring factories, which keep the current
 * pipeline or the current source.
 */
package com.lanmeno.zing;

import com.lanmeno.gulp.sources.PipelineConfiguration;
import com.lanmeno.gulp.sources.Source;
import com.lanmeno.gulp.sources.SourceBasedGulpLog;
import com.lanmeno.gulp.text.Line;
import com.lanmeno.zing.profilelog.internals.ProfileTimestampLineNormalizer;

public final class ZingProfileLog extends SourceBasedGulpLog<ZingProfileLog,Line> {
    public ZingProfileLog(Source<Line> lineSource) {
        super(lineSource, createBaseProfileNormalizers());
    }

    /**
     * This is the only normalizer in the base profile pipeline; more can be added through the base
     * class, which produces an offspring.
     */
    private static PipelineConfiguration createBaseProfileNormalizers() {
        return new PipelineConfiguration()
                .add(Line.class, new ProfileTimestampLineNormalizer())
                ;
    }

    private ZingProfileLog(Source<Line> lineSource, PipelineConfiguration normalizers) {
        super(lineSource, normalizers);
    }

    @Override
    protected final ZingProfileLog createOffspring(Source<Line> source) {
        // Keeps this log's normalizers while pointing at a new source.
        return new ZingProfileLog(source, normalizers());
    }

    @Override
    protected final ZingProfileLog createOffspring(PipelineConfiguration normalizers) {
        return new ZingProfileLog(source(), normalizers);
    }
}
