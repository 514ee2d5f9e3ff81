/*
 * Builds graph definitions at runtime for a Metrics log model. Every key of the model's records
 * map that is Metrics_Record or a subclass of it gets its own MetricsGraphsDescription, and all of
 * those descriptions share one title taken from the log name. The inherited createDefinitions
 * expands each description, and the results are flattened into one list. A model with no Metrics
 * record classes yields an empty list.
 */
package com.lanmeno.log.ui.impl.metrics;

import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.parser.impl.metrics.Metrics_Parser;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Creates graphs dynamically for the Metrics log model.
 */
public final class MetricsGraphsDefinitionProvider extends GraphsDefinitionProvider {
    private static final String prefix = ".metric";

    @Override
    public Collection<? extends GraphDefinition> getGraphsDefinition(LogModel logModel) {
        return logModel.getRecordsMap().keySet()
                .stream()
                .filter(Metrics_Parser.Metrics_Record.class::isAssignableFrom)
                .map(k -> new MetricsGraphsDescription(getTitle(logModel), k.asSubclass(Metrics_Parser.Metrics_Record.class)))
                .map(gd -> createDefinitions(logModel, gd))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    private String getTitle(LogModel logModel) {
        String logName = logModel.getLogName();
        // Strips a trailing ".metric" from the log name. For example, "cpu.metric" becomes "cpu",
        // while "cpu.metrics" does not end with the suffix and is returned unchanged.
        return logName.endsWith(prefix) ? logName.substring(0, logName.length() - prefix.length()) : logName;
    }

}
