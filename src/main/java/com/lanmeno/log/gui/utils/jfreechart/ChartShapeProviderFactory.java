/*
 * Picks how chart items are drawn for a graph. It asks the default Lookup for a registered
 * ChartElementShapeProviderFactory and delegates to it. When no factory is registered, or the
 * factory returns null, it falls back to a provider that gives DEFAULT_SHAPE for every item.
 */
package com.lanmeno.log.gui.utils.jfreechart;

import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.graphs.spi.ChartElementShapeProviderFactory;

import java.util.Optional;

import org.openide.util.Lookup;

public final class ChartShapeProviderFactory {

    /**
     * Fallback provider that ignores the item and always returns the shared default shape.
     */
    private static final ChartElementShapeProviderFactory.ChartElementShapeProvider DEFAULT = (item) -> ChartElementShapeProviderFactory.DEFAULT_SHAPE;

    private ChartShapeProviderFactory() {
    }

    public static ChartElementShapeProviderFactory.ChartElementShapeProvider getProviderFor(GraphDefinition gd) {
        return Optional.ofNullable(
                Lookup.getDefault().lookup(ChartElementShapeProviderFactory.class)).
                map((f) -> f.getProviderFor(gd)).orElse(DEFAULT);
    }
}
