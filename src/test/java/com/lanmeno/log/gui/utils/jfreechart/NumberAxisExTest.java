/*
 * Draws a chart whose domain axis is a NumberAxisEx into an 800×300 image at four ranges. For each
 * range it walks every tick the axis chose, formats the value with the axis's own format override
 * and measures the label with the tick-label font. The last range repeats the first, so zooming
 * back out must also give labels that do not overlap.
 */
package com.lanmeno.log.gui.utils.jfreechart;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertTrue;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.Test;

/**
 * The time axis of a chart, in seconds, zoomed from the whole log to a second, a few
 * milliseconds and back.
 */
public class NumberAxisExTest {

    @Test
    public void tickLabelsDoNotOverlapAtAnyZoom() {
        NumberAxisEx axis = new NumberAxisEx();
        JFreeChart chart = new JFreeChart(new XYPlot(new XYSeriesCollection(), axis, new NumberAxis(), new XYLineAndShapeRenderer()));
        BufferedImage image = new BufferedImage(800, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        for (double[] seconds : new double[][]{{0, 100}, {2, 3}, {2, 2.003}, {0, 100}}) {
            // Ranges are given in seconds and set in nanoseconds, so 2.003 s becomes 2.003e9.
            axis.setRange(seconds[0] * 1e9, seconds[1] * 1e9);
            ChartRenderingInfo info = new ChartRenderingInfo();
            chart.draw(g2, new Rectangle2D.Double(0, 0, 800, 300), info);
            Rectangle2D dataArea = info.getPlotInfo().getDataArea();
            FontMetrics fm = g2.getFontMetrics(axis.getTickLabelFont());
            double unit = axis.getTickUnit().getSize();
            double previousEnd = Double.NEGATIVE_INFINITY;
            // The first tick is the smallest multiple of the tick unit not below the lower bound.
            // Each label is centred on its tick's x and must start at or after the right end of
            // the previous one.
            for (double v = Math.ceil(axis.getLowerBound() / unit) * unit; v <= axis.getUpperBound(); v += unit) {
                String label = axis.getNumberFormatOverride().format(v);
                double x = axis.valueToJava2D(v, dataArea, RectangleEdge.BOTTOM);
                double width = fm.getStringBounds(label, g2).getWidth();
                assertTrue(seconds[0] + ".." + seconds[1] + " s: \"" + label + "\" overlaps its neighbour", x - width / 2 >= previousEnd);
                previousEnd = x + width / 2;
            }
        }
    }
}
