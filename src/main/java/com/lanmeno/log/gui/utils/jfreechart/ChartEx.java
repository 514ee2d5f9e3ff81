/*
 * Wraps one JFreeChart together with the graph definition it plots and a flag marking it as the
 * main chart, and exposes a lookup fixed at construction. The lookup holds a series-visibility
 * model built for this chart, the marks category model taken from the global context, and the
 * chart itself. Title and axis-label setters forward to the chart and its XY plot. Clicked chart
 * items are turned into record elements that point back into the graph definition.
 */
package com.lanmeno.log.gui.utils.jfreechart;

import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.marks.MarksModel;
import com.lanmeno.log.gui.model.Context;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.XYItemEntity;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public final class ChartEx implements Lookup.Provider {

    private final JFreeChart chart;
    private final GraphDefinition graphDefinition;
    private final boolean isMainChart;
    private final Lookup lookup;

    public ChartEx(GraphDefinition graphDefinition, JFreeChart chart, boolean isMainChart) {
        lookup = Lookups.fixed(
            PlotSeriesVisibilitySupport.createChartSeriesVisibilityModel(graphDefinition, chart),
            Context.lookup(MarksModel.class).getCategoriesModel(),
            chart);
        this.chart = chart;
        this.graphDefinition = graphDefinition;
        this.isMainChart = isMainChart;
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }

    public JFreeChart getChart() {
        return chart;
    }

    public boolean isMainChart() {
        return isMainChart;
    }

    public GraphDefinition getGraphDefinition() {
        return graphDefinition;
    }

    public void setTitle(String title) {
        chart.setTitle(title);
    }

    public void setDomainAxisLabel(String label) {
        chart.getXYPlot().getDomainAxis().setLabel(label);
    }

    public void setRangeAxisLabel(String label) {
        chart.getXYPlot().getRangeAxis().setLabel(label);
    }

    /**
     * The item count passed on is the size of the whole series in the entity's dataset, not only
     * its visible range. The index pair is kept as the dataset reports it.
     */
    public JFreeChartRecordElement createInfoElementFor(XYItemEntity e) {
        int seriesIndex = e.getSeriesIndex();
        int itemIndex = e.getItem();
        int itemCount = e.getDataset().getItemCount(seriesIndex);
        return JFreeChartRecordElement.create(graphDefinition, seriesIndex, itemIndex, itemCount);
    }

}
