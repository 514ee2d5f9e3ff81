/*
 * Configures an XYPlot in one of two styles: bare for a slider (no gridlines, insets, outline or
 * visible axes) or full, with gray gridlines and a "No Data" message. init attaches the dataset
 * and a ChartExRenderer, then builds numeric domain and range axes labelled by that renderer. The
 * domain axis is bounded in nanoseconds by the visible time range model when Context finds one.
 * render passes the whole dataset to ChartExRenderer.drawAllSeries in one call and falls back to
 * XYPlot drawing for any other renderer. Both flags take part in equals and hashCode.
 */
package com.lanmeno.log.gui.utils.jfreechart;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.TimeRangeSelectionModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.concurrent.TimeUnit;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.general.DatasetUtils;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public final class PlotEx extends XYPlot {

    /**
     * Read once at class load; Boolean.getBoolean is true only when the system property holds
     * "true" in any letter case, and then render prints timings and entity counts to standard
     * output.
     */
    private final static boolean TRACE_RENDERING = Boolean.getBoolean("TRACE_RENDERING");

    private final boolean forSlider;
    private final boolean hasLegend;

    public PlotEx(boolean forSlider, boolean hasLegend) {
        this.forSlider = forSlider;
        this.hasLegend = hasLegend;
    }



    /**
     * Dataset and renderer are set before the legend is read, so getLegendItems can see the
     * renderer's series.
     */
    void init(TimeSeriesCollection dataset, ChartExRenderer renderer){
        final TimeRangeSelectionModel.VisibleTimeRangeModel visibleTimeRangeModel = Context.lookup(TimeRangeSelectionModel.VisibleTimeRangeModel.class);

        setBackgroundPaint(Color.white);

        setDataset(dataset);
        setRenderer(renderer);

        final NumberAxis rangeAxis = new NumberAxis(renderer.getYLabel());
        final ValueAxis domainAxis = new NumberAxis(renderer.getXLabel());
        // Zero margins make the axis end exactly at its bounds, with no padding beyond the visible
        // range.
        domainAxis.setLowerMargin(0.);
        domainAxis.setUpperMargin(0.);
        // Without a registered model the axis keeps its own default range; with one, both bounds
        // come from the model in nanoseconds.
        if (visibleTimeRangeModel != null) {
            domainAxis.setLowerBound(visibleTimeRangeModel.getMinimum(TimeUnit.NANOSECONDS));
            domainAxis.setUpperBound(visibleTimeRangeModel.getMaximum(TimeUnit.NANOSECONDS));
        }

        // The slider variant strips every decoration so the series fill the whole plot area.
        if (forSlider) {
            setRangeGridlinesVisible(false);
            setDomainGridlinesVisible(false);
            setInsets(RectangleInsets.ZERO_INSETS);
            setAxisOffset(RectangleInsets.ZERO_INSETS);
            setOutlineVisible(false);

            rangeAxis.setVisible(false);
            domainAxis.setVisible(false);
        } else {
            setRangeGridlinePaint(Color.gray);
            setDomainGridlinePaint(Color.gray);

            // XYPlot draws this message in place of the series when there is nothing to plot.
            setNoDataMessage("No Data");
            setNoDataMessagePaint(Color.LIGHT_GRAY);
            setNoDataMessageFont(new Font("Arial", Font.PLAIN, 50));
        }

        if (hasLegend) {
            // Fixing the legend items freezes them as built now, so later getLegendItems calls
            // return this same collection instead of rebuilding it from the renderer.
            setFixedLegendItems(getLegendItems());
        }
        setDomainAxis(domainAxis);
        setRangeAxis(rangeAxis);
    }
    
    @Override
    public boolean render(Graphics2D g2, Rectangle2D dataArea, int index, PlotRenderingInfo info, CrosshairState crosshairState) {
        // -1 is only a placeholder; start_time is read only under the same flag.
        long start_time = TRACE_RENDERING ? System.currentTimeMillis() : -1;

        if(TRACE_RENDERING) {
            System.out.println(start_time + ": STARTED RENDERING");
        }

        XYDataset dataset = getDataset(index);
        // A null or empty dataset returns false, reporting that nothing was drawn for this index,
        // before the renderer is even checked.
        if (DatasetUtils.isEmptyOrNull(dataset)) {
            return false;
        }
        final XYItemRenderer r = getRenderer();
        // Any other renderer gets the standard per-item drawing of XYPlot.
        if(!(r instanceof ChartExRenderer)) {
            return super.render(g2, dataArea, index, info, crosshairState);
        }
        final ChartExRenderer renderer = (ChartExRenderer)r;

        // Note that we allow for a match of a dataset and axis at a specified index only

        final ValueAxis xAxis = getDomainAxisForDataset(index);
        // Axes are taken for this dataset index, so a dataset is drawn only against the axes
        // mapped to it.
        final ValueAxis yAxis = getRangeAxisForDataset(index);

        // One call draws every series; the renderer owns the loop over items and any entity
        // creation.
        renderer.drawAllSeries(g2, dataArea, this, dataset, xAxis, yAxis, info);

        if(TRACE_RENDERING) {
            long end_time = System.currentTimeMillis();
            System.out.println(end_time + ": RENDERING DONE in " + (end_time - start_time) + " ms.");

            // info is null when the caller collects no rendering info, so the entity count is only
            // available otherwise.
            if(info != null) {
                EntityCollection entityCollection = info.getOwner().getEntityCollection();
                System.out.println(entityCollection.getEntityCount() + " entities added");
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }
        if(!(obj instanceof PlotEx)) {
            return false;
        }
        final PlotEx other = (PlotEx) obj;
        // Two plots are equal only when both flags match and XYPlot's own comparison also
        // succeeds.
        return forSlider == other.forSlider && hasLegend == other.hasLegend && super.equals(obj);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Each flag is folded in with the multiplier 47, so plots differing only in a flag usually
        // hash apart.
        hash = 47 * hash + (forSlider ? 1 : 0);
        hash = 47 * hash + (hasLegend ? 1 : 0);
        return hash;
    }

}
