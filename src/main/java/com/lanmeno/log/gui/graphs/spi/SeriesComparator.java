/*
 * Orders data series; the Default implementation compares labels with String.compareTo, which is
 * case-sensitive, so a label starting with "B" sorts before one starting with "a".
 */
package com.lanmeno.log.gui.graphs.spi;

import com.lanmeno.log.gui.graphs.api.DataSeries;

import java.util.Comparator;

/**
 * Interface for series comparator implementations
 */
public interface SeriesComparator extends Comparator<DataSeries> {

    public final static class Default implements SeriesComparator {

        @Override
        public int compare(DataSeries s1, DataSeries s2) {
            return s1.getLabel().compareTo(s2.getLabel());
        }
        
    }
    
}
