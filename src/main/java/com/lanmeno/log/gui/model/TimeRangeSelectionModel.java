package com.lanmeno.log.gui.model;

import java.util.concurrent.TimeUnit;

/**
 * Simple {@linkplain Model} which defines time range interval in terms of {@linkplain RelativeTimestamp}
 */
public interface TimeRangeSelectionModel extends Model {

    /**
     * Provides time range defined by this {@linkplain TimeRangeSelectionModel} model
     *
     * @return time range defined by this {@linkplain TimeRangeSelectionModel} model
     */
    public TimeRange getSelection();

    /**
     * Sets time range defined by this {@linkplain TimeRangeSelectionModel} model
     *
     * @param range time range to be set
     */
    public void setSelection(TimeRange range);

    /**
     * Returns the maximum value for this {@linkplain TimeRangeSelectionModel} model
     *
     * @param timeUnit time unit of maximum value
     * @return maximum value for this {@linkplain TimeRangeSelectionModel} model
     */
    public long getMaximum(TimeUnit timeUnit);

    /**
     * Returns the minimum value for this {@linkplain TimeRangeSelectionModel} model
     *
     * @param timeUnit time unit of minimum value
     * @return minimum value for this {@linkplain TimeRangeSelectionModel} model
     */
    public long getMinimum(TimeUnit timeUnit);

    /**
     * Marks {@linkplain TimeRangeSelectionModel} to be one that defined current visible time range
     */
    public static interface VisibleTimeRangeModel extends TimeRangeSelectionModel {

        /**
         * Selects all available range
         */
        public void selectAll();

        /**
         * Returns if {@linkplain VisibleTimeRangeModel} is in its adjusting period, i.e. is it receiving
         * successive {@linkplain Model} state change events.
         *
         * @return <i>true</i> if {@linkplain VisibleTimeRangeModel} is in its adjusting period.
         */
        public boolean isAdjusting();
    }

    /**
     * Marks {@linkplain TimeRangeSelectionModel} to be one that defined selected time range
     */
    public static interface SelectedTimeRangeModel extends TimeRangeSelectionModel {
    }
}
