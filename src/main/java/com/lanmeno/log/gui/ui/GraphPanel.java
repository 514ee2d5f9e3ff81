/*
 * Shows one graph as a main time-series chart above a range slider chart, and keeps the main
 * chart's axes in step with the Context's visible time range and visible value range models in
 * both directions. Listeners are attached in addNotify and removed in removeNotify. A flag stops
 * the chart's own axis updates from echoing back from the time model. The panel's lookup offers
 * save and copy actions.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.actions.ClipboardTransferable;
import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.TimeRange;
import com.lanmeno.log.gui.model.TimeRangeSelectionModel;
import com.lanmeno.log.gui.model.UIElementSelectionModel;
import com.lanmeno.log.gui.model.VisibleValueRangeModel;
import com.lanmeno.log.gui.model.spi.Savable;
import com.lanmeno.log.gui.utils.jfreechart.ChartEx;
import com.lanmeno.log.gui.utils.jfreechart.ChartPanelEx;
import com.lanmeno.log.gui.utils.jfreechart.JFreeChartSupport;

import java.awt.BorderLayout;
import java.util.concurrent.TimeUnit;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.event.PlotChangeListener;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.data.time.TimeSeries;
import org.openide.util.lookup.ProxyLookup;

public final class GraphPanel extends ContentPanel
{
    
    /**
     * Both charts are built from one TimeSeries array, so they show the same data; only the
     * boolean arguments differ.
     */
    public static GraphPanel create( GraphDefinition gd )
    {
        final TimeSeries[] series = JFreeChartSupport.initTimeSeries( gd );
        ChartEx mainChart = JFreeChartSupport.createXYGraph( gd, series, false, true );
        ChartEx sliderChart = JFreeChartSupport.createXYGraph( gd, series, true, false );
        return new GraphPanel( mainChart, sliderChart );
    }
    
    private RangeSlider rangeSlider;
    private ChartPanelEx chartPanel ;
    private final GraphListener graphListener = new GraphListener();
    private final TimeRangeSelectionModel.VisibleTimeRangeModel visibleTimeRangeModel = Context.lookup( TimeRangeSelectionModel.VisibleTimeRangeModel.class );
    private final TimeSelectionListener timeSelectionListener = new TimeSelectionListener(); 
    private final VisibleValueRangeModel visibleValueRangeModel = Context.lookup( VisibleValueRangeModel.class );
    private final ValueRangeSelectionListener visibleValueRangeListener = new ValueRangeSelectionListener();
    private final SelectionListener selectionListener ;
    /**
     * True only while axisChanged pushes the axis range into the time model, so that model's
     * change event does not set the axis range back.
     */
    private boolean visibleRangeChangedBySelf = false;
    private final ChartEx mainChart;
    private final ChartEx sliderChart;
    
    private GraphPanel( ChartEx mainChart, ChartEx sliderChart ) {
        // The panel's lookup offers ic's Savable and ClipboardTransferable entries plus whatever
        // the main chart's lookup holds.
        super( new ProxyLookup( mainChart.getLookup() ));
        this.mainChart = mainChart;
        this.sliderChart = sliderChart;
        setLayout( new BorderLayout() );
        addCharts();
        selectionListener = new SelectionListener( mainChart );
    }
    
    private void addCharts() {
        
        chartPanel = new ChartPanelEx( mainChart, true, true );
        // The slider is bound to the visible time range model, which must therefore also be a
        // BoundedRangeModel.
        rangeSlider = new RangeSlider( sliderChart, (BoundedRangeModel) visibleTimeRangeModel );
        
        // Sets the main chart's time axis from the current selection once; the event argument is
        // not read.
        timeSelectionListener.stateChanged(null);
        
        add(chartPanel, BorderLayout.CENTER);
        add(rangeSlider, BorderLayout.SOUTH);
        // Route save and copy requests found through the lookup to the chart panel.
        ic.add((Savable)() -> { chartPanel.doSaveAs(); } );
        ic.add((ClipboardTransferable)() -> { chartPanel.copyToClipboard(); } );
    }
    
    private class ValueRangeSelectionListener implements ChangeListener {
        @Override
        public void stateChanged( ChangeEvent e ) {
            ValueAxis rangeAxis = mainChart.getChart().getXYPlot().getRangeAxis();
            // Value ranges are stored per graph id; with no stored range the axis returns to
            // auto-ranging.
            Range range = visibleValueRangeModel.getVisibleValueRange(mainChart.getGraphDefinition().getID());
            if ( range != null ) {
                rangeAxis.setRange( range );
            } else {
                rangeAxis.setAutoRange( true );
            }
        }
    }

    private class TimeSelectionListener implements ChangeListener {
        @Override
        public void stateChanged( ChangeEvent e ) {
            if ( visibleRangeChangedBySelf ) return;
            TimeRange selection = visibleTimeRangeModel.getSelection();
            // Selections of 10 ms or less leave the axis unchanged, so a 5 ms selection is not
            // zoomed to, yet the panel is still revalidated and repainted.
            if ( selection.length( TimeUnit.MILLISECONDS ) > 10 ) {
                Range range = JFreeChartSupport.toJFCRange( selection, TimeUnit.NANOSECONDS );
                JFreeChart chart = chartPanel.getChart();
                if ( chart != null) chart.getXYPlot().getDomainAxis().setRange( range );
            }
            GraphPanel.this.revalidate();
            GraphPanel.this.repaint();
        }
    }
    
    private class GraphListener implements AxisChangeListener, PlotChangeListener {
        /**
         * Follows the time axis that a change of the display time units puts in place.
         */
        @Override
        public void plotChanged( PlotChangeEvent pce ) {
            ValueAxis axis = mainChart.getChart().getXYPlot().getDomainAxis();
            // The hasListener check keeps the listener from being registered twice on the same
            // axis.
            if ( !axis.hasListener( this ) ) axis.addChangeListener( this );
        }

        @Override
        public void axisChanged( AxisChangeEvent ace ) {
            // Each domain or range axis change writes both the time range, converted to
            // nanoseconds, and the value range back into the models.
            JFreeChart chart = chartPanel.getChart();
            if ( chart != null) {
                Range xrange = chart.getXYPlot().getDomainAxis().getRange();
                TimeRange timeRange = JFreeChartSupport.fromJFCRange(xrange, TimeUnit.NANOSECONDS);
                try {
                    // The finally block clears the flag even if setSelection throws, so later
                    // model changes still reach the axis.
                    visibleRangeChangedBySelf = true;
                    visibleTimeRangeModel.setSelection( timeRange );
                } finally {
                    visibleRangeChangedBySelf = false;
                }
                Range yrange = chart.getXYPlot().getRangeAxis().getRange();
                visibleValueRangeModel.setVisibleValueRange( mainChart.getGraphDefinition().getID(), yrange );
            }
        }
    }
    
    /**
     * Model and chart listeners exist only while the panel is displayable, so a removed panel
     * stops receiving model updates.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        installListeners();
    }

    @Override
    public void removeNotify() {
        uninstallListeners();
        super.removeNotify();
    }

    private void installListeners() {
        rangeSlider.setModel( (BoundedRangeModel) visibleTimeRangeModel );
        visibleTimeRangeModel.addChangeListener( timeSelectionListener );
        visibleValueRangeModel.addChangeListener( visibleValueRangeListener );
        UIElementSelectionModel.getInstance().addChangeListener( selectionListener );
        XYPlot plot = mainChart.getChart().getXYPlot();
        plot.getDomainAxis().addChangeListener( graphListener );
        plot.getRangeAxis().addChangeListener( graphListener );
        plot.addChangeListener( graphListener );
        // Applies the stored value range right away, as changes made while the panel was detached
        // produced no event here.
        visibleValueRangeListener.stateChanged( null );
    }

    private void uninstallListeners() {
        // Gives the slider a fresh private model so it no longer changes the visible time range
        // while detached.
        rangeSlider.setModel( new DefaultBoundedRangeModel() );
        visibleTimeRangeModel.removeChangeListener( timeSelectionListener );
        visibleValueRangeModel.removeChangeListener( visibleValueRangeListener );
        UIElementSelectionModel.getInstance().removeChangeListener( selectionListener );
        XYPlot plot = mainChart.getChart().getXYPlot();
        plot.getDomainAxis().removeChangeListener( graphListener );
        plot.getRangeAxis().removeChangeListener( graphListener );
        plot.removeChangeListener( graphListener );
    }


    private static class SelectionListener implements ChangeListener
    {
        private final ChartEx mainChart;

        public SelectionListener( ChartEx mainChart_ ) {
            mainChart = mainChart_;
        }

        @Override
        public void stateChanged( ChangeEvent e ) {
            // A change in the UI element selection only forces the main chart to redraw.
            mainChart.getChart().fireChartChanged();
        }
    }
}
