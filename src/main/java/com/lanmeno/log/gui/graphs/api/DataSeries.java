/*
 * Holds one plotted series: its label, color, the records it draws, the converter that turns each
 * record into a number, and its initial visibility state. Instances are built only by classes in
 * this package; GraphsDefinitionProvider creates them and GraphDefinition exposes them in plotting
 * order. Apart from the settable user reference, every field is fixed at construction.
 */
package com.lanmeno.log.gui.graphs.api;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogRecordsList;
import com.lanmeno.log.model.spi.LogDataConverter;

import java.awt.Color;
import java.lang.ref.SoftReference;

public final class DataSeries {
    public interface SeriesValuesAggregator{
        Double process(Double value);
    }
    
    private final String                                    label;
    private final Color                                    color;
    private final LogRecordsList<LogRecord>                 data;
    private final LogDataConverter                          converter;
    /**
     * The value "hidden" makes the series start invisible in
     * GraphDefinition.getInitialSeriesVisibilityState, and any other value starts it visible. It
     * must be non-null there, because equals is called on it.
     */
    private final String                                    defaultState;
    /**
     * Holds an object the caller attaches to the series through a SoftReference, so the garbage
     * collector may clear it under memory pressure. It is null until set.
     */
    private       SoftReference<?>                          objRef = null;
    
    /**
     * Package-private, so series can only be created from this package, as
     * GraphsDefinitionProvider.createDefinition does.
     */
    DataSeries(String label, Color color, LogRecordsList<LogRecord> data, LogDataConverter converter, String  defaultState) {
        this.label = label;
        this.color = color;
        this.defaultState = defaultState;
        this.data = data;
        this.converter = converter;
    }
    
    public String       getLabel() {
        return label;
    }
    
    public LogRecordsList<LogRecord>                                         getData() {
        return data;
    }
    
    public LogDataConverter  getConverter() {
        return converter;
    }
    
    public Color                                                    getColor() {
        return color;
    }
    
    public String getDefaultState() {
        return defaultState;
    }
    
    public void setUserObjectRef(final SoftReference<?> objRef) {
        this.objRef = objRef;
    }
    
    public SoftReference<?> getUserObjectRef() {
        return objRef;
    }
    
}
