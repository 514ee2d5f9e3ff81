/*
 * Keeps series visibility flags per graph in a static map keyed by graph ID, so a chart rebuilt
 * for the same graph gets its earlier choices back until reset clears them.
 * createChartSeriesVisibilityModel builds a model with one SeriesInfo per legend item, pairing the
 * item with the renderer of its dataset. On first use for a graph, the flags array is seeded from
 * the graph definition and must match the legend item count. Changing visibility writes the flag
 * into the shared array, switches the renderer's series visibility and recolours the legend label.
 * Every access to the map synchronizes on the map.
 */
package com.lanmeno.log.gui.utils.jfreechart;

import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.model.PlotSeriesVisibilityModel;
import com.lanmeno.log.gui.model.support.AbstractModel;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.general.Dataset;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public final class PlotSeriesVisibilitySupport {

    /**
     * Arrays are indexed by legend position. All access synchronizes on the map itself.
     */
    private static final Map<Integer, boolean[]> map = new HashMap<>();

    private PlotSeriesVisibilitySupport() {
    }

    public static PlotSeriesVisibilityModel createChartSeriesVisibilityModel(GraphDefinition gd, JFreeChart chart) {
        return new PlotSeriesVisibilityModelImpl(gd, chart);
    }

    /**
     * After clearing, the next model for any graph seeds its flags again from its GraphDefinition.
     */
    public static void reset() {
        synchronized (map) {
            map.clear();
        }
    }

    private static class PlotSeriesVisibilityModelImpl extends AbstractModel implements PlotSeriesVisibilityModel {

        private final List<SeriesInfo> data;
        private final Integer graphID;
        private final JFreeChart chart;
        /**
         * Each SeriesInfoImpl takes the current value and increments it, so the n-th legend item
         * created gets position n, which is also the flag index initData reads for it.
         */
        private int nextPosition;

        private PlotSeriesVisibilityModelImpl(GraphDefinition gd, JFreeChart chart) {
            // graphID must be assigned before initData runs, because initData and each
            // SeriesInfoImpl constructor use it as the map key.
            this.graphID = gd.getID();
            this.data = initData(gd, chart);
            this.chart = chart;
        }

        @Override
        public List<SeriesInfo> getSeriesInfoData() {
            return data;
        }

        private List<SeriesInfo> initData(GraphDefinition gd, JFreeChart chart) {
            final LegendItemCollection legendItems = chart.getPlot().getLegendItems();
            List<SeriesInfo> info = new ArrayList<>();
            boolean[] data;
            synchronized (map) {
                data = map.get(graphID);
                // The first model for a graph stores the array from the definition; setVisible
                // later writes into that same stored array.
                if (data == null) {
                    data = gd.getInitialSeriesVisibilityState();
                    // Flags are matched to legend items by position, so for example 3 flags for 4
                    // legend items would leave one item without a flag.
                    if (data.length != legendItems.getItemCount()) {
                        throw new InternalError("Unexpected difference in sizes");
                    }
                    map.put(graphID, data);
                }
            }
            Iterator<LegendItem> it = legendItems.iterator();
            XYPlot plot = (XYPlot) chart.getPlot();
            int idx = 0;
            while (it.hasNext()) {
                LegendItem i = it.next();
                // The renderer is chosen by the legend item's dataset index, since each dataset
                // can have its own renderer.
                XYItemRenderer r = plot.getRenderer(i.getDatasetIndex());
                // idx advances in the same order as position, so the third legend item reads
                // data[2] and later writes to index 2.
                info.add(new SeriesInfoImpl(i, r, data[idx++]));
            }
            return info;
        }

        @Override
        public void showAll(boolean show) {
            // The non-short-circuit | inside reduce lets every series be updated; notify is false
            // per series, so the chart and listeners hear one change, and only if at least one
            // series changed.
            if (data.stream()
                    .map(SeriesInfoImpl.class::cast)
                    .map(i -> i.setVisible(show, false))
                    .reduce(false, (st, res) -> st | res)) {
                chart.fireChartChanged();
                fireChange();
            }
        }

        private final class SeriesInfoImpl implements SeriesInfo {

            /**
             * position is already assigned here, because field initializers run before the
             * constructor body; the initial flag is applied without notifying anyone.
             */
            public SeriesInfoImpl(LegendItem i, XYItemRenderer r, boolean init) {
                this.item = i;
                this.renderer = r;
                setVisible(init, false);
            }

            private final LegendItem item;
            private final XYItemRenderer renderer;
            private final int position = nextPosition++;

            @Override
            public String getLabel() {
                return item.getLabel();
            }

            @Override
            public boolean isVisible() {
                // A series without data reports not visible, even if the renderer still shows it
                // as visible.
                return hasData() && renderer.isSeriesVisible(item.getSeriesIndex());
            }

            @Override
            public boolean hasData() {
                Dataset dataset = item.getDataset();
                // Only TimeSeriesCollection datasets can count as having data; any other dataset
                // type reads as empty.
                if (dataset instanceof TimeSeriesCollection) {
                    TimeSeriesCollection c = (TimeSeriesCollection) dataset;
                    TimeSeries s = c.getSeries(item.getSeriesIndex());
                    return !s.isEmpty();
                }
                return false;
            }

            @Override
            public void setVisible(boolean visible) {
                setVisible(visible, true);
            }

            /**
             * Returns whether anything changed. With data, the flag is stored even when the
             * renderer already matches, and then false is returned. Without data, the series is
             * forced hidden with a very light label, the stored flag is left alone so the user's
             * choice survives, and true is returned.
             */
            private boolean setVisible(boolean visible, boolean notify) {
                if (hasData()) {
                    synchronized (map) {
                        map.get(graphID)[position] = visible;
                    }
                    Boolean current = renderer.getSeriesVisible(item.getSeriesIndex());
                    // A null result means the renderer holds no explicit setting for this series,
                    // so the value is always applied then.
                    if (current != null && current == visible)
                        return false;
                    renderer.setSeriesVisible(item.getSeriesIndex(), visible, notify);
                    // Visible series get a black label, hidden ones mid grey; series without data
                    // get a lighter grey below.
                    item.setLabelPaint(visible ? Color.BLACK : new Color(150, 150, 150));
                } else {
                    renderer.setSeriesVisible(item.getSeriesIndex(), false, notify);
                    item.setLabelPaint(new Color(230, 230, 230));
                }
                // Only the public single-series setter notifies; bulk and initial updates pass
                // false.
                if (notify) {
                    fireChange();
                }
                return true;
            }

            @Override
            public Paint getPaint() {
                return renderer.getSeriesPaint(item.getSeriesIndex());
            }

        }

    }

}
