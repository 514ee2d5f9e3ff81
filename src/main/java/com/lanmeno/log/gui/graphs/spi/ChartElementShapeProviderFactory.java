/*
 * Supplies, for each graph definition, a provider that picks the shape drawn for each log record;
 * DEFAULT_SHAPE is a 4x4 circle centred on the origin.
 */
package com.lanmeno.log.gui.graphs.spi;

import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.model.api.LogRecord;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

public interface ChartElementShapeProviderFactory {
    
    static final Shape DEFAULT_SHAPE = new Ellipse2D.Double(-2,-2,4,4);
    
    ChartElementShapeProvider getProviderFor(GraphDefinition gd);

    public interface ChartElementShapeProvider {
        Shape getItemShape(LogRecord record);
    }
    
}
