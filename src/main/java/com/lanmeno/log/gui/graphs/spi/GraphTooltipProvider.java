package com.lanmeno.log.gui.graphs.spi;

import com.lanmeno.log.gui.graphs.api.GraphDefinition;

/**
 * Provides custom tooltip text for graph items
 */
public interface GraphTooltipProvider {

    /**
     * Returns tooltip text for the item at the given category, series and item indexes of gd.
     */
    String getTooltip(GraphDefinition gd, int categoryIndex, int seriesIndex, int itemIndex);
    
}
