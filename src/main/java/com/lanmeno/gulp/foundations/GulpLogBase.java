package com.lanmeno.gulp.foundations;

import com.lanmeno.gulp.GulpLog;
import com.lanmeno.gulp.LogProcessor;
import com.lanmeno.gulp.Normalizer;
import com.lanmeno.gulp.nexus.Nexus;
import com.lanmeno.gulp.sources.PipelineConfiguration;

import java.util.List;
import java.util.Optional;

/**
 * A log that feeds its core items into a new pipeline on each pass. The pipeline adds the items
 * that the line matchers, normalizers and enrichers make from them, and hands everything to the
 * processor in log order.
 *
 * @param <L> the log's own type
 */
public abstract class GulpLogBase<L extends GulpLogBase<L>> implements GulpLog<L> {
    protected final PipelineConfiguration configuration;

    protected GulpLogBase() {
        this(new PipelineConfiguration());
    }

    protected GulpLogBase(PipelineConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * The types that {@link #run} fires.
     */
    protected abstract List<Class<?>> coreTypes();

    /**
     * Fires the core items, in log order, through the emitters of the nexus.
     */
    protected abstract void run(Nexus nexus) throws Exception;

    /**
     * The same log with another pipeline configuration.
     */
    protected abstract L createOffspring(PipelineConfiguration configuration);

    @Override
    public final <T> Selection<T> select(Class<T> type) {
        return () -> {
            final Object[] found = new Object[1];
            pass(new LogProcessor.Builder().optional(type, item -> {
                found[0] = item;
                throw Hub.STOP;
            }).make());
            return Optional.ofNullable(type.cast(found[0]));
        };
    }

    @Override
    public final void process(LogProcessor.Provider processor) {
        pass(processor.get());
    }

    @Override
    public final <T> L normalize(Class<T> type, Normalizer<T> normalizer) {
        return createOffspring(configuration.add(type, normalizer));
    }

    private void pass(LogProcessor processor) {
        try {
            run(new Hub(configuration, coreTypes(), processor));
        } catch (Hub.Stop stop) {
            // the processor has what it wanted
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
