/*
 * Builds graph definitions for a log model from the "graphs" array of that model's custom JSON,
 * which is fetched from C4_CustomLineParsersSupport by model ID. getGraphsDefinition reads the
 * JSON, and createGraphDescriptions turns each array entry into a GraphsDescriptionImpl holding
 * one GraphDescriptionImpl per chart. Each chart's series entries become GraphSeriesImpl objects
 * bound to a LogRecord class. The descriptions are passed to the base class's createDefinitions
 * and flattened into one list. A series whose class cannot be resolved is logged and dropped,
 * while any other error in a graph group is logged and drops that whole group.
 */
package com.lanmeno.log.ui.impl.c4.custom;

import com.lanmeno.log.gui.graphs.annotations.DistinctGraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.ColorsProvider;
import com.lanmeno.log.gui.graphs.spi.GraphDescriptionFilter;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.gui.graphs.spi.SeriesComparator;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.spi.LogRecordLabelConverter;
import com.lanmeno.log.parser.api.Aggregation;
import com.lanmeno.log.parser.impl.c4.custom.C4_CustomLineParsersSupport;
import com.lanmeno.log.parser.utils.TextUtils;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import mjson.Json;

public final class C4_CustomGraphsDefinitionProvider extends GraphsDefinitionProvider {

    /**
     * Returns an empty set when the "graphs" node is missing or is not a JSON array; otherwise it
     * maps each element to a description and drops the null results of failed groups. The result
     * is a set, so groups come out in no fixed order.
     */
    private static Set<GraphsDescription> createGraphDescriptions(final String modelID, final Json graphs) {
        if (graphs == null || !graphs.isArray()) {
            return Collections.emptySet();
        }
        return graphs.asJsonList().stream().
                map(json-> createGraphDescription(modelID, json)).
                filter(Objects::nonNull).
                collect(Collectors.toSet());
    }

    /**
     * Each entry is expected to have a "category" string and a "charts" array, and each chart to
     * have "name", "data_units", "data_label" and a "series" array. A missing "charts" or "series"
     * node gives null from the map lookup, and the resulting exception is caught below, so the
     * whole group is lost.
     */
    private static GraphsDescription createGraphDescription(final String modelID, final Json graphsData) {
        try {
            final String category = (String) graphsData.asMap().get("category");
            final List<GraphDescription> gds = new ArrayList<>();
            final Json chartsNode = graphsData.asJsonMap().get("charts");
            chartsNode.asJsonList().forEach(chartData -> {
                final Map<String, Object> chartsMap = chartData.asMap();
                final String name = (String) chartsMap.get("name");
                final LogUnits units = LogUnits.safeValueOf(chartsMap.get("data_units"));
                final String data_label = (String) chartsMap.get("data_label");
                final Json seriesNode = chartData.asJsonMap().get("series");
                // A series whose record class cannot be resolved becomes null in
                // GraphSeriesImpl.create and is filtered out, so the chart is kept with the
                // remaining series; if every series fails, the chart still appears with an empty
                // series array.
                List<GraphSeries> series = seriesNode.asJsonList().stream().
                        map(json -> json.asMap()).
                        map(seriesData -> GraphSeriesImpl.create(seriesData)).
                        filter(s -> s != null).
                        collect(Collectors.toList());
                // The chart's data_label becomes the y-axis label and its name the title;
                // Integer.MAX_VALUE is passed as the position for every chart.
                gds.add(new GraphDescriptionImpl(data_label, Integer.MAX_VALUE, name, units, series));
            });
            // JSON-defined groups never carry distinct graphs, so an empty array is supplied.
            return new GraphsDescriptionImpl(modelID, category, Integer.MAX_VALUE, gds.toArray(new GraphDescription[0]), new DistinctGraphDescription[0]);
        } catch (Throwable ex) {
            Logger.getLogger(C4_CustomGraphsDefinitionProvider.class.getName()).log(Level.SEVERE, "Failed to generate custom graphs.", ex);
            return null;
        }
    }

    /**
     * Returns an empty list when the model has no custom JSON. When the JSON has no "graphs" key,
     * the lookup yields null, which createGraphDescriptions turns into an empty set, so the list
     * is empty as well.
     */
    @Override
    public Collection<? extends GraphDefinition> getGraphsDefinition(final LogModel logModel) {
        final String modelID = logModel.getModelID();
        final Json customJson = C4_CustomLineParsersSupport.getCustomJson(modelID);
        if (customJson == null) {
            return Collections.emptyList();
        }
        return createGraphDescriptions(modelID, customJson.asJsonMap().get("graphs"))
                .stream()
                .map(d->createDefinitions(logModel, d))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Implements the GraphDescription annotation interface as a plain object filled from one JSON
     * chart. The x label is fixed to "Elapsed Time", and the converter, comparator and filter are
     * the interface's default classes. annotationType returns null, since no annotation instance
     * stands behind the object.
     */
    private static class GraphDescriptionImpl implements GraphDescription {

        private final String xlabel = "Elapsed Time";
        private final String ylabel;
        private final int position;
        private final String title;
        private final GraphSeries[] graphSeries;
        private final LogUnits units;

        public GraphDescriptionImpl(String ylabel, int position, String title, LogUnits units, List<GraphSeries> graphSeries) {
            // A missing data_label is stored as an empty string rather than null.
            this.ylabel = ylabel == null ? "" : ylabel;
            this.position = position;
            this.title = title;
            // The series list is copied into an array here, so later changes to the list passed in
            // do not reach this description.
            this.graphSeries = graphSeries.toArray(new GraphSeries[0]);
            this.units = units;
        }

        @Override
        public int position() {
            return position;
        }

        @Override
        public String title() {
            return title;
        }

        @Override
        public GraphSeries[] series() {
            return graphSeries;
        }

        @Override
        public String xlabel() {
            return xlabel;
        }

        @Override
        public String ylabel() {
            return ylabel;
        }

        @Override
        public Class<? extends LogRecordLabelConverter> label_converter() {
            return GraphDescription.DefaultLabelConverter.class;
        }

        @Override
        public Class<? extends SeriesComparator> series_comparator() {
            return SeriesComparator.Default.class;
        }

        @Override
        public Class<? extends GraphDescriptionFilter> filter() {
            return GraphDescription.DefaultGraphDescriptionFilter.class;
        }

        @Override
        public Class<? extends Annotation> annotationType() {
            return null;
        }

        @Override
        public LogUnits units() {
            return units;
        }

    }

    /**
     * Holds one JSON series entry as a GraphSeries. Optional keys default to empty strings, while
     * label, color and field stay null when absent.
     */
    private static class GraphSeriesImpl implements GraphSeries {

        private final String filter;
        private final String label;
        private final String color;
        private final String field;
        private final String filter_field;
        private final String filter_value;
        private final String default_state;
        private final String distinct_field;
        private final Class<? extends LogRecord> source;
        private final Aggregation aggregation;

        private GraphSeriesImpl(final Map<String, Object> seriesData) throws ClassNotFoundException {
            label = (String) seriesData.get("label");
            color = (String) seriesData.get("color");
            field = (String) seriesData.get("field");
            filter = seriesData.containsKey("filter") ? (String) seriesData.get("filter") : "";
            filter_field = seriesData.containsKey("filter_field") ? (String) seriesData.get("filter_field") : "";
            filter_value = seriesData.containsKey("filter_value") ? (String) seriesData.get("filter_value") : "";
            default_state = seriesData.containsKey("default_state") ? (String) seriesData.get("default_state") : "";
            distinct_field = seriesData.containsKey("distinct_field") ? (String) seriesData.get("distinct_field") : "";
            aggregation = Aggregation.safeValueOf(seriesData.get("aggregation"));
            // The JSON "class" value is made into an identifier with the "c_" prefix helper and
            // then resolved in two steps. Custom-defined classes are tried first; if that lookup
            // throws or returns null, the same name is tried in package
            // com.lanmeno.log.parser.impl.c4.records. ClassNotFoundException is thrown only when
            // both steps fail.
            String source_class = TextUtils.toValidJavaIdentifier("c_", (String) seriesData.get("class"));
            Class<? extends LogRecord> c = null;
            try {
                c = C4_CustomLineParsersSupport.getClass(source_class);
            } catch (ClassNotFoundException ex) {
            }
            if (c == null) {
                try {
                    c = (Class<? extends LogRecord>) Class.forName("com.lanmeno.log.parser.impl.c4.records." + source_class);
                } catch (ClassNotFoundException ex) {
                }
            }
            if (c == null) {
                throw new ClassNotFoundException(source_class);
            }
            source = c;
        }

        /**
         * Returns null after logging when the record class cannot be found. Other exceptions, such
         * as a bad cast of a non-string value, propagate to createGraphDescription and discard the
         * whole group.
         */
        private static GraphSeriesImpl create(final Map<String, Object> seriesData) {
            try {
                return new GraphSeriesImpl(seriesData);
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(C4_CustomGraphsDefinitionProvider.class.getName()).log(Level.SEVERE, null, ex);
            }
            return null;
        }

        @Override
        public String label() {
            return label;
        }

        @Override
        public String color() {
            return color;
        }

        @Override
        public Class<? extends LogRecord> source() {
            return source;
        }

        @Override
        public String field() {
            return field;
        }

        @Override
        public String filter() {
            return filter;
        }

        @Override
        public String filter_field() {
            return filter_field;
        }

        @Override
        public String filter_value() {
            return filter_value;
        }

        @Override
        public Aggregation aggregation() {
            return aggregation;
        }

        @Override
        public Class<? extends Annotation> annotationType() {
            return null;
        }

        @Override
        public String distinct_field() {
            return distinct_field;
        }

        @Override
        public String default_state() {
            return default_state;
        }

        @Override
        public Class<? extends ColorsProvider> colors_provider() {
            // Every JSON-defined series uses the default colors provider.
            return ColorsProvider.Default.class;
        }

    }

    /**
     * Holds one JSON graph group as a GraphsDescription. The arrays are stored as given, without
     * copying, and model() reports the model ID the group was built for.
     */
    private static class GraphsDescriptionImpl implements GraphsDescription {

        private final String modelID;
        private final GraphDescription[] graphs;
        private final String category;
        private final int position;
        private final DistinctGraphDescription[] distinct_graphs;

        public GraphsDescriptionImpl(String modelID, String category, int position, GraphDescription[] graphs, DistinctGraphDescription[] distinct_graphs) {
            this.modelID = modelID;
            this.category = category;
            this.position = position;
            this.graphs = graphs;
            this.distinct_graphs = distinct_graphs;
        }

        @Override
        public GraphDescription[] graphs() {
            return graphs;
        }

        @Override
        public String category() {
            return category;
        }

        @Override
        public int position() {
            return position;
        }

        @Override
        public Class<? extends Annotation> annotationType() {
            return null;
        }

        @Override
        public DistinctGraphDescription[] distinct_graphs() {
            return distinct_graphs;
        }

        @Override
        public String model() {
            return modelID;
        }

    }

}
