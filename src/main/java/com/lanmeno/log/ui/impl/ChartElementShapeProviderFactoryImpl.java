/*
 * Picks marker shapes for charts that plot GC records. getProviderFor looks at a graph definition
 * and, when any of its series holds GC records, returns a lambda that maps each record to a
 * circle, a square or the default shape.
 */
package com.lanmeno.log.ui.impl;

import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.graphs.api.DataSeries;
import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.graphs.spi.ChartElementShapeProviderFactory;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogRecordsList;
import com.lanmeno.log.parser.impl.c4.records.GCRecord;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

public class ChartElementShapeProviderFactoryImpl implements ChartElementShapeProviderFactory {

    private final Shape ntoShape = new Ellipse2D.Double(-3,-3,6,6);
    private final Shape oldShape = new Rectangle2D.Double(-3,-3,6,6);

    @Override
    public ChartElementShapeProvider getProviderFor(GraphDefinition gd) {
        // Only the first record of each non-empty series is tested, so a series counts as GC data
        // only when its element 0 is a GCRecord.
        boolean hasGCRecords = gd
                .getGraphData()
                .stream()
                .map(DataSeries::getData)
                .filter(LogRecordsList::hasData)
                .map(records->records.get(0))
                .anyMatch(GCRecord.class::isInstance);

        if (!hasGCRecords) return null;

        // This setting is read once here, so the returned provider keeps it for as long as the
        // provider exists.
        boolean active = Config.isActive("USE_GC_TYPE_SPECIFIC_SHAPES");

        return (LogRecord record)->{
            if(active && (record instanceof GCRecord)) {
                GCRecord gcInfo = (GCRecord)record;
                // The NTO check comes first, so a record that is both NTO and old gets the circle.
                if(gcInfo.isNto()) return ntoShape;
                if(gcInfo.isOld()) return oldShape;
            }
            return DEFAULT_SHAPE;
        };
    }

}
