/*
 * Immutable name and position of a graph category, copied from a GraphsDescription annotation.
 */
package com.lanmeno.log.gui.graphs.api;

import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;

public final class GraphCategory {
    public final String name;
    public final int    position;
    
    public GraphCategory(GraphsDescription gd) {
        this.name = gd.category();
        this.position = gd.position();
    }
}
