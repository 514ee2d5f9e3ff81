package com.lanmeno.gulp.sources;

import com.lanmeno.gulp.foundations.GulpLogBase;
import com.lanmeno.gulp.nexus.Nexus;

import java.util.Collections;
import java.util.List;

/**
 * A log whose only core items are those of one {@link Source}.
 *
 * @param <L> the log's own type
 * @param <T> the source's item type
 */
public abstract class SourceBasedGulpLog<L extends SourceBasedGulpLog<L, T>, T> extends GulpLogBase<L> {
    private final Source<T> source;

    protected SourceBasedGulpLog(Source<T> source, PipelineConfiguration normalizers) {
        super(normalizers);
        this.source = source;
    }

    protected final PipelineConfiguration normalizers() {
        return configuration;
    }

    protected final Source<T> source() {
        return source;
    }

    /**
     * The same pipeline over another source.
     */
    protected abstract L createOffspring(Source<T> source);

    @Override
    protected final List<Class<?>> coreTypes() {
        return Collections.singletonList(source.type());
    }

    @Override
    protected final void run(Nexus nexus) throws Exception {
        source.forEach(nexus.getEmitter(source.type()));
    }
}
