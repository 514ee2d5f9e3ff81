package com.lanmeno.log.gui.graphs.spi;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.parser.api.Aggregation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation describing a data series definition for a type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GraphSeries {
    
    /**
     * @return the LogRecord type providing the data.
     */
    Class<? extends LogRecord> source();
    
    /**
     * @return the series label
     */
    String label();

    /**
     * @return the label of the field providing the graph data
     */
    String field();

    /**
     * @return the color to visually separate series. Use custom {@link ColorsProvider} in case you need series,
     * with the same label, visually separated.
     */
    String color() default "";
    
    /**
     * @return the filter selector, used to define a filtering to be applied to the record
     */
    String filter() default "";

    /**
     * @return series default visibility state
     */
    String default_state() default "";

    /**
     * @return the label of the field to filter the record on
     */
    String filter_field() default "";

    /**
     * @return the value of the field to filter the record on
     */
    String filter_value() default "";
    
    /**
     * @return the label of the field providing the value to distinct series between
     */
    String distinct_field() default "";
    
    /**
     * The aggregation function to apply on the field.
     * 
     * @return the aggregation function to apply on the field.
     */
    Aggregation aggregation() default Aggregation.UNSPECIFIED;

    /**
     * The ColorsProvider to use for separated series with the same label
     * 
     * @return the color provider
     */
    Class<? extends ColorsProvider> colors_provider() default ColorsProvider.Default.class;

}
