package com.lanmeno.log.gui.model;

import org.jfree.data.Range;

/**
 * Holds visible value range information for each of existing plot axis.
 */
public interface VisibleValueRangeModel extends Model {

    /**
     * One range is kept per plot axis, keyed by the axis index.
     */
    public void setVisibleValueRange(int axisIndex, Range valueRange);

    public Range getVisibleValueRange(int axisIndex);

}
