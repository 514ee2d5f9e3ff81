package com.lanmeno.gulp.sources;

import com.lanmeno.gulp.Enricher;
import com.lanmeno.gulp.Normalizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The normalizers and enrichers a log adds to its pipeline. Adding one gives a new
 * configuration, so a log built on this one is not changed; the component instances are shared.
 */
public final class PipelineConfiguration {
    private final List<Step> steps;

    public PipelineConfiguration() {
        this(Collections.emptyList());
    }

    private PipelineConfiguration(List<Step> steps) {
        this.steps = steps;
    }

    public <T> PipelineConfiguration add(Class<T> type, Normalizer<? super T> normalizer) {
        return with(new Step(type, type, normalizer));
    }

    public <S, T> PipelineConfiguration append(Class<S> from, Class<T> to, Enricher<? super S, ? extends T> enricher) {
        return with(new Step(from, to, enricher));
    }

    private PipelineConfiguration with(Step step) {
        final List<Step> copy = new ArrayList<>(steps);
        copy.add(step);
        return new PipelineConfiguration(Collections.unmodifiableList(copy));
    }

    /**
     * The steps in the order they were added.
     */
    public List<Step> steps() {
        return steps;
    }

    /**
     * A {@link Normalizer} of {@code from} items (then {@code to} is the same type) or an
     * {@link Enricher} from {@code from} to {@code to} items.
     */
    public static final class Step {
        public final Class<?> from;
        public final Class<?> to;
        public final Object component;

        Step(Class<?> from, Class<?> to, Object component) {
            this.from = from;
            this.to = to;
            this.component = component;
        }
    }
}
