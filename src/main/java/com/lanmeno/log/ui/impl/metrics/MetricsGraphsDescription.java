/*
 * Implements the GraphsDescription annotation interface as a plain object. This gives a Metrics
 * record class found at runtime the same kind of description that the PGC classes declare
 * statically with the annotation. It holds a title and a record class, and graphs() returns one
 * graph built by GraphDescriptionImpl. That graph has one GraphSeriesImpl for each field declared
 * by the class. Both inner classes are non-static and read the outer title and klass directly.
 * Model and category are both fixed to "Metrics", and there are no distinct graphs.
 */
package com.lanmeno.log.ui.impl.metrics;

import com.lanmeno.log.gui.graphs.annotations.DistinctGraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.spi.ColorsProvider;
import com.lanmeno.log.gui.graphs.spi.GraphDescriptionFilter;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.gui.graphs.spi.SeriesComparator;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.spi.LogRecordLabelConverter;
import com.lanmeno.log.parser.api.Aggregation;
import com.lanmeno.log.parser.impl.metrics.Metrics_Parser;
import com.lanmeno.log.parser.spi.annotations.LogLineField;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Dynamic graph description for Metrics log model.
 */
final class MetricsGraphsDescription implements GraphsDescription {
    private final String title;
    private final Class<? extends Metrics_Parser.Metrics_Record> klass;

    public MetricsGraphsDescription(String title, Class<? extends Metrics_Parser.Metrics_Record> klass) {
        this.title = title;
        this.klass = klass;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return GraphsDescription.class;
    }

    @Override
    public String model() {
        return "Metrics";
    }

    @Override
    public String category() {
        return "Metrics";
    }

    /**
     * Each call builds a new GraphDescriptionImpl, so the reflective scan of klass runs again
     * every time graphs() is invoked.
     */
    @Override
    public GraphDescription[] graphs() {
        return new GraphDescription[] {
                new GraphDescriptionImpl(),
        };
    }

    @Override
    public DistinctGraphDescription[] distinct_graphs() {
        return new DistinctGraphDescription[0];
    }

    @Override
    public int position() {
        return 0;
    }

    private final class GraphDescriptionImpl implements GraphDescription {

        private final GraphSeries[] series;
        private final LogUnits units;
        private final String ylabel;

        public GraphDescriptionImpl() {
            Set<LogUnits> fieldUnits = new HashSet<>();
            // getDeclaredFields returns only the fields that klass itself declares, including
            // private and static ones, and none that it inherits. The reflection API promises no
            // order, so the order of the series follows whatever the runtime returns.
            series = Arrays.stream(klass.getDeclaredFields())
                    .map(f -> {
                        String field = f.getName();
                        // getAnnotation returns null for an unannotated field. Wrapping it in
                        // Optional lets the label and the unit each fall back separately: the
                        // label uses the annotation's name when present, while field() always
                        // keeps the Java field name.
                        Optional<LogLineField> annotation = Optional.ofNullable(f.getAnnotation(LogLineField.class));
                        String name = annotation.map(LogLineField::name).orElse(field);
                        // Each unannotated field adds UNSPECIFIED to the set, which feeds the unit
                        // choice below.
                        fieldUnits.add(annotation.map(LogLineField::defaultUnits).orElse(LogUnits.UNSPECIFIED));
                        return new GraphSeriesImpl(name, field);
                    })
                    .collect(Collectors.toList())
                    .toArray(new GraphSeries[0]);

            // A unit is kept only if every field shares it; otherwise the result is UNSPECIFIED.
            // Two MILLISECONDS fields give MILLISECONDS. One MILLISECONDS field plus one
            // unannotated field give the set {MILLISECONDS, UNSPECIFIED}, whose size is two, so
            // the result is UNSPECIFIED. A class with no declared fields leaves the set empty,
            // which also gives UNSPECIFIED.
            units = fieldUnits.size() == 1 ? fieldUnits.iterator().next() : LogUnits.UNSPECIFIED;
            // The y-axis label is the chosen unit's abbreviation, falling back to "Value" when
            // that abbreviation is empty.
            ylabel = units.getAbbreviation().isEmpty() ? "Value" : units.getAbbreviation();
        }

        @Override
        public Class<? extends Annotation> annotationType() {
            return GraphDescription.class;
        }

        @Override
        public String title() {
            return title;
        }

        @Override
        public int position() {
            return 0;
        }

        @Override
        public GraphSeries[] series() {
            return series;
        }

        @Override
        public LogUnits units() {
            return units;
        }

        @Override
        public String xlabel() {
            return "Elapsed Time";
        }

        @Override
        public String ylabel() {
            return ylabel;
        }

        @Override
        public Class<? extends SeriesComparator> series_comparator() {
            return SeriesComparator.Default.class;
        }

        @Override
        public Class<? extends LogRecordLabelConverter> label_converter() {
            return DefaultLabelConverter.class;
        }

        @Override
        public Class<? extends GraphDescriptionFilter> filter() {
            return DefaultGraphDescriptionFilter.class;
        }
    }

    /**
     * Series for one declared field of klass: it carries the label and the field name and reports
     * klass as its source. Color and filter attributes come back as empty strings and aggregation
     * as UNSPECIFIED, whereas the PGC annotations set explicit colors and, for PGCU, filter pairs.
     */
    private final class GraphSeriesImpl implements GraphSeries {
        private final String name;
        private final String field;

        GraphSeriesImpl(String name, String field) {
            this.name = name;
            this.field = field;
        }

        @Override
        public Class<? extends Annotation> annotationType() {
            return null;
        }

        @Override
        public Class<? extends LogRecord> source() {
            return klass;
        }

        @Override
        public String label() {
            return name;
        }

        @Override
        public String field() {
            return field;
        }

        @Override
        public String color() {
            return "";
        }

        @Override
        public String filter() {
            return "";
        }

        @Override
        public String default_state() {
            return "";
        }

        @Override
        public String filter_field() {
            return "";
        }

        @Override
        public String filter_value() {
            return "";
        }

        @Override
        public String distinct_field() {
            return "";
        }

        @Override
        public Aggregation aggregation() {
            return Aggregation.UNSPECIFIED;
        }

        @Override
        public Class<? extends ColorsProvider> colors_provider() {
            return ColorsProvider.Default.class;
        }
    }
}
