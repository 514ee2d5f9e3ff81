package com.lanmeno.gulp;

import java.util.Optional;

/**
 * A log read as a stream of typed items. Each call of {@link #process} or
 * {@link Selection#first()} is a new pass over the log.
 *
 * @param <L> the log's own type, which {@link #normalize} returns
 */
public interface GulpLog<L extends GulpLog<L>> {
    /**
     * Items of the given type.
     */
    <T> Selection<T> select(Class<T> type);

    /**
     * Reads the whole log and hands its items to the processor in log order.
     */
    void process(LogProcessor.Provider processor);

    /**
     * A new log on the same source whose items of the given type also pass through the
     * normalizer; this log is unchanged.
     */
    <T> L normalize(Class<T> type, Normalizer<T> normalizer);

    /**
     * The items of one type in a log.
     */
    interface Selection<T> {
        /**
         * The first such item; the pass stops there.
         */
        Optional<T> first();
    }
}
