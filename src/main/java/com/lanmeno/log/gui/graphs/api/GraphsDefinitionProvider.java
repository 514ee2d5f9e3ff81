/*
 * Subclasses carry a GraphsDescription annotation, and getGraphsDefinition turns it into
 * GraphDefinitions for a given log model by reflection. createDefinitions rejects the annotation
 * unless its model ID matches, runs each graph's filter class and expands distinct graphs into one
 * graph per distinct field value. createDefinition then builds every series by querying the
 * model's records map with field filters, an optional filter method, an aggregator and a
 * LogDataConverterImpl, and assigns colors and order. Most reflective failures are logged and only
 * the affected series or description is dropped. A filter class that cannot be instantiated raises
 * InternalError instead. The static initializer registers a FieldAccessor so chart code can
 * recover the Field behind a series.
 */
package com.lanmeno.log.gui.graphs.api;

import com.lanmeno.log.gui.graphs.annotations.DistinctGraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.spi.ColorsProvider;
import com.lanmeno.log.gui.graphs.spi.GraphDescriptionFilter;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.gui.graphs.spi.SeriesComparator;
import com.lanmeno.log.gui.model.api.PersistentDistinctValuesModel;
import com.lanmeno.log.gui.ui.ColorPalette;
import com.lanmeno.log.gui.utils.UIUtils;
import com.lanmeno.log.gui.utils.jfreechart.JFreeChartRecordElement;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogRecordsList;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.spi.LogDataAggregator;
import com.lanmeno.log.model.spi.LogDataConverter;
import com.lanmeno.log.model.spi.LogRecordLabelConverter;
import com.lanmeno.log.parser.api.Aggregation;
import com.lanmeno.log.parser.utils.TextUtils;

import java.awt.Color;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class GraphsDefinitionProvider {
    public Collection<? extends GraphDefinition> getGraphsDefinition(LogModel logModel) {
        List<GraphDefinition> result = new LinkedList<>();
        for(Annotation description : getClass().getAnnotations()) {
            if (description instanceof GraphsDescription) {
                result.addAll(createDefinitions(logModel, (GraphsDescription)description));
            }
        }
        return result;
    }
    
    /**
     * The result lists plain graphs in declaration order, followed by every distinct graph in the
     * order of its sorted values.
     */
    protected List<GraphDefinition> createDefinitions(LogModel logModel, GraphsDescription description) {
        if (!description.model().equals(logModel.getModelID())) {
            return Collections.emptyList();
        }
        List<GraphDefinition> result = new ArrayList<>();
        GraphCategory category = new GraphCategory(description);
        for (GraphDescription descr : description.graphs()) {
            try {
                // A fresh filter instance is created for each description through its declared
                // no-arg constructor. If it cannot be created or called, the whole build fails
                // with InternalError.
                if (!descr.filter().getDeclaredConstructor().newInstance().isApplicable(logModel)) {
                    continue;
                }
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
                throw new InternalError(ex.getMessage());
            }
            result.add(createDefinition(logModel, category, descr, null, null));
        }
        for(DistinctGraphDescription descr : description.distinct_graphs()) {
            try {
                if (!descr.filter().getDeclaredConstructor().newInstance().isApplicable(logModel)) {
                    continue;
                }
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
                throw new InternalError(ex.getMessage());
            }
            try {
                // Values are gathered from all records of the source type, with no filter method
                // or field filter, and come back as sorted strings.
                String[] valuesArray = getDistinctValues(logModel, descr.source(), descr.distinct_field(), null, null, null);
                for(String dv : valuesArray) {
                    // Wraps the distinct description as a GraphDescription for one value. Only the
                    // title and units differ: every "{dv}" in the title is replaced, so "Threads
                    // {dv}" gives "Threads main" and "Threads worker", and units are always
                    // UNSPECIFIED.
                    result.add(createDefinition(logModel, category, new GraphDescription() {
                        public int position() {return descr.position();}
                        public String title() {return descr.title().replace("{dv}", dv);}
                        public GraphSeries[] series() {return descr.series();}
                        public String xlabel() {return descr.xlabel();}
                        public String ylabel() {return descr.ylabel();}
                        public Class<? extends SeriesComparator> series_comparator() {return descr.series_comparator();}
                        public Class<? extends LogRecordLabelConverter> label_converter() {return descr.label_converter();}
                        public Class<? extends Annotation> annotationType() {return descr.annotationType();}
                        public Class<? extends GraphDescriptionFilter> filter() {return descr.filter();}
                        public LogUnits units() {return LogUnits.UNSPECIFIED;}   
                    } , descr.distinct_field(), dv));
                }
            } catch (NoSuchFieldException ex) {
                // A missing distinct field drops this distinct description only; graphs already
                // added stay in the result.
                Logger.getLogger(GraphsDefinitionProvider.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return result;
    }

    /**
     * Builds one DataSeries per GraphSeries, or several for a series with a distinct_field. It
     * then sorts the distinct-value series, places them first and attaches the label converter.
     * The filter_field and filter_value pair comes from a distinct graph and is null for plain
     * graphs.
     */
    private GraphDefinition createDefinition(LogModel logModel, GraphCategory category, GraphDescription descr, String filter_field, String filter_value) throws NumberFormatException, SecurityException {
        GraphSeries[] series = descr.series();
        List<DataSeries> graphData = new ArrayList<>(series.length);
        List<DataSeries> distinctGraphData = new ArrayList<>();
        // The palette iterator is fresh for each graph, so plain series colors restart from the
        // first palette color in every graph.
        Iterator<Color> colorIterator = ColorPalette.iterator();
        for (GraphSeries ser : series) {
            Class<? extends LogRecord> klass = ser.source();
            String fieldName = ser.field();
            try {
                // The value field must be public on the series' source class, and a filter_field
                // passed in must exist on that class too.
                Field fld = klass.getField(fieldName);
                Map<Field, String> fieldFilters = new HashMap<>();
                // The graph-level filter applies only when a non-empty value was passed in.
                if (filter_value != null && !filter_value.isEmpty()) {
                    fieldFilters.put(klass.getField(filter_field), filter_value);
                }
                String seriesFilterField = ser.filter_field();
                String seriesFilterValue = ser.filter_value();
                // A series may add its own field filter; its value is used as given, even when
                // empty.
                if (!seriesFilterField.isEmpty()) {
                    fieldFilters.put(klass.getField(seriesFilterField), seriesFilterValue);
                }
                String filterMethodName = ser.filter();
                // An optional public no-arg method on the record class, handed to the records map
                // as an extra filter.
                Method filterMethod = filterMethodName.isEmpty() ? null : klass.getMethod(filterMethodName);
                String distinctFldName = ser.distinct_field();
                String color = ser.color();
                // Color.decode accepts forms such as "#FF8000" or "0xFF8000". A malformed string
                // throws NumberFormatException, which leaves this method uncaught.
                Color definedColor = (color != null) && !color.isEmpty() ? Color.decode(color) : null;
                LogUnits targetUnits = descr.units();
                LogDataConverter converter = new LogDataConverterImpl(fld, targetUnits);
                // A series with a distinct field becomes one DataSeries per distinct value found
                // among the records that match this series' own filters.
                if (!distinctFldName.isEmpty()) {
                    String label = ser.label();
                    String[] valuesArray = getDistinctValues(logModel, klass, distinctFldName, null, filterMethod, fieldFilters);
                    // Keyed by category name plus title, this model gives each series label its
                    // index into ColorPalette.
                    PersistentDistinctValuesModel model = PersistentDistinctValuesModel.getModel(category.name + descr.title());
                    Class<? extends ColorsProvider> colorsProviderClass = ser.colors_provider();
                    ColorsProvider colorsProvider = null;
                    // A custom colors provider is created only when one is named. If creating it
                    // fails, the error is logged and the series falls back to the other color
                    // choices.
                    if (!ColorsProvider.Default.class.equals(colorsProviderClass)) {
                        try {
                            colorsProvider = (ColorsProvider)colorsProviderClass.getDeclaredConstructor().newInstance();
                        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
                            Logger.getLogger(GraphsDefinitionProvider.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    for (String dv : valuesArray) {
                        // The map is copied for each value, so one value's filter never leaks into
                        // the next value's query.
                        Map<Field, String> fieldFiltersDV = new HashMap<>(fieldFilters);
                        fieldFiltersDV.put(klass.getField(distinctFldName), dv);
                        LogRecordsList<LogRecord> data = logModel.getRecordsMap().getRecords(klass, getAggregator(ser), converter, filterMethod, fieldFiltersDV);
                        String lbl = label.replace("{dv}", TextUtils.toCamelCase(dv));
                        // Color priority: the provider's color for the value, then the series'
                        // defined color, then the palette entry indexed by label.
                        Color c = colorsProvider == null ? null : colorsProvider.getColor(dv);
                        if (c == null) {
                            c = definedColor == null ? ColorPalette.get(model.getValueIndex(lbl)) : definedColor;
                        }
                        distinctGraphData.add(new DataSeries(lbl, c, data, converter, ser.default_state()));
                        // A defined color gets brighter after each value, so successive distinct
                        // series show lighter shades of one hue.
                        if (definedColor != null) {
                            definedColor = definedColor.brighter();
                        }
                    }
                } else {
                    LogRecordsList<LogRecord> data = logModel.getRecordsMap().getRecords(klass, getAggregator(ser), converter, filterMethod, fieldFilters);
                    // The palette iterator advances only for plain series that define no color.
                    Color c = definedColor == null ? colorIterator.next() : definedColor;
                    graphData.add(new DataSeries(ser.label(), c, data, converter, ser.default_state()));
                }
            } catch (NoSuchFieldException | NoSuchMethodException ex) {
                Logger.getLogger(GraphsDefinitionProvider.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Only distinct-value series are sorted; plain series keep their declaration order. If the
        // comparator cannot be created, the error is logged and the distinct series stay in value
        // order.
        try{
            Class<? extends SeriesComparator> seriesComparator = descr.series_comparator();
            SeriesComparator cmp = seriesComparator.getDeclaredConstructor().newInstance();
            distinctGraphData.sort(cmp);
        }catch(InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ex){
            Logger.getLogger(GraphsDefinitionProvider.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Distinct-value series go first, which fixes the indices used by
        // GraphDefinition.getRecord and the visibility array.
        graphData.addAll(0, distinctGraphData);
        LogRecordLabelConverter labelConverter = null;
        // The marker class is compared by identity, so the default leaves labelConverter null.
        if (descr.label_converter() !=  GraphDescription.DefaultLabelConverter.class) {
            try {
                labelConverter = descr.label_converter().getDeclaredConstructor().newInstance();
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
                Logger.getLogger(GraphsDefinitionProvider.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return new GraphDefinition(logModel, category, descr, graphData, labelConverter);
    }
    
    /**
     * Each call returns a new aggregator, because COUNT and SUM keep running state that must not
     * be shared between queries. UNSPECIFIED gives null, which is passed to getRecords unchanged.
     */
    private LogDataAggregator getAggregator(GraphSeries ser) throws InternalError {
        LogDataAggregator aggregator;
        switch(ser.aggregation()) {
            case COUNT:
                aggregator = new CountingAggregator();
                break;
            case SUM:
                aggregator = new SumAggregator();
                break;
            case UNSPECIFIED:
                aggregator = null;
                break;
            default:
                throw new InternalError("Unhandled aggregation type " + ser.aggregation());
        }
        return aggregator;
    }
    
    /**
     * Records are deduplicated by the field's value object through equals and hashCode, keeping
     * each value's toString, and null values are skipped. The strings are sorted
     * lexicographically, so the values 2, 9 and 10 come out as "10", "2", "9". Two unequal values
     * with the same text both appear.
     */
    private String[] getDistinctValues(LogModel logModel, Class<? extends LogRecord> klass, String distinctFldName, LogDataConverter converter, Method filterMethod, Map<Field, String> fieldFilters) throws NoSuchFieldException {
        LogRecordsList<LogRecord> data = logModel.getRecordsMap().getRecords(klass, null, converter, filterMethod, fieldFilters);
        Field distinctFld = klass.getField(distinctFldName);
        Map<Object, String> values = new HashMap<>();
        for(LogRecord record : data) {
            try {
                Object obj = distinctFld.get(record);
                if (obj != null) {
                    values.computeIfAbsent(obj, Object::toString);
                }
            } catch (IllegalArgumentException | IllegalAccessException ex) {
                Logger.getLogger(GraphsDefinitionProvider.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        String[] result = values.values().toArray(new String[0]);
        Arrays.sort(result);
        return result;
    }
    
    static {
        // Runs once when the class loads, giving chart code access to the Field behind each
        // series.
        JFreeChartRecordElement.GraphsDefinitionProviderAccessor.setInstance(new FieldAccessor());
    }
    
    /**
     * Reads one numeric field from a record, converted into the graph's target units, and formats
     * it for display with those units appended.
     */
    static class LogDataConverterImpl implements LogDataConverter{
        private final Field     fld;
        private final LogUnits  targetUnits;
        private final NumberFormat valueFormat;
        private final boolean      isIntegerValue;
        
        public LogDataConverterImpl(Field fld, LogUnits targetUnits) {
            this.fld = fld;
            this.targetUnits = targetUnits; 
            this.isIntegerValue = isIntegerType(fld);
            // Each converter owns its own NumberFormat, because getValueAsText changes its
            // fraction digits.
            this.valueFormat = UIUtils.getNumberFormat();
        }

        @Override
        public String getValueAsText(LogRecord record, int valueFractionDigits) {
            return getValueAsText(this.getValue(record), valueFractionDigits);
        }

        @Override
        public String getValueAsText(Double value, int valueFractionDigits) {
            // Non-integer fields always show a fixed number of decimals, at least three; a request
            // for 1 becomes 3, so 2.5 prints as "2.500". Integer fields keep the digits UIUtils
            // configured.
            if (!isIntegerValue) {
                valueFractionDigits = Math.max(3, valueFractionDigits);
                valueFormat.setMaximumFractionDigits(valueFractionDigits);
                valueFormat.setMinimumFractionDigits(valueFractionDigits);
            }
            // The number is followed by a space and the string form of the target units.
            return valueFormat.format(value) + " " + getValueUnits();
        }

        @Override
        public Double getValue(LogRecord record) {
            return record.getDoubleValue(fld, targetUnits);
        }

        @Override
        public final LogUnits getValueUnits() {
            return this.targetUnits;
        }
        
        private boolean isIntegerType(Field fld) {
            // Only the primitive int, long and short types count as integers; other types,
            // including byte and boxed types, use the fractional format.
            return fld.getType() == int.class || fld.getType() == long.class || fld.getType() == short.class;
        }        
    }
    
    private static class FieldAccessor extends JFreeChartRecordElement.GraphsDefinitionProviderAccessor{
        
        /**
         * Returns null when the series uses any converter other than LogDataConverterImpl.
         */
        protected Field getField(GraphDefinition graphDefinition, int seriesIndex) {
            DataSeries series = graphDefinition.getGraphData().get(seriesIndex);
            LogDataConverter converter = series.getConverter();
            if (converter instanceof LogDataConverterImpl) {
                LogDataConverterImpl c = (LogDataConverterImpl)converter;
                return c.fld;
            }
            return null;
        }
    }
    
    /**
     * Ignores the record's value and returns the running count of records seen: 1.0, 2.0, 3.0 and
     * so on.
     */
    private static class CountingAggregator extends LogDataAggregator{
        private final AtomicLong counter = new AtomicLong();
        
        public CountingAggregator() {
            super(Aggregation.COUNT);
        }

        @Override
        public Double aggregate(LogRecord record, LogDataConverter converter) {
            return (double)counter.incrementAndGet();
        }
        
    }
    
    /**
     * Returns the running total of converted values: for values 3 and 4.5 it yields 3.0, then 7.5.
     */
    private static class SumAggregator extends LogDataAggregator{
        private double sum;
        
        public SumAggregator() {
            super(Aggregation.SUM);
        }

        @Override
        public Double aggregate(LogRecord record, LogDataConverter converter) {
            sum += converter.getValue(record);
            return sum;
        }
        
    }
}
