/*
 * Tests the toolbar, menu and chart actions of the window on a G1 log. LogAnalyzer.main opens the
 * log once for the class, and all tests share that window. Graphs are shown by passing a
 * GraphPanel for a chosen GraphDefinition straight to the frame. Tests that change shared models
 * (display units, marks) undo the change in a finally block, so later tests see the starting
 * state. Work on the window runs in onEdt blocks, and waitFor polls until a view, a selection or a
 * dialog appears.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.actions.AboutAction;
import com.lanmeno.log.gui.actions.SearchTextActions;
import com.lanmeno.log.gui.actions.ViewLogAction;
import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.graphs.api.PlotData;
import com.lanmeno.log.gui.marks.Mark;
import com.lanmeno.log.gui.marks.MarksModel;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.DisplayTimeModel;
import com.lanmeno.log.gui.model.LogRecordElement;
import com.lanmeno.log.gui.model.UIElementSelectionModel;
import com.lanmeno.log.gui.utils.jfreechart.ChartPanelEx;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.loganalyzer.LogAnalyzer;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import static com.lanmeno.log.gui.ui.WindowTestSupport.find;
import static com.lanmeno.log.gui.ui.WindowTestSupport.onEdt;
import static com.lanmeno.log.gui.ui.WindowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.AxisEntity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The toolbar, menu and chart actions of the window, on a G1 log of twelve young pauses (lines
 * 2-13) and a full pause (line 14). Needs a display, e.g. Xvfb.
 */
public class WindowActionsTest {

    @BeforeClass
    public static void openLog() throws Exception {
        // Runs once for all the tests; they share the frame and the Context models.
        LogAnalyzer.main(new String[]{Paths.get("src/test/resources/gui/g1u.log").toString()});
        waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
    }

    @AfterClass
    public static void closeWindow() throws Exception {
        // invokeAndWait disposes the frame on the event thread before this method returns.
        SwingUtilities.invokeAndWait(() -> MainFrame.get().dispose());
    }

    @Test
    public void viewLogOpensAtSelectedLineAndFindMovesBetweenHits() throws Exception {
        LogModel model = onEdt(() -> Context.lookup(LogModel.class));
        onEdt(() -> {
            UIElementSelectionModel.getInstance().setSelectedElement(new LogRecordElement(model.getRecordsMap().getRecordAtLine(5), model));
            new ViewLogAction().actionPerformed(null);
            return null;
        });
        LogView view = waitFor(() -> find(MainFrame.get(), LogView.class));
        JTable table = onEdt(() -> find(view, JTable.class));
        // The log view selects the row after it opens, so the test waits for it.
        waitFor(() -> table.getSelectedRow() == 4 ? true : null);
        String info = onEdt(() -> {
            Document document = find(find(MainFrame.get(), InfoPanel.class), JTextPane.class).getDocument();
            return document.getText(0, document.getLength());
        });
        assertTrue(info, info.contains("GC(4) Pause Young"));

        search(view, "pause full", SearchTextActions.FIND_NEXT);
        waitFor(() -> table.getSelectedRow() == 13 ? true : null);
        search(view, "Pause Young", SearchTextActions.FIND_PREV);
        waitFor(() -> table.getSelectedRow() == 12 ? true : null);
        // past the last line the search goes on from the first
        search(view, "Using G1", SearchTextActions.FIND_NEXT);
        waitFor(() -> table.getSelectedRow() == 0 ? true : null);
    }

    /**
     * Opens the find bar with FIND, sets the text, then runs the given direction action, all in
     * one event-thread task.
     */
    private static void search(LogView view, String text, javax.swing.Action direction) throws Exception {
        onEdt(() -> {
            SearchTextActions.FIND.actionPerformed(null);
            TextSearchPanel panel = find(view, TextSearchPanel.class);
            assertTrue(panel.isVisible());
            panel.setSearchText(text);
            direction.actionPerformed(null);
            return null;
        });
    }

    @Test
    public void rangeSliderStartMovesChartAndKeepsEnd() throws Exception {
        showGraph("Young GC", "Pause Durations");
        GraphPanel graph = waitFor(() -> find(MainFrame.get(), GraphPanel.class));
        onEdt(() -> {
            RangeSlider slider = find(graph, RangeSlider.class);
            // The slider is moved to its minimum first, so the start is at a known place; end is
            // the start plus the extent.
            slider.setValue(slider.getMinimum());
            int end = slider.getValue() + slider.getExtent();
            // the slider counts milliseconds, the chart nanoseconds
            slider.setValue(5000);
            // Moving the start to 5000 ms keeps the end where it was.
            assertEquals(end, slider.getValue() + slider.getExtent());
            ValueAxis axis = find(graph, ChartPanelEx.class).getChart().getXYPlot().getDomainAxis();
            // 5000 ms on the slider is 5,000,000,000 ns on the axis.
            assertEquals(TimeUnit.SECONDS.toNanos(5), axis.getLowerBound(), 1);
            assertEquals(TimeUnit.MILLISECONDS.toNanos(end), axis.getUpperBound(), 1);
            return null;
        });
    }

    @Test
    public void timeAxisFollowsDisplayUnitsKeepsZoomAndItsLabelOpensUnitsMenu() throws Exception {
        showGraph("Young GC", "Pause Durations");
        GraphPanel graph = waitFor(() -> find(MainFrame.get(), GraphPanel.class));
        ChartPanelEx panel = onEdt(() -> find(graph, ChartPanelEx.class));
        DisplayTimeModel dtm = onEdt(() -> Context.lookup(DisplayTimeModel.class));
        try {
            ValueAxis axis = onEdt(() -> {
                // The start moves to 3000 ms before the units change to minutes. The axis label
                // changes, but its lower bound stays at 3 s in nanoseconds, so the zoom is kept.
                find(graph, RangeSlider.class).setValue(3000);
                dtm.setUnits(DisplayTimeModel.Units.MINUTES);
                return panel.getChart().getXYPlot().getDomainAxis();
            });
            assertEquals("Elapsed Time (Minutes)", axis.getLabel());
            assertEquals(TimeUnit.SECONDS.toNanos(3), axis.getLowerBound(), 1);
            // the label is drawn at the bottom of the axis, centred under the data
            AxisEntity entity = waitFor(() -> ((Collection<?>) panel.getChartRenderingInfo().getEntityCollection().getEntities()).stream()
                    .filter(e -> e instanceof AxisEntity && ((AxisEntity) e).getAxis() == axis)
                    .map(AxisEntity.class::cast).findFirst().orElse(null));
            onEdt(() -> {
                Rectangle area = entity.getArea().getBounds();
                // The click falls at the middle of the data area, 4 px above the bottom of the
                // axis entity, where the label is.
                int x = (int) panel.getChartRenderingInfo().getPlotInfo().getDataArea().getCenterX();
                panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        x, area.y + area.height - 4, 1, false, MouseEvent.BUTTON1));
                MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
                // The click should open a popup menu, which then heads the selected menu path.
                assertTrue("no units menu", path.length > 0 && path[0] instanceof JPopupMenu);
                // The popup is closed so that it does not stay open over the next test.
                MenuSelectionManager.defaultManager().clearSelectedPath();
                return null;
            });
        } finally {
            onEdt(() -> {
                dtm.setUnits(DisplayTimeModel.Units.SECONDS);
                return null;
            });
        }
    }

    @Test
    public void marklineLabelVisibilityIsKeptPerMark() throws Exception {
        GraphDefinition gd = showGraph("Young GC", "Pause Durations");
        MarksModel marks = onEdt(() -> Context.lookup(MarksModel.class));
        LogRecord record = gd.getRecord(0, 3);
        // A user mark with its label shown, placed at the time and line of a record of the graph.
        Mark mark = Mark.create(record.getEventRawRelativeTimestamp(), record.getLogLineNumber(), Mark.USER_CATEGORY, "test mark", true, gd.getLogModel());
        try {
            onEdt(() -> {
                marks.addMark(mark);
                GraphPanel graph = find(MainFrame.get(), GraphPanel.class);
                JFreeChart chart = find(graph, ChartPanelEx.class).getChart();
                Markline markline = drawMarkline(chart);
                assertTrue(markline.isLabelVisible());
                assertTrue(markline.getToolTipText(), markline.getToolTipText().contains("test mark"));
                // Hiding the label through the entity drawn now must hold on the next draw, which
                // makes new entities.
                markline.changeLabelVisibility();
                // the entities are made anew on every draw
                assertFalse(drawMarkline(chart).isLabelVisible());
                // Toggling back on a freshly drawn entity sets visibility per mark, as the static
                // Markline.isLabelVisible(mark) shows.
                drawMarkline(chart).changeLabelVisibility();
                assertTrue(Markline.isLabelVisible(mark));
                return null;
            });
        } finally {
            onEdt(() -> {
                // The mark is removed even when an assertion fails, so no other test sees it.
                marks.removeMark(mark);
                return null;
            });
        }
    }

    /**
     * Renders the chart off screen at 800 × 600 to fill a new ChartRenderingInfo, and returns the
     * first Markline entity; the test fails if none is drawn.
     */
    private static Markline drawMarkline(JFreeChart chart) {
        ChartRenderingInfo info = new ChartRenderingInfo();
        chart.createBufferedImage(800, 600, info);
        Optional<?> markline = ((Collection<?>) info.getEntityCollection().getEntities()).stream().filter(Markline.class::isInstance).findFirst();
        assertTrue("no markline drawn", markline.isPresent());
        return (Markline) markline.get();
    }

    @Test
    public void aboutNamesProgramAndJava() throws Exception {
        // invokeLater leaves this thread free to find the dialog, even if it is modal.
        SwingUtilities.invokeLater(() -> AboutAction.getMenuPresenter().doClick());
        JDialog dialog = waitFor(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isVisible() && "About Log Analyzer".equals(((JDialog) w).getTitle()))
                .map(JDialog.class::cast).findFirst().orElse(null));
        String text = onEdt(() -> find(dialog, JTextArea.class).getText());
        onEdt(() -> {
            // The text is read and the dialog disposed before the assertion, so the dialog is
            // closed even when the check fails.
            dialog.dispose();
            return null;
        });
        assertTrue(text, text.contains("Java " + System.getProperty("java.version")));
    }

    /**
     * Shows the chart of the graph of that category and title, as a choice in the graph tree
     * does.
     */
    private static GraphDefinition showGraph(String category, String title) throws Exception {
        // The first definition matching both category and title is used; get() throws if none
        // matches. The definition is returned so that callers can read its records.
        return onEdt(() -> {
            GraphDefinition gd = Context.lookup(PlotData.class).getGraphDefinitions().stream()
                    .filter(g -> category.equals(g.getCategoryName()) && title.equals(g.getTitle()))
                    .findFirst().get();
            MainFrame.get().setContentPanel(GraphPanel.create(gd));
            return gd;
        });
    }
}
