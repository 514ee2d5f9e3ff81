/*
 * Base for aggregators: each instance fixes one Aggregation at construction, and subclasses reduce
 * a LogRecord to a Double through the supplied converter.
 */
package com.lanmeno.log.model.spi;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.parser.api.Aggregation;

public abstract class LogDataAggregator {
    private final Aggregation aggregation;

    protected LogDataAggregator(Aggregation aggregation) {
        this.aggregation = aggregation;
    }

    public final Aggregation getAggregation() {
        return aggregation;
    }

    public abstract Double aggregate(LogRecord value, LogDataConverter converter);
}
