package com.lanmeno.log.gui.utils.jfreechart;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.DisplayTimeModel;
import com.lanmeno.log.gui.model.TimeRange;
import com.lanmeno.log.gui.model.TimeRangeSelectionModel;
import com.lanmeno.log.model.api.RelativeTimestamp;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.text.FieldPosition;
import java.util.concurrent.TimeUnit;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnit;
import org.jfree.chart.ui.RectangleEdge;

/**
 * Time axis of the main chart. Values are nanoseconds from the log start; labels follow the
 * display time units of the DisplayTimeModel in the Context (seconds when there is none).
 */
class NumberAxisEx extends NumberAxis {

    /**
     * Java2D bounds of the axis label as last drawn, or null before the first draw.
     */
    private Shape labelBounds;

    /**
     * The tick unit whose labels JFreeChart measures while it picks one, or null outside that.
     */
    private TickUnit measuredUnit;

    NumberAxisEx() {
        super(labelFor(getUnits()));
        // A new axis replaces the old one whenever the time units change, so it starts at the
        // visible time range rather than at the whole log.
        TimeRangeSelectionModel.VisibleTimeRangeModel model = Context.lookup(TimeRangeSelectionModel.VisibleTimeRangeModel.class);
        // Without that model (the HTML report) the default margins keep a point at the log's last
        // timestamp inside the data area.
        if (model != null) {
            setLowerMargin(0);
            setUpperMargin(0);
        }
        if (model != null && model.getSelection().length(TimeUnit.NANOSECONDS) > 0) {
            setRange(JFreeChartSupport.toJFCRange(model.getSelection(), TimeUnit.NANOSECONDS));
        }
        setNumberFormatOverride(new NumberFormatEx() {
            @Override
            public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
                return toAppendTo.append(formatTime(number));
            }
        });
    }

    private static DisplayTimeModel.Units getUnits() {
        DisplayTimeModel dtm = Context.lookup(DisplayTimeModel.class);
        return dtm == null ? DisplayTimeModel.Units.SECONDS : dtm.getUnits();
    }

    private static String labelFor(DisplayTimeModel.Units units) {
        switch (units) {
            case ABSOLUTE:
                return "Absolute Time";
            case AUTO:
                return "Elapsed Time";
            default:
                return "Elapsed Time (" + units.getDescription() + ")";
        }
    }

    /**
     * Seconds, minutes and hours get as many fraction digits as the tick size needs, e.g. "12.5";
     * the unit being measured is the one JFreeChart is trying, not the one in force.
     */
    private String formatTime(double nanos) {
        DisplayTimeModel.Units units = getUnits();
        switch (units) {
            case ABSOLUTE:
                return Context.lookup(DisplayTimeModel.class).toString(RelativeTimestamp.of(nanos, TimeUnit.NANOSECONDS));
            case AUTO:
                return units.fromMillis((long) (nanos / TimeUnit.MILLISECONDS.toNanos(1)), false);
            default:
                double unit = units.toTimeUnit().toNanos(1);
                TickUnit tickUnit = measuredUnit == null ? getTickUnit() : measuredUnit;
                return NumberFormatEx.formatNumberForUnitSize(nanos / unit, tickUnit.getSize() / unit, measuredUnit != null);
        }
    }

    /**
     * Measures the range bounds' labels as the unit under test would write them, with all its
     * fraction digits, the widest of its labels.
     */
    @Override
    protected double estimateMaximumTickLabelWidth(Graphics2D g2, TickUnit unit) {
        measuredUnit = unit;
        try {
            return super.estimateMaximumTickLabelWidth(g2, unit);
        } finally {
            measuredUnit = null;
        }
    }

    Shape getLabelBounds() {
        return labelBounds;
    }

    /**
     * Records where the label is drawn, so that a click on it can be told apart. The label is
     * centred on the data area, between the cursor positions before and after it.
     */
    @Override
    protected AxisState drawLabel(String label, Graphics2D g2, Rectangle2D plotArea, Rectangle2D dataArea,
            RectangleEdge edge, AxisState state) {
        double before = state.getCursor();
        AxisState result = super.drawLabel(label, g2, plotArea, dataArea, edge, state);
        if (label != null && !label.isEmpty() && RectangleEdge.isTopOrBottom(edge)) {
            double width = getLabelEnclosure(g2, edge).getWidth();
            double top = Math.min(before, result.getCursor());
            labelBounds = new Rectangle2D.Double(dataArea.getCenterX() - width / 2, top, width,
                    Math.abs(result.getCursor() - before));
        }
        return result;
    }
}
