/*
 * Maps a series label to a color; Default is what GraphSeries.colors_provider falls back to, and
 * its getColor always throws IllegalStateException.
 */
package com.lanmeno.log.gui.graphs.spi;

import java.awt.Color;

public interface ColorsProvider {

    public abstract Color getColor(String label);
    
    public final static class Default implements ColorsProvider {

        @Override
        public Color getColor(String label) {
            // this method should never be called
            throw new IllegalStateException();
        }
        
    }
    
}
