/*
 * Keeps one shared undo history for zoom changes and marks edits, following whichever chart, marks
 * model and visible time model the context currently holds. Lookup listeners registered in static
 * initializers track those objects. Marks edits go straight into the shared UndoManager. A
 * per-chart listener turns axis range changes into ZoomAction edits by comparing them with the
 * last ranges it stored. After each change to the history, updateActions refreshes UNDO and REDO.
 * Undo and redo of a zoom re-apply stored ranges with recording suppressed, then resync the
 * listener's stored ranges.
 */
package com.lanmeno.log.gui.support;

import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.marks.MarksModel;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.TimeRangeSelectionModel;
import com.lanmeno.log.gui.model.VisibleValueRangeModel;
import com.lanmeno.log.gui.utils.UIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.event.PlotChangeListener;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;

/**
 * Undo/Redo Support. This is a Global feature common to all graphs.
 *
 * @see #UNDO
 * @see #REDO
 */
public final class UndoSupport
{
    /**
     * "Undo" action.
     * 
     * @see UndoManager#undo() 
     */
    public static final AbstractAction UNDO = new Action("Undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, UIUtils.MENU_SHORTCUT_KEY_MASK));
    
    /**
     * "Redo" action.
     * 
     * @see UndoManager#redo() 
     */
    public static final AbstractAction REDO = new Action("Redo", KeyStroke.getKeyStroke(KeyEvent.VK_Y, UIUtils.MENU_SHORTCUT_KEY_MASK));
    
    
    /**
     * Creates menu item reflecting {@link #UNDO} or {@link #REDO} action.
     * 
     * @param action one of {@link #UNDO} or {@link #REDO}
     * 
     * @return menu presentation
     */
    public static JMenuItem getMenuPresenter(AbstractAction action) {
        JMenuItem item = new JMenuItem(action);
        // UNDO and REDO are instances of the private Action class, so their keystrokes become menu
        // accelerators; any other action gets an item without one.
        if (action instanceof Action) {
            item.setAccelerator(((Action)action).ks);
        }
        return item;
    }
    
    /**
     * Internal {@link UndoManager}
     */
    private static final UndoManager manager;
    static {
        // Static initializers run in source order; UNDO and REDO are built earlier, but their
        // constructors never touch the manager, and the lookup listeners below are registered only
        // after this assignment.
        manager = new UndoManager();
    }
    
    /**
     * Lookup to return current {@link TimeRangeSelectionModel.VisibleTimeRangeModel}
     */
    private static final Lookup.Result<TimeRangeSelectionModel.VisibleTimeRangeModel> vtlLookupResult = Context.lookupResult(TimeRangeSelectionModel.VisibleTimeRangeModel.class);
    
    /**
     * Current Selection Model. Can be null!
     */
    private static TimeRangeSelectionModel.VisibleTimeRangeModel visibleTimeModel = null;
    
    static {
        vtlLookupResult.addLookupListener((LookupEvent le) -> {
            // May become null when the context holds no such model; plotChanged checks for null
            // before asking whether it is adjusting.
            visibleTimeModel = Context.lookup(TimeRangeSelectionModel.VisibleTimeRangeModel.class);
            updateActions();
        });
    }
    
    /**
     * Lookup to return current {@link JFreeChart}
     */
    private static final Lookup.Result<JFreeChart> jfcLookupResult = Context.lookupResult(JFreeChart.class);
    
    /**
     * Current PlotChangeListenerImpl. Used when a new JFreeChart is activated.
     */
    private static PlotChangeListenerImpl plotChangeListenerImpl = null;
    
    static {
        // Each newly active chart gets its own listener, and plotChangeListenerImpl points to the
        // newest one. The previous listener is removed from its plot first. The actions are
        // refreshed even when there is no chart, because ZoomAction.canUndo depends on a chart
        // being present.
        jfcLookupResult.addLookupListener((LookupEvent le) -> {
            JFreeChart chart = Context.lookup(JFreeChart.class);
            if (plotChangeListenerImpl != null) {
                plotChangeListenerImpl.plot.removeChangeListener(plotChangeListenerImpl);
            }
            if (chart != null) {
                XYPlot plot = chart.getXYPlot();
                plotChangeListenerImpl = new PlotChangeListenerImpl(plot);
                plot.addChangeListener(plotChangeListenerImpl);
            }
            updateActions();
        });
    }
    
    /**
     * Lookup to return current MarksModel
     */
    private static final Lookup.Result<MarksModel> mmLookupResult = Context.lookupResult(MarksModel.class);
    
    /**
     * Marks models that already have an edit listener.
     */
    private static final Set<MarksModel> listenedModels = Collections.newSetFromMap(new WeakHashMap<>());
    
    
    static {
        mmLookupResult.addLookupListener((LookupEvent le) -> {
            MarksModel model = Context.lookup(MarksModel.class);
            // Set.add returns false for a model already seen, so re-activating the same marks
            // model does not attach a second listener that would record each edit twice; weak keys
            // let discarded models be collected.
            if (model != null && listenedModels.add(model)) {
                model.addUndoableEditListener((UndoableEditEvent e) -> {
                    // Marks edits share the history with zooms, so one undo step reverts whichever
                    // of the two happened last.
                    manager.addEdit(e.getEdit());
                    updateActions();
                });
            }
            updateActions();
        });
    }
    
    
    private UndoSupport() {}
    
    
    /**
     * Updates {@link #UNDO} and {@link #REDO} actions accordingly
     * to {@link UndoManager}.
     */
    private static void updateActions() {
        // The presentation names come from UndoManager and include the edit's name, for example
        // "Undo Zoom", so the menu text follows the next step.
        UNDO.setEnabled(manager.canUndo());
        UNDO.putValue(Action.NAME, manager.getUndoPresentationName());
        REDO.setEnabled(manager.canRedo());
        REDO.putValue(Action.NAME, manager.getRedoPresentationName());
    }

    
    /**
     * Propagates undo/redo actions
     */
    private final static class Action extends AbstractAction
    {
        private final KeyStroke ks;
        
        private Action(String name, KeyStroke ks) {
            super(name);
            this.ks = ks;
            setEnabled(false);
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // One class serves both actions; identity with the UNDO constant decides the
            // direction.
            if (this == UNDO) {
                manager.undo();
            } else {
                manager.redo();
            }
            updateActions();
        }
    }

    
    static class PlotChangeListenerImpl implements PlotChangeListener
    {
        private final int graphID;
        private final XYPlot plot;
        
        private Range oldXRange;
        private Range oldYRange;
        
        public PlotChangeListenerImpl(XYPlot plot) {
            this.plot = plot;
            GraphDefinition gd = Context.lookup(GraphDefinition.class);
            this.graphID = gd == null ? -1 : gd.getID();
            // The starting ranges are captured so that the first real change has a before-state to
            // undo to.
            this.oldXRange = plot.getDomainAxis().getRange();
            this.oldYRange = plot.getRangeAxis().getRange();
        }
        
        @Override
        public void plotChanged(PlotChangeEvent event) {
            // Changes made by setRanges during undo or redo are ignored so restoring a zoom does
            // not push a new edit; while the time model is adjusting, intermediate states are
            // skipped and the stored ranges stay put, so the next recorded edit spans from before
            // the adjustment.
            if (inactive || (visibleTimeModel != null && visibleTimeModel.isAdjusting())) {
                return;
            }
            Range newXRange = plot.getDomainAxis().getRange();
            Range newYRange = plot.getRangeAxis().getRange();
            // Example: x going from [0, 10] to [2, 5] with y unchanged yields one edit holding
            // both pairs, and [2, 5] becomes the new baseline; events that leave both ranges equal
            // add nothing.
            if (!newXRange.equals(oldXRange) || !newYRange.equals(oldYRange)) {
                manager.addEdit(new ZoomAction(graphID, oldXRange, oldYRange, newXRange, newYRange));
                updateActions();
                oldXRange = newXRange;
                oldYRange = newYRange;
            }
        }
    }
    /**
     * Shared by every listener instance and set only inside setRanges.
     */
    private static boolean inactive = false;
   
    
    private static class ZoomAction extends AbstractUndoableEdit
    {
        private final Range oldXRange;
        private final Range oldYRange;
        private final Range newXRange;
        private final Range newYRange;
        
        private final int graphID;
        
        private ZoomAction(int graphID, Range oldXRange, Range oldYRange, Range newXRange, Range newYRange) {
            this.graphID = graphID;
            this.oldXRange = oldXRange;
            this.oldYRange = oldYRange;
            this.newXRange = newXRange;
            this.newYRange = newYRange;
        }
        
        @Override
        public String getPresentationName() { return "Zoom"; }
        @Override
        public boolean canRedo() {
            // Without an active chart, setRanges would have no plot to act on, so redo and undo
            // are reported as unavailable.
            JFreeChart chart = Context.lookup(JFreeChart.class);
            return chart != null && super.canRedo();
        }
        @Override
        public boolean canUndo() {
            JFreeChart chart = Context.lookup(JFreeChart.class);
            return chart != null && super.canUndo();
        }
        
        @Override
        public void undo() throws CannotUndoException {
            // super.undo throws when the edit cannot be undone and otherwise flips the state that
            // canRedo relies on, so it must run before the ranges change.
            super.undo();
            setRanges(oldXRange, oldYRange);
            // The current listener's baseline is set to the ranges just applied, so its next
            // plotChanged does not see them as a fresh zoom. Y is synced only for the recorded
            // graph, because for any other graph the y range went to VisibleValueRangeModel rather
            // than the shown axis.
            plotChangeListenerImpl.oldXRange = oldXRange;
            if (sameGraph()) {
                plotChangeListenerImpl.oldYRange = oldYRange;
            }
        }
        
        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            setRanges(newXRange, newYRange);
            plotChangeListenerImpl.oldXRange = newXRange;
            if (sameGraph()) {
                plotChangeListenerImpl.oldYRange = newYRange;
            }
        }
        
        private void setRanges(Range xrange, Range yrange) {
            // The flag is raised before any axis is touched and cleared in finally, so recording
            // resumes even if setting a range throws.
            inactive = true;
            try {
                JFreeChart chart = Context.lookup(JFreeChart.class);
                XYPlot plot = chart.getXYPlot();
                plot.getDomainAxis().setRange(xrange);
                // The x range always goes to the current chart's domain axis; the y range goes to
                // its range axis only when the active graph matches graphID, otherwise it is
                // stored in the value-range model under graphID.
                if (this.sameGraph()) {
                    plot.getRangeAxis().setRange(yrange);
                } else {
                    VisibleValueRangeModel rangeModel = Context.lookup(VisibleValueRangeModel.class);
                    rangeModel.setVisibleValueRange(graphID, yrange);
                }
            } finally {
                inactive = false;
            }
        }
        
        private boolean sameGraph() {
            GraphDefinition gd = Context.lookup(GraphDefinition.class);
            // False when the context has no GraphDefinition, so the y range then goes through
            // VisibleValueRangeModel.
            return gd != null && gd.getID() == graphID;
        }
        
    }
}
