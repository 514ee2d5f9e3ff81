package com.lanmeno.log.gui.model;

import java.awt.Paint;
import java.util.List;

/**
 * Model which provides visibility info in form of {@linkplain SeriesInfo} for each model series.
 */
public interface PlotSeriesVisibilityModel extends Model {

    /**
     * Information about model series.
     */
    public interface SeriesInfo {

        /**
         * Returns series label.
         *
         * @return series label
         */
        public String getLabel();

        /**
         * Returns plot color for series
         *
         * @return plot color of series
         */
        public Paint getPaint();

        /**
         * Reports if series is visible or not at the moment.
         *
         * @return <code>true</code> is series is visible, <code>false</code> if series is not visible.
         */
        public boolean isVisible();

        /**
         * Allows series visibility status changes
         *
         * @param visible if <code>true</code> series becomes visible, if <code>false</code> series is hidden.
         */
        public void setVisible(boolean visible);

        /**
         * Informs if series has data at the moment.
         *
         * @return <code>true</code> if series has data, <code>false</code> otherwise
         */
        public boolean hasData();
    }

    /**
     * Returns unmodifiable list of plot series info data
     *
     * @return plot series info data as unmodifiable {@linkplain List}
     */
    public List<SeriesInfo> getSeriesInfoData();

    /**
     * Changes visibility of all series to the same state
     *
     * @param visible if <code>true</code> all series will be visible, if <code>false</code> all series will be hidden
     */
    public void showAll(boolean visible);

}
