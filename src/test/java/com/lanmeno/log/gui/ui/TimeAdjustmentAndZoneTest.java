/*
 * Tests the time settings of the window on a G1 log. A start time is typed in the time adjustment
 * panel, a zone is picked in the time zone dialog, and the time axis and the selection spinners
 * are checked. Each test opens its own window with LogAnalyzer.main, and the @After method closes
 * it. The units and zone of the shared DisplayTimeModel are saved before the test and restored in
 * a finally block. Modal dialogs are opened through invokeLater, so this thread stays free to find
 * and answer them.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.actions.TimeAdjustmentAction;
import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.graphs.api.PlotData;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.DisplayTimeModel;
import com.lanmeno.log.gui.utils.jfreechart.ChartPanelEx;
import com.lanmeno.loganalyzer.LogAnalyzer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static com.lanmeno.log.gui.ui.WindowTestSupport.closeWindow;
import static com.lanmeno.log.gui.ui.WindowTestSupport.dialog;
import static com.lanmeno.log.gui.ui.WindowTestSupport.find;
import static com.lanmeno.log.gui.ui.WindowTestSupport.onEdt;
import static com.lanmeno.log.gui.ui.WindowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jfree.chart.axis.NumberAxis;
import org.junit.After;
import org.junit.Test;

/**
 * The time of the window: the time adjustment panel, View ▸ Time Units with the time zone dialog
 * and the time selection spinners, on a G1 log whose events run from 1.25 s to 13.25 s (needs a
 * display, e.g. Xvfb).
 */
public class TimeAdjustmentAndZoneTest {

    @After
    public void close() throws Exception {
        // Runs after each test, because each test opens its own window.
        closeWindow();
    }

    /**
     * A start time typed in the time adjustment panel moves the log's end with it and shows on the
     * time axis in the zone chosen in the time zone dialog, then in UTC; a zoom after these
     * changes of units moves the spinners, and the spinners zoom the chart.
     */
    @Test
    public void startTimeShowsInChosenZoneAndSpinnersFollowZoom() throws Exception {
        LogAnalyzer.main(new String[]{"src/test/resources/gui/g1u.log"});
        waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
        DisplayTimeModel dtm = onEdt(() -> Context.lookup(DisplayTimeModel.class));
        // The current zone is kept so that the finally block can restore it.
        DisplayTimeModel.TZone zone = onEdt(dtm::getTZone);
        try {
            onEdt(() -> {
                dtm.setUnits(DisplayTimeModel.Units.SECONDS);
                ((AbstractButton) TimeAdjustmentAction.getToolbarPresenter()).doClick();
                return null;
            });
            JTable logs = onEdt(() -> find(find(MainFrame.get(), TimeAdjustmentPanel.class), JTable.class));
            onEdt(() -> {
                // The row is selected first; then a double click (click count 2) inside column 1
                // opens the input dialog for the start time.
                logs.setRowSelectionInterval(0, 0);
                Rectangle cell = logs.getCellRect(0, 1, true);
                // invokeLater, because the dialog that opens is answered from this thread by
                // answer.
                SwingUtilities.invokeLater(() -> logs.dispatchEvent(new MouseEvent(logs, MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), 0, cell.x + 5, cell.y + 2, 2, false, MouseEvent.BUTTON1)));
                return null;
            });
            answer("Input", "Thu Jan 01 12:00:00 UTC 2026");
            // The table is updated after the dialog closes, so the test waits for the new start
            // time in column 1.
            waitFor(() -> "Thu Jan 01 12:00:00 UTC 2026".equals(String.valueOf(logs.getValueAt(0, 1))) ? true : null);
            // The end moves with the start: the events end 13.25 s into the log, so 12:00:00
            // becomes 12:00:13 to the whole second.
            assertEquals("Thu Jan 01 12:00:13 UTC 2026", onEdt(() -> String.valueOf(logs.getValueAt(0, 2))));

            SwingUtilities.invokeLater(() -> timeUnitsItem("Select User Time Zone").doClick());
            JDialog picker = waitFor(() -> dialog("Select Time Zone Region"));
            onEdt(() -> {
                JTable zones = find(picker, JTable.class);
                // All rows are scanned and Asia/Tokyo is selected; if no row has that name, OK is
                // pressed with no row selected.
                for (int row = 0; row < zones.getRowCount(); row++) {
                    if ("Asia/Tokyo".equals(String.valueOf(zones.getValueAt(row, 0)))) {
                        zones.setRowSelectionInterval(row, row);
                    }
                }
                button(picker, "OK").doClick();
                return null;
            });
            ChartPanelEx chart = showGraph("Young GC", "Pause Durations");
            NumberAxis axis = onEdt(() -> (NumberAxis) chart.getChart().getXYPlot().getDomainAxis());
            assertEquals("Absolute Time", onEdt(axis::getLabel));
            // Axis value 0.0 is the start time set above, 12:00 UTC, which is 21:00 in Tokyo
            // (UTC+9).
            String tokyo = onEdt(() -> axis.getNumberFormatOverride().format(0.0));
            assertTrue(tokyo, tokyo.startsWith("2026-01-01 21:00:00"));

            NumberAxis utc = onEdt(() -> {
                timeUnitsItem("Absolute Time: UTC").doClick();
                // The domain axis is read again after the units change instead of reusing the
                // earlier axis.
                return (NumberAxis) chart.getChart().getXYPlot().getDomainAxis();
            });
            String inUtc = onEdt(() -> utc.getNumberFormatOverride().format(0.0));
            // The same instant, 0.0 on the axis, now shows as 12:00 UTC.
            assertTrue(inUtc, inUtc.startsWith("2026-01-01 12:00:00"));

            // Zoom In ▸ Domain Axis on the chart's menu, then the spinners
            TimeSelectionPanel spinners = onEdt(() -> find(MainFrame.get(), TimeSelectionPanel.class));
            onEdt(() -> {
                // The action command for Zoom In ▸ Domain Axis; the start spinner should then show
                // the new lower bound, converted from nanoseconds to whole seconds.
                chart.actionPerformed(new ActionEvent(chart, 0, "ZOOM_IN_DOMAIN"));
                JSpinner start = find(spinners, JSpinner.class);
                assertEquals((int) TimeUnit.NANOSECONDS.toSeconds((long) utc.getLowerBound()), ((Number) start.getValue()).intValue());
                // Setting the start spinner to 2 s moves the lower bound to 2,000,000,000 ns,
                // within 1 ns.
                start.setValue(2);
                assertEquals(TimeUnit.SECONDS.toNanos(2), utc.getLowerBound(), 1);
                return null;
            });
        } finally {
            onEdt(() -> {
                // Restores seconds and the saved zone even when an assertion above fails.
                dtm.setUnits(DisplayTimeModel.Units.SECONDS);
                dtm.setTZone(zone);
                return null;
            });
        }
    }

    private static ChartPanelEx showGraph(String category, String title) throws Exception {
        onEdt(() -> {
            // The first definition matching both category and title is shown straight in the
            // frame, without going through the tree; get() throws if none matches.
            GraphDefinition gd = Context.lookup(PlotData.class).getGraphDefinitions().stream()
                    .filter(g -> category.equals(g.getCategoryName()) && title.equals(g.getTitle()))
                    .findFirst().get();
            MainFrame.get().setContentPanel(GraphPanel.create(gd));
            return null;
        });
        return waitFor(() -> find(MainFrame.get(), ChartPanelEx.class));
    }

    private static JMenuItem timeUnitsItem(String prefix) {
        // Menu 1 of the menu bar, item 0, is taken to be the Time Units submenu.
        JMenu units = (JMenu) MainFrame.get().getJMenuBar().getMenu(1).getMenuComponent(0);
        return (JMenuItem) Arrays.stream(units.getMenuComponents())
                .filter(c -> c instanceof JMenuItem && ((JMenuItem) c).getText().startsWith(prefix)).findFirst().get();
    }

    private static JButton button(Container c, String text) {
        // Searches depth first and returns the first button with that exact text, or null if there
        // is none.
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) {
                return (JButton) child;
            }
            if (child instanceof Container && button((Container) child, text) != null) {
                return button((Container) child, text);
            }
        }
        return null;
    }

    /**
     * Types the text into the input dialog of that title and presses OK.
     */
    private static void answer(String title, String text) throws Exception {
        // Waits until a dialog with that title is showing.
        JDialog dialog = waitFor(() -> dialog(title));
        onEdt(() -> {
            find(dialog, JTextField.class).setText(text);
            button(dialog, "OK").doClick();
            return null;
        });
    }
}
