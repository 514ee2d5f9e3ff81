/*
 * Represents one plotted point of a graph as a selectable log record element. The record is
 * fetched from the GraphDefinition by series and item index under the log model's time adjustment.
 * Each element registers a selection controller for its graph, which drives next/previous
 * navigation. The element also renders the info panel: the record's log line as HTML, with the
 * charted field, or the fields it is derived from, in bold and marked for aggregation or
 * derivation. Per-field tooltips come from the same panel content. The Field for a series is
 * obtained through a single-assignment accessor.
 */
package com.lanmeno.log.gui.utils.jfreechart;

import com.lanmeno.log.gui.graphs.api.DataSeries;
import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.DisplayTimeModel;
import com.lanmeno.log.gui.model.LogRecordElement;
import com.lanmeno.log.gui.model.spi.InfoPanelContentProvider;
import com.lanmeno.log.gui.support.RecordFieldTooltipSupport;
import com.lanmeno.log.model.api.FieldDescription;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.model.spi.LogDataConverter;
import com.lanmeno.log.model.spi.LogRecordFieldsProvider;
import com.lanmeno.log.parser.api.Aggregation;
import com.lanmeno.log.parser.support.TimeAdjustmentSupport;

import java.lang.reflect.Field;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class JFreeChartRecordElement extends LogRecordElement {

    /**
     * Number of items in the series; the selection controller uses it to bound the item index.
     */
    public final int totalItems;
    public final int itemIndex;
    public final int seriesIndex;
    public final GraphDefinition graphDefinition;

    /**
     * Only called through create, so the record lookup passed to super runs inside
     * TimeAdjustmentSupport.withLogModel.
     */
    private JFreeChartRecordElement(GraphDefinition graphDefinition, int seriesIndex, int itemIndex, int totalItems) {
        super(graphDefinition.getRecord(seriesIndex, itemIndex), graphDefinition.getLogModel());
        this.graphDefinition = graphDefinition;
        this.seriesIndex = seriesIndex;
        this.itemIndex = itemIndex;
        this.totalItems = totalItems;
        // Adds a controller bound to this graph, so navigation from this element works only within
        // the same GraphDefinition.
        ic.add(JFreeChartElementSelectionController.get(graphDefinition));
    }

    public static JFreeChartRecordElement create(GraphDefinition graphDefinition, int seriesIndex, int itemIndex, int totalItems) {
        return TimeAdjustmentSupport.withLogModel(graphDefinition.getLogModel(),
                () -> {
                    return new JFreeChartRecordElement(graphDefinition, seriesIndex, itemIndex, totalItems);
                });
    }

    /**
     * Resolves the Field charted by this series through the registered accessor. This throws
     * IllegalStateException if no accessor has been set.
     */
    @Override
    public InfoPanelContentProvider.InfoPanelContent getInfoPanelContent() {
        final Field fld = GraphsDefinitionProviderAccessor.getInstance().getField(graphDefinition, seriesIndex);
        return new InfoPanelContentImpl(fld);
    }

    /**
     * Builds "label: [time; value]". The time is the event timestamp formatted by the context's
     * DisplayTimeModel as ISO zoned date-time. The value comes from the series converter with
     * argument 4.
     */
    public String getAsText() {
        DataSeries series = graphDefinition.getGraphData().get(seriesIndex);
        RelativeTimestamp eventTimestamp = record.getEventRelativeTimestamp();
        DisplayTimeModel dtm = Context.lookup(DisplayTimeModel.class);
        LogDataConverter converter = series.getConverter();
        return series.getLabel() + ": [" + dtm.toString(eventTimestamp, DateTimeFormatter.ISO_ZONED_DATE_TIME)
                + "; " + converter.getValueAsText(record, 4) + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof JFreeChartRecordElement) {
            JFreeChartRecordElement that = (JFreeChartRecordElement) obj;
            // Elements created separately for the same series, item and graph ID compare equal;
            // totalItems is not compared.
            return this.seriesIndex == that.seriesIndex && this.itemIndex == that.itemIndex
                    && this.graphDefinition.getID() == that.graphDefinition.getID();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + this.itemIndex;
        hash = 79 * hash + this.seriesIndex;
        hash = 79 * hash + Objects.hashCode(this.graphDefinition);
        return hash;
    }

    /**
     * Single-assignment hook through which another class supplies the Field for a series of a
     * graph. getField is protected, so it is implemented by a subclass and called from here.
     */
    public abstract static class GraphsDefinitionProviderAccessor {

        /**
         * volatile, so an instance set on one thread is visible to readers on other threads.
         */
        private static volatile GraphsDefinitionProviderAccessor INSTANCE;

        protected abstract Field getField(GraphDefinition graphDefinition, int seriesIndex);

        /**
         * If no accessor is set yet, this initialises GraphsDefinitionProvider's class and checks
         * again. A missing class is swallowed here and surfaces only as the IllegalStateException
         * below.
         */
        private static GraphsDefinitionProviderAccessor getInstance() {
            if (INSTANCE == null) {
                // Loading the provider class lets it register its accessor
                try {
                    Class.forName(GraphsDefinitionProvider.class.getName());
                } catch (ClassNotFoundException ex) {
                }
                if (INSTANCE == null) {
                    throw new IllegalStateException("Accessor not set");
                }
            }
            return INSTANCE;
        }

        /**
         * Accepts exactly one non-null instance. A second call throws, so the first registration
         * stays in force.
         */
        public static void setInstance(GraphsDefinitionProviderAccessor instance) {
            if (instance == null) {
                throw new IllegalArgumentException();
            }
            if (INSTANCE != null) {
                throw new IllegalStateException("Accessor already set");
            }
            INSTANCE = instance;
        }
    }

    /**
     * Inner class, so it reads the enclosing element's record, graph and series index.
     */
    private class InfoPanelContentImpl implements InfoPanelContentProvider.InfoPanelContent {

        /**
         * Suffix added after bold field text when the value is derived and the series has no
         * aggregation.
         */
        private static final String DERIVED_FROM_FIELD = "*";
        /**
         * Prefix for bold field text when the series has an aggregation; init closes it with ")".
         */
        private static final String AGGREGATION_FIELD = "\u0192(";

        private final Field fld;
        private final String html;
        private final Set<Field> derivedFromFields;
        private final boolean derived;
        private final Aggregation aggregation;

        /**
         * All fields are computed eagerly. init runs last because it reads derivedFromFields,
         * derived and aggregation.
         */
        public InfoPanelContentImpl(Field fld) {
            this.fld = fld;
            FieldDescription fd = JFreeChartRecordElement.this.record.getFieldDescription(fld);
            this.derivedFromFields = fd.derivedFromFields();
            this.derived = !derivedFromFields.isEmpty();
            this.aggregation = graphDefinition.getGraphData().get(seriesIndex).getData().getAggregation();
            this.html = init();
        }

        @Override
        public LogRecord getRecord() {
            return JFreeChartRecordElement.this.record;
        }

        @Override
        public String getAsHtml() {
            return html;
        }

        /**
         * Without a LogRecordFieldsProvider in context, the whole trimmed line is returned escaped
         * with nothing in bold. Otherwise the provider's bounds split the line into escaped plain
         * text and bold field text. For example, line "a=1 b=2" with one bound 2..3, derived and
         * no aggregation, gives "a=<b>1*</b> b=2".
         */
        private String init() {
            String line = getLogLineContent().trim();
            LogRecordFieldsProvider fp = Context.lookup(LogRecordFieldsProvider.class);
            if (fp == null) {
                return RecordFieldTooltipSupport.escapeHtml(line);
            }
            // A derived value highlights the fields it came from instead of the charted field
            // itself.
            Set<Field> fields = derived ? derivedFromFields : Collections.singleton(fld);
            List<LogRecordFieldsProvider.TextBounds> bounds = fp.getFieldsBounds(record.getClass(), line, fields);
            StringBuilder sb = new StringBuilder();
            int idx = 0;
            // Bounds are consumed in list order, and idx marks the end of the previous bound. They
            // must therefore be sorted and non-overlapping, or subSequence(idx, start) throws.
            for (LogRecordFieldsProvider.TextBounds bound : bounds) {
                int start = bound.getStart();
                int end = bound.getEnd();
                sb.append(RecordFieldTooltipSupport.escapeHtml(line.subSequence(idx, start)));
                sb.append("<b>");
                if (aggregation != Aggregation.UNSPECIFIED) {
                    sb.append(AGGREGATION_FIELD).append(RecordFieldTooltipSupport.escapeHtml(line.subSequence(start, end))).append(")");
                } else {
                    sb.append(RecordFieldTooltipSupport.escapeHtml(line.subSequence(start, end)));
                    if (derived) {
                        sb.append(DERIVED_FROM_FIELD);
                    }
                }
                sb.append("</b>");
                idx = end;
            }
            // Appends the text after the last bound, or the whole line when there are no bounds.
            sb.append(RecordFieldTooltipSupport.escapeHtml(line.subSequence(idx, line.length())));
            return sb.toString();
        }

        /**
         * Returns null when there is no fields provider. Otherwise it builds the tooltip for the
         * field under charIndex, adding a note when that field is the aggregated charted field or
         * one the value is derived from.
         */
        @Override
        public String getHtmlTooltip(String plainText, int charIndex) {
            LogRecordFieldsProvider provider = Context.lookup(LogRecordFieldsProvider.class);
            if (provider == null) {
                return null;
            }
            Field field = provider.getFieldAtChar(record.getClass(), plainText, charIndex);
            List<String> notes = new ArrayList<>();
            // The aggregation note applies only to the charted field itself; its text names the
            // series' aggregation.
            if (fld.equals(field)) {
                if (aggregation != Aggregation.UNSPECIFIED) {
                    notes.add("This field is used for aggregation [f(x) = " +
                            graphDefinition.getGraphData().get(seriesIndex).getData().getAggregation().name() + "]");
                }
            }
            if (derivedFromFields.contains(field)) {
                notes.add("The selected value on the chart is derived from this field");
            }
            return RecordFieldTooltipSupport.getHTMLTooltip(getRecord(), field, notes);
        }
    }
}
