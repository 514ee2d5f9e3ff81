/*
 * Builds and tunes JFreeChart time-series charts for GraphDefinitions. initTimeSeries converts
 * each data series into a TimeSeries on a shared thread pool. Results are cached through a soft
 * reference on the series and reused only when the log model's time adjustment matches.
 * createXYGraph puts the series in a dataset, colours them, picks the renderer mode and axis
 * formatting, and wraps the result in a ChartEx. Helpers convert between TimeRange and JFreeChart
 * Range in a given unit, rescale chart fonts, and build star shapes.
 */
package com.lanmeno.log.gui.utils.jfreechart;

import com.lanmeno.log.gui.graphs.api.DataSeries;
import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.model.TimeRange;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogRecordsList;
import com.lanmeno.log.model.spi.LogDataConverter;
import com.lanmeno.log.model.spi.LogRecordLabelConverter;
import com.lanmeno.log.parser.support.TimeAdjustmentSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.lang.ref.SoftReference;
import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.Range;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;

public final class JFreeChartSupport {

    /**
     * Shared cached pool that runs one conversion task per uncached series in initTimeSeries.
     */
    private static final ExecutorService RP = Executors.newCachedThreadPool();

    private JFreeChartSupport() {
    }

    /**
     * Returns false and changes nothing unless c is a ChartPanel. Legend items and axis labels get
     * fontSize and tick labels two points less; for example, 12 gives 10-point ticks.
     */
    public static boolean adjustFontSize(Component c, float fontSize) {
        if (!(c instanceof ChartPanel)) {
            return false;
        }
        ChartPanel cp = (ChartPanel) c;
        JFreeChart chart = cp.getChart();
        Stream<?> stream = chart.getSubtitles().stream();
        stream.filter(LegendTitle.class::isInstance)
                .map(LegendTitle.class::cast)
                .forEachOrdered((t) -> t.setItemFont(t.getItemFont().deriveFont(fontSize)));
        XYPlot plot = cp.getChart().getXYPlot();
        ValueAxis domainAxis = plot.getDomainAxis();
        domainAxis.setTickLabelFont(domainAxis.getTickLabelFont().deriveFont(fontSize - 2));
        domainAxis.setLabelFont(domainAxis.getLabelFont().deriveFont(fontSize));
        ValueAxis rangeAxis = plot.getRangeAxis();
        rangeAxis.setTickLabelFont(rangeAxis.getTickLabelFont().deriveFont(fontSize - 2));
        rangeAxis.setLabelFont(rangeAxis.getLabelFont().deriveFont(fontSize));
        return true;
    }

    /**
     * Expresses both ends in timeUnit as doubles; fromJFCRange does the reverse.
     */
    public static Range toJFCRange(TimeRange timeRange, TimeUnit timeUnit) {
        double start = timeRange.getStart().getInUnits(timeUnit);
        double end = timeRange.getEnd().getInUnits(timeUnit);
        return new Range(start, end);
    }

    public static TimeRange fromJFCRange(Range range, TimeUnit timeUnit) {
        // k is nanoseconds per unit. For example, MILLISECONDS gives 1000000, so a bound of 2.5
        // becomes 2500000 ns. The long cast then truncates any remaining fraction toward zero.
        long k = TimeUnit.NANOSECONDS.convert(1L, timeUnit);
        long start = (long) (range.getLowerBound() * k);
        long end = (long) (range.getUpperBound() * k);
        return new TimeRange(start, end, TimeUnit.NANOSECONDS);
    }

    public static ChartEx createXYGraph(GraphDefinition gd, boolean forSlider, boolean hasLegend) {
        TimeSeries[] timeSeries = initTimeSeries(gd);
        return createXYGraph(gd, timeSeries, forSlider, hasLegend);
    }

    public static ChartEx createXYGraph(GraphDefinition gd, TimeSeries[] timeSeries, final boolean forSlider, final boolean hasLegend) {
        PlotEx plot = new PlotEx(forSlider, hasLegend);
        JFreeChart chart = new JFreeChart(gd.getCategoryName() + ": " + gd.getTitle(), JFreeChart.DEFAULT_TITLE_FONT, plot, hasLegend);
        // forSlider takes precedence over hasLegend. A legend without a slider means the main
        // chart, and neither means a preview.
        final ChartExRenderer.ChartRendererMode mode;
        if (forSlider) {
            mode = ChartExRenderer.ChartRendererMode.SLIDER;
        } else if (hasLegend) {
            mode = ChartExRenderer.ChartRendererMode.MAIN;
        } else {
            mode = ChartExRenderer.ChartRendererMode.PREVIEW;
        }
        ChartFactory.getChartTheme().apply(chart);
        ChartExRenderer renderer = new ChartExRenderer(gd, mode);
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        List<DataSeries> graphData = gd.getGraphData();
        for (int idx = 0; idx < timeSeries.length; idx++) {
            TimeSeries ts = timeSeries[idx];
            dataset.addSeries(ts);
            // Empty series are painted light grey, and the rest use their DataSeries colour
            // matched by index. timeSeries must therefore line up with gd.getGraphData().
            renderer.setSeriesPaint(idx, ts.isEmpty() ? new Color(230, 230, 230) : graphData.get(idx).getColor());
        }
        plot.init(dataset, renderer);
        LogRecordLabelConverter labelConverter = gd.getLabelConverter();
        NumberAxis rangeAxis = (NumberAxis) chart.getXYPlot().getRangeAxis();
        if (labelConverter != null) {
            // With a label converter, ticks are fixed 1.0 apart and each tick value is shown as
            // the converter's label.
            rangeAxis.setTickUnit(new NumberTickUnit(1.0d, new NumberFormatEx() {
                @Override
                public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
                    return toAppendTo.append(labelConverter.convert(number));
                }
            }));
        } else {
            rangeAxis.setNumberFormatOverride(new NumberFormatEx() {
                @Override
                public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
                    // The tick size is read each time a label is formatted, so the format follows
                    // the axis's current tick unit.
                    double size = rangeAxis.getTickUnit().getSize();
                    return toAppendTo.append(formatNumberForUnitSize(number, size));
                }
            });
        }
        // Only the main chart gets NumberAxisEx as its domain axis; slider and preview keep the
        // plot's own.
        boolean isMainChart = !forSlider && hasLegend;
        if (isMainChart) {
            chart.getXYPlot().setDomainAxis(new NumberAxisEx());
        }
        return new ChartEx(gd, chart, isMainChart);
    }

    /**
     * Alternates outer and inner vertices starting at angle, each step PI/rays apart, for 2*rays
     * points around the origin. For example, rays 5 steps by 36 degrees.
     */
    public static Shape createStarShape(double r_in, double r_out, int rays, double angle) {
        Path2D path = new Path2D.Double();
        double step = Math.PI / rays;
        path.moveTo(Math.cos(angle) * r_out, Math.sin(angle) * r_out);
        for (int i = 1; i < rays + 1; i++) {
            angle += step;
            path.lineTo(Math.cos(angle) * r_in, Math.sin(angle) * r_in);
            angle += step;
            path.lineTo(Math.cos(angle) * r_out, Math.sin(angle) * r_out);
        }
        path.closePath();
        return path;
    }

    /**
     * Returns one TimeSeries per DataSeries in the same order, blocking the caller until every
     * slot is handled.
     */
    public static TimeSeries[] initTimeSeries(GraphDefinition gd) {
        final List<DataSeries> graphData = gd.getGraphData();
        final TimeSeries[] result = new TimeSeries[graphData.size()];
        // Counted down once per series whether it was cached, built or failed, so await returns
        // only after every series is settled.
        final CountDownLatch latch = new CountDownLatch(graphData.size());
        // Holds a worker's failure, which is rethrown on the calling thread after the wait. If
        // several workers fail, the last write is kept.
        final RuntimeException[] failure = new RuntimeException[1];
        for (int idx = 0; idx < graphData.size(); idx++) {
            final int ser_idx = idx;
            final DataSeries ser = graphData.get(idx);
            SoftReference<?> ref = ser.getUserObjectRef();
            Object val = ref == null ? null : ref.get();
            final long timeAdjustmentNano = gd.getLogModel().getTimeAdjustmentNano();
            // Reuse the cached series only if it was built with the current time adjustment
            if (val instanceof TimeSeriesImpl && ((TimeSeriesImpl) val).adjustment == timeAdjustmentNano) {
                result[ser_idx] = (TimeSeriesImpl) val;
                latch.countDown();
            } else {
                // Each series is built inside the log model's time adjustment, so record
                // timestamps match timeAdjustmentNano stored with it.
                RP.submit(() -> {
                    try {
                        TimeAdjustmentSupport.withLogModel(gd.getLogModel(), () -> {
                            LogRecordsList<? extends LogRecord> data = ser.getData();
                            LogDataConverter converter = ser.getConverter();
                            TimeSeriesImpl series = new TimeSeriesImpl(ser.getLabel(), data.size(), timeAdjustmentNano);
                            LogRecordsList.LogRecordsIterator<? extends LogRecord> it = data.iterator();
                            while (it.hasNext()) {
                                LogRecord record = it.next();
                                // An aggregated value from the iterator takes precedence.
                                // Otherwise the converter reads the record, and records with no
                                // value are skipped.
                                Double value = it.getAggregatedValue();
                                if (value == null) {
                                    value = converter.getValue(record);
                                }
                                if (value != null) {
                                    series.add(record, value);
                                }
                            }
                            // Caches the built series softly on the DataSeries; if the garbage
                            // collector clears it, the next call rebuilds it.
                            ser.setUserObjectRef(new SoftReference<>(series));
                            result[ser_idx] = series;
                        });
                    } catch (RuntimeException ex) {
                        failure[0] = ex;
                    } finally {
                        latch.countDown();
                    }
                });
            }
        }
        try {
            // If interrupted, the exception is logged and the method continues, so slots of
            // unfinished series may still be null.
            latch.await();
        } catch (InterruptedException ex) {
            Logger.getLogger(JFreeChartSupport.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        return result;
    }

    /**
     * TimeSeries filled in bulk by initTimeSeries, whose overridden mutators below throw
     * IllegalStateException. adjustment records the time shift used to build it, for the cache
     * check.
     */
    private static class TimeSeriesImpl extends TimeSeries {

        private final long adjustment;

        public TimeSeriesImpl(String name, int size, long adjustment) {
            super(name);
            super.setDescription(name);
            timePeriodClass = FixedMillisecond.class;
            this.adjustment = adjustment;
            ((ArrayList) data).ensureCapacity(size);
        }

        // Appends directly to the backing list, skipping ordering checks and change events
        private void add(LogRecord record, Double value) {
            // The nanosecond timestamp is stored as the FixedMillisecond value, so x positions are
            // in nanoseconds.
            long ns = record.getEventRelativeTimestamp().getInUnits(TimeUnit.NANOSECONDS);
            data.add(new TimeSeriesDataItem(new FixedMillisecond(ns), value));
        }

        /**
         * Each of these mutators throws, so the series stays as initTimeSeries built it.
         */
        @Override
        public void update(int i, Number number) {
            throw new IllegalStateException();
        }

        @Override
        public TimeSeriesDataItem addOrUpdate(TimeSeriesDataItem tsdi) {
            throw new IllegalStateException();
        }

        @Override
        public void removeAgedItems(boolean bln) {
            throw new IllegalStateException();
        }

        @Override
        public void removeAgedItems(long l, boolean bln) {
            throw new IllegalStateException();
        }

    }
}
