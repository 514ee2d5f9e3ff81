/*
 * Declares a graph that is repeated once for each distinct value of a field in a record type.
 * GraphsDefinitionProvider reads it at runtime from a GraphsDescription and collects the distinct
 * values of distinct_field among the source records. It then builds one graph per value, filters
 * every series to records holding that value, and always uses unspecified units.
 */
package com.lanmeno.log.gui.graphs.annotations;

import com.lanmeno.log.gui.graphs.spi.GraphDescriptionFilter;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.gui.graphs.spi.SeriesComparator;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.spi.LogRecordLabelConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DistinctGraphDescription {
    /**
     * Graphs without an explicit position take the largest int.
     */
    int                                                 position()              default Integer.MAX_VALUE;
    /**
     * Each "{dv}" in the title is replaced by the distinct value of the graph being built.
     */
    String                                                      title();
    Class<? extends LogRecord>                               source();
    /**
     * Must name a public field of source, since it is looked up with getField. If the field is
     * missing, the whole description is logged and skipped.
     */
    String                                                 distinct_field();
    GraphSeries[]                                                series();
    String                                                        xlabel()              default "Time";
    String                                                        ylabel()              default "";
    Class<? extends LogRecordLabelConverter>              label_converter()              default GraphDescription.DefaultLabelConverter.class;
    Class<? extends SeriesComparator>                     series_comparator()            default SeriesComparator.Default.class;
    /**
     * Created through its no-arg constructor; the default accepts every log model.
     */
    Class<? extends GraphDescriptionFilter>               filter()                       default GraphDescription.DefaultGraphDescriptionFilter.class;
}
