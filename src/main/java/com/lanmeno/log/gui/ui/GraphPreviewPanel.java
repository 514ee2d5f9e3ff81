/*
 * Shows a compact XY chart of one graph and paints the selected time range over its data area as
 * two translucent red vertical lines with a faint band between them. The graph comes from the
 * shared Context, or from the first graph of the Context's PlotData when no GraphDefinition is
 * present. Listeners on the time-range and UI-element selection models are added in addNotify and
 * removed in removeNotify, so they act only while the panel is in a displayed hierarchy. Each
 * selection change marks the chart changed and repaints, and paint draws the overlay after the
 * chart.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.graphs.api.PlotData;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.TimeRange;
import com.lanmeno.log.gui.model.TimeRangeSelectionModel;
import com.lanmeno.log.gui.model.UIElementSelectionModel;
import com.lanmeno.log.gui.utils.jfreechart.ChartEx;
import com.lanmeno.log.gui.utils.jfreechart.ChartPanelEx;
import com.lanmeno.log.gui.utils.jfreechart.JFreeChartSupport;
import com.lanmeno.log.model.api.RelativeTimestamp;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.ChartProgressEvent;
import org.openide.util.Lookup;
import org.openide.util.lookup.ProxyLookup;

public final class GraphPreviewPanel extends JPanel implements Lookup.Provider {

    private final Lookup lookup;
    private final ChartPanelEx chartPanel;
    private final TimeRangeSelectionModel.SelectedTimeRangeModel timeRangeSelectionModel;
    private final TimeRangeSelectionListener timeRangeSelectionListener;

    public GraphPreviewPanel() {
        setLayout(new BorderLayout());
        setMinimumSize(new Dimension(100,100));
        setPreferredSize(new Dimension(100,100));

        // When Context has no GraphDefinition, this falls back to graph index 0 of the PlotData in
        // Context, so that case needs a PlotData registered there.
        GraphDefinition gd =
                Optional.ofNullable(Context.lookup(GraphDefinition.class))
                        .orElseGet(() -> Context.lookup(PlotData.class).getGraphDefinition(0));

        ChartEx chart = JFreeChartSupport.createXYGraph(gd,false,false);

        // Clearing the title and both axis labels leaves the whole 100x100 area to the plot.
        chart.setTitle(null);
        chart.setRangeAxisLabel(null);
        chart.setDomainAxisLabel(null);

        // The overlay is drawn in paint after super.paint, so repainting once the chart finishes
        // drawing puts the overlay back on top of the new chart image.
        chart.getChart().addProgressListener((e) -> {
            if (ChartProgressEvent.DRAWING_FINISHED==e.getType()) {
                repaint();
            }
        });

        chartPanel = new ChartPanelEx(chart,false,false);
        // Merges both lookups so callers of getLookup see objects from the chart and from its
        // panel.
        lookup = new ProxyLookup(chart.getLookup(),chartPanel.getLookup());

        timeRangeSelectionModel =  Context.lookup(TimeRangeSelectionModel.SelectedTimeRangeModel.class);
        timeRangeSelectionListener = new TimeRangeSelectionListener();

        add(chartPanel);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Registering here rather than in the constructor ties the listener to the panel being
        // shown, and removeNotify undoes both registrations in the same pairing.
        timeRangeSelectionModel.addChangeListener(timeRangeSelectionListener);
        UIElementSelectionModel.getInstance().addChangeListener(timeRangeSelectionListener);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        timeRangeSelectionModel.removeChangeListener(timeRangeSelectionListener);
        UIElementSelectionModel.getInstance().removeChangeListener(timeRangeSelectionListener);
    }

    /**
     * One listener serves both models: it forces the chart to redraw and then repaints the panel
     * so the overlay is recomputed against the current selection.
     */
    private final class TimeRangeSelectionListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            chartPanel.getChart().fireChartChanged();
            repaint();
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        TimeRange selectedTimeRange = timeRangeSelectionModel.getSelection();
        // With no selection, only the chart is painted.
        if (selectedTimeRange == null) {
            return;
        }

        if(chartPanel == null) {
            return;
        }
        // Works on a copy of the graphics so the transform, clip, colour and composite set below
        // do not leak to other painting; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        Rectangle2D screenDataArea = chartPanel.getScreenDataArea();

        // The data area is in the chart panel's coordinates, so shifting by the chart panel's
        // position maps it into this panel's, and the clip keeps the overlay inside the plot's
        // data area.
        AffineTransform translate = AffineTransform.getTranslateInstance(chartPanel.getX(), chartPanel.getY());
        g2.transform(translate);
        g2.setClip(screenDataArea);

        JFreeChart chart = chartPanel.getChart();
        if (chart != null) {
            ValueAxis axis = chart.getXYPlot().getDomainAxis();
            double s = axis.getLowerBound();
            double e = axis.getUpperBound();

            double gx = screenDataArea.getX();
            double gw = screenDataArea.getWidth();

            RelativeTimestamp start = selectedTimeRange.getStart();
            RelativeTimestamp end = selectedTimeRange.getEnd();
            // Maps a timestamp, taken in nanoseconds, linearly onto the data area: x = gx + gw *
            // (t - s) / (e - s). Example: axis 0..1000, data area at x 50 with width 200, start at
            // 250 ns gives 50 + 200 * 250 / 1000 = 100. A null endpoint is placed at x 0.
            double x1 = start == null ? 0 : gw * (start.getInUnits(TimeUnit.NANOSECONDS) - s) / (e - s) + gx;
            double x2 = end == null ? 0 : gw * (end.getInUnits(TimeUnit.NANOSECONDS) - s) / (e - s) + gx;
            g2.setColor(Color.red);

            // Boundary lines are drawn at 50% opacity and the band between them at 5% so the chart
            // stays readable underneath.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            g2.draw(new Line2D.Double(x1, screenDataArea.getY(), x1, screenDataArea.getY() + screenDataArea.getHeight()));
            g2.draw(new Line2D.Double(x2, screenDataArea.getY(), x2, screenDataArea.getY() + screenDataArea.getHeight()));

            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.05f));
            g2.fill(new Rectangle2D.Double(x1, screenDataArea.getY(), x2 - x1, screenDataArea.getHeight()));
        }
        g2.dispose();
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }
}
