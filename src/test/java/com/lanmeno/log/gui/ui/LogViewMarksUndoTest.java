/*
 * Drives the application end to end through its Swing window, as a user would. Each test starts
 * LogAnalyzer.main on a test log and waits for a panel or lookup to appear. It then acts through
 * synthetic mouse and key events, menu items and buttons, and checks table selection, the
 * MarksModel, chart axis bounds, Edit menu text or the saved marks file. Reads and changes of
 * Swing state run through onEdt. Anything that opens a modal dialog is posted with invokeLater, so
 * the test thread stays free to find and answer the dialog with waitFor. Tests that add marks
 * directly remove them again in finally blocks.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.actions.MarksActions;
import com.lanmeno.log.gui.actions.ViewLogAction;
import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.graphs.api.PlotData;
import com.lanmeno.log.gui.marks.Mark;
import com.lanmeno.log.gui.marks.MarksModel;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.LogRecordElement;
import com.lanmeno.log.gui.model.UIElementSelectionModel;
import com.lanmeno.log.gui.utils.jfreechart.ChartPanelEx;
import com.lanmeno.log.gui.tables.api.TableData;
import com.lanmeno.log.gui.tables.api.TableDefinition;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.loganalyzer.LogAnalyzer;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import static com.lanmeno.log.gui.ui.WindowTestSupport.closeWindow;
import static com.lanmeno.log.gui.ui.WindowTestSupport.dialog;
import static com.lanmeno.log.gui.ui.WindowTestSupport.find;
import static com.lanmeno.log.gui.ui.WindowTestSupport.onEdt;
import static com.lanmeno.log.gui.ui.WindowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.XYItemEntity;
import org.junit.After;
import org.junit.Test;

/**
 * The log view opened from the window, marks and undo, as a user works them (needs a display,
 * e.g. Xvfb).
 */
public class LogViewMarksUndoTest {

    /**
     * A relative path, so it resolves against the working directory and the tests expect to run
     * from the project root.
     */
    private static final String DIR = "src/test/resources/gui/win-logview/";

    @After
    public void close() throws Exception {
        // Runs after every test, a failed one included, so a window left by one test is not the
        // MainFrame found by the next.
        closeWindow();
    }

    /**
     * Shift+Enter on a selected point, a double-click on a point and a double-click on a parsing
     * error each open the log view at that line; the last line, which has no line end, reads as
     * it is in the file.
     */
    @Test
    public void viewLogOpensAtLineOfPointOrParsingError() throws Exception {
        // Starts the application on a metrics file whose parsing errors are used below; the wait
        // returns once PlotData is registered in Context, before any graph is shown.
        LogAnalyzer.main(new String[]{DIR + "bad.metrics"});
        waitFor(() -> Context.lookup(PlotData.class));

        ChartPanelEx chart = showFirstGraph();
        // Double-clicks the point with item index 2 of the first series; the waits below expect
        // the log view with table row 4 selected, holding the file's last line.
        clickItem(chart, 2, 2);
        // waitFor stops on the first non-null value; the null check keeps find from being asked to
        // search inside a LogView that does not exist yet.
        JTable table = waitFor(() -> find(MainFrame.get(), LogView.class) == null ? null : find(find(MainFrame.get(), LogView.class), JTable.class));
        // waitFor needs a non-null value to stop, so the condition is turned into true or null;
        // the same pattern recurs below.
        waitFor(() -> table.getSelectedRow() == 4 ? true : null);
        // An exact string match, so any line-end character left on the last line would fail it.
        assertEquals("1577872803000,130", onEdt(() -> table.getValueAt(4, 0).toString()));

        // The log view replaced the graph as content, so a new chart panel is shown and drawn
        // before the next click.
        ChartPanelEx again = showFirstGraph();
        // A single click only selects point 0; Shift+Enter is then matched against the chart's key
        // bindings as a real key press would be, and row 1 is expected.
        clickItem(again, 0, 1);
        onEdt(() -> SwingUtilities.processKeyBindings(key(again, KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK)));
        JTable shown = waitFor(() -> find(MainFrame.get(), LogView.class) == null ? null : find(find(MainFrame.get(), LogView.class), JTable.class));
        waitFor(() -> shown.getSelectedRow() == 1 ? true : null);

        // Takes the first JButton found inside the status bar as the warning button.
        JButton warning = onEdt(() -> find(find(MainFrame.get(), StatusBar.class), JButton.class));
        // Posted with invokeLater because the click opens a modal dialog, which would block a call
        // that waits for the EDT.
        SwingUtilities.invokeLater(warning::doClick);
        JDialog dialog = waitFor(() -> dialog("Parsing Errors"));
        onEdt(() -> {
            JTable errors = find(dialog, JTable.class);
            // Row 0, column 1 of the parsing errors table; clicks land 5 px right and 2 px below
            // the cell's top left corner.
            Rectangle row = errors.getCellRect(0, 1, true);
            // Sends click counts 1 and then 2, as the platform does for a double-click, so a
            // listener acting on the second click sees it.
            for (int count = 1; count <= 2; count++) {
                errors.dispatchEvent(new MouseEvent(errors, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        row.x + 5, row.y + 2, count, false, MouseEvent.BUTTON1));
            }
            return null;
        });
        JTable atError = waitFor(() -> find(MainFrame.get(), LogView.class) == null ? null : find(find(MainFrame.get(), LogView.class), JTable.class));
        // The parsing error opens the view with row 2 selected.
        waitFor(() -> atError.getSelectedRow() == 2 ? true : null);
        onEdt(() -> {
            // Setting the option pane's value closes its dialog as pressing OK would.
            find(dialog, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
            return null;
        });
    }

    /**
     * Marks are added from the menu, the table gutter (a line with no record of its own, so at
     * the time of the record above) and the toolbar button, edited from the menu and deleted by
     * the toolbar button; hiding their category takes their lines off the chart. Saved under a
     * comma-decimal locale, they come back when the log is reopened.
     */
    @Test
    public void marksAddedEditedDeletedAndBackOnReopen() throws Exception {
        String log = DIR + "marks.log";
        LogAnalyzer.main(new String[]{log});
        waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
        LogModel model = onEdt(() -> Context.lookup(LogModel.class));
        // Marks are saved in a file named after the log's UID under the config directory's marks
        // folder.
        Path saved = Config.getConfigDir().resolve("marks").resolve(model.getLogUID());
        // Removes marks saved by an earlier run, which would break the check that the file holds
        // exactly two lines.
        Files.deleteIfExists(saved);
        // Kept so the finally block can restore the default locale for the tests that run later.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            onEdt(() -> {
                UIElementSelectionModel.getInstance().setSelectedElement(new LogRecordElement(model.getRecordsMap().getRecordAtLine(2), model));
                new ViewLogAction().actionPerformed(null);
                return null;
            });
            LogView view = waitFor(() -> find(MainFrame.get(), LogView.class));
            JTable table = onEdt(() -> find(view, JTable.class));
            waitFor(() -> table.getSelectedRow() == 1 ? true : null);

            SwingUtilities.invokeLater(() -> marksMenuItem("Add Mark").doClick());
            answerMarkDialog("Create New Mark", "first");

            clickGutter(table, 2, 1);
            SwingUtilities.invokeLater(() -> clickGutter(table, 2, 2));
            answerMarkDialog("Create New Mark", "second");

            // The toolbar button adds a mark at the selected row when no mark is selected; row 3
            // is selected first.
            AbstractButton toolbar = MarksActions.getToolbarPresenter();
            onEdt(() -> {
                table.setRowSelectionInterval(3, 3);
                return null;
            });
            // Posted later because this click opens the modal Create New Mark dialog.
            SwingUtilities.invokeLater(toolbar::doClick);
            answerMarkDialog("Create New Mark", "third");
            onEdt(() -> {
                assertEquals(3, Context.lookup(MarksModel.class).getMarks().size());
                // the new mark is selected, and the button now deletes it
                toolbar.doClick();
                return null;
            });

            // a click on the mark in the gutter of an unselected line selects the mark
            clickGutter(table, 1, 1);
            SwingUtilities.invokeLater(() -> marksMenuItem("Edit Mark").doClick());
            answerMarkDialog("Modify Mark", "first, edited");

            ChartPanelEx chart = showFirstGraph();
            onEdt(() -> {
                // Renders the chart off screen, so the check does not wait for a repaint.
                assertFalse(marklines(chart).isEmpty());
                // The selector opens a popup with one toggle per mark category; turning off "user"
                // hides every mark added here, all of that category.
                VisibleMarklinesSelector selector = find(MainFrame.get(), VisibleMarklinesSelector.class);
                selector.doClick();
                AbstractButton user = popupItem("user");
                user.doClick();
                assertTrue(marklines(chart).isEmpty());
                // Hides the popup so it does not stay open over the steps that follow.
                SwingUtilities.getAncestorOfClass(JPopupMenu.class, user).setVisible(false);
                return null;
            });

            // Polls until the file has exactly two lines, one ending in the edited label; the
            // deleted third mark must be gone.
            waitFor(() -> Files.exists(saved) && Files.readAllLines(saved).size() == 2
                    && Files.readAllLines(saved).stream().anyMatch(l -> l.endsWith(":first, edited")) ? true : null);
        } finally {
            Locale.setDefault(locale);
        }

        // Closes and reopens the same log, so the marks seen next come only from the saved file.
        closeWindow();
        LogAnalyzer.main(new String[]{log});
        waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
        List<String> marks = onEdt(() -> Context.lookup(MarksModel.class).getMarks().stream()
                .map(m -> m.getLogLineNumber() + " " + m.getLabel()).collect(Collectors.toList()));
        assertTrue(marks.toString(), marks.containsAll(Arrays.asList("2 first, edited", "3 second")));
        // containsAll with this size check means exactly the two expected marks came back.
        assertEquals(marks.toString(), 2, marks.size());
        // Leaves no saved marks for later runs of this log.
        Files.deleteIfExists(saved);
    }

    /**
     * Menu+Z and menu+Y undo and redo a zoom of the chart and an added mark; the Edit menu names
     * the edit.
     */
    @Test
    public void undoAndRedoZoomAndMarkByKeys() throws Exception {
        LogAnalyzer.main(new String[]{"src/test/resources/gui/g1u.log"});
        waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
        ChartPanelEx chart = showFirstGraph();
        ValueAxis axis = onEdt(() -> chart.getChart().getXYPlot().getDomainAxis());
        // Bound before the zoom, compared after undo with a tolerance of 1.
        double lower = onEdt(axis::getLowerBound);
        onEdt(() -> {
            Rectangle area = chart.getChartRenderingInfo().getPlotInfo().getDataArea().getBounds();
            int y = (int) area.getCenterY();
            // Press at the centre of the data area, drag right and 40 px down to three quarters of
            // its width, release; for a 600 px area that zooms to the span from 300 to 450 px, so
            // the lower bound rises.
            chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                    area.x + area.width / 2, y, 1, false, MouseEvent.BUTTON1));
            chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                    area.x + area.width * 3 / 4, y + 40, 1, false, MouseEvent.BUTTON1));
            chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                    area.x + area.width * 3 / 4, y + 40, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        double zoomed = onEdt(axis::getLowerBound);
        assertTrue(zoomed > lower);
        // Menu+Z goes through the chart's key bindings as a real key press would and must restore
        // the old lower bound.
        onEdt(() -> SwingUtilities.processKeyBindings(key(chart, KeyEvent.VK_Z, menuKey())));
        assertEquals(lower, onEdt(axis::getLowerBound), 1);
        onEdt(() -> SwingUtilities.processKeyBindings(key(chart, KeyEvent.VK_Y, menuKey())));
        assertEquals(zoomed, onEdt(axis::getLowerBound), 1);

        MarksModel marks = onEdt(() -> Context.lookup(MarksModel.class));
        LogModel model = onEdt(() -> Context.lookup(LogModel.class));
        Mark mark = Mark.create(model.getRecordsMap().getRecordAtLine(4).getEventRawRelativeTimestamp(), 4, Mark.USER_CATEGORY, "undone", true, model);
        try {
            onEdt(() -> {
                marks.addMark(mark);
                // The first item of the Edit menu names the last undoable edit.
                assertEquals("Undo Add Mark", MainFrame.get().getJMenuBar().getMenu(2).getItem(0).getText());
                SwingUtilities.processKeyBindings(key(chart, KeyEvent.VK_Z, menuKey()));
                assertNull(marks.getMarkAtLogLine(4));
                assertFalse(marks.getMarks().contains(mark));
                SwingUtilities.processKeyBindings(key(chart, KeyEvent.VK_Y, menuKey()));
                assertTrue(marks.getMarks().contains(mark));
                return null;
            });
        } finally {
            // Runs even when an assertion fails, so the mark does not stay in the model.
            onEdt(() -> {
                marks.removeMark(mark);
                return null;
            });
        }
    }

    /**
     * Of two marks on one line in different categories, the one left after the other is removed
     * is still found at that line.
     */
    @Test
    public void markLeftOnLineIsFoundAfterOtherIsRemoved() throws Exception {
        LogAnalyzer.main(new String[]{"src/test/resources/gui/g1u.log"});
        waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
        MarksModel marks = onEdt(() -> Context.lookup(MarksModel.class));
        LogModel model = onEdt(() -> Context.lookup(LogModel.class));
        Mark first = Mark.create(model.getRecordsMap().getRecordAtLine(4).getEventRawRelativeTimestamp(), 4, Mark.USER_CATEGORY, "first", true, model);
        Mark second = Mark.create(model.getRecordsMap().getRecordAtLine(4).getEventRawRelativeTimestamp(), 4, "other", "second", true, model);
        onEdt(() -> {
            marks.addMark(first);
            marks.addMark(second);
            marks.removeMark(first);
            assertEquals(second, marks.getMarkAtLogLine(4));
            marks.removeMark(second);
            return null;
        });
    }

    /**
     * A chart shown again after another view records a zoom once, so one undo takes it back.
     */
    @Test
    public void zoomOfChartShownAgainIsUndoneAtOnce() throws Exception {
        LogAnalyzer.main(new String[]{"src/test/resources/gui/g1u.log"});
        waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
        ChartPanelEx chart = showFirstGraph();
        MarksModel marks = onEdt(() -> Context.lookup(MarksModel.class));
        LogModel model = onEdt(() -> Context.lookup(LogModel.class));
        Mark mark = Mark.create(model.getRecordsMap().getRecordAtLine(4).getEventRawRelativeTimestamp(), 4, Mark.USER_CATEGORY, "before zoom", true, model);
        try {
            onEdt(() -> {
                GraphPanel graph = find(MainFrame.get(), GraphPanel.class);
                // Removes the graph from the content and puts the same panel back, the case where
                // a second registration could record each zoom twice.
                MainFrame.get().setContentPanel(null);
                MainFrame.get().setContentPanel(graph);
                marks.addMark(mark);
                // Sets a domain range, a zoom recorded after the added mark.
                chart.getChart().getXYPlot().getDomainAxis().setRange(2, 3);
                SwingUtilities.processKeyBindings(key(chart, KeyEvent.VK_Z, menuKey()));
                // After one undo of the zoom, the next edit to undo must be the mark; if the zoom
                // were recorded twice, the menu would still name the zoom.
                assertEquals("Undo Add Mark", MainFrame.get().getJMenuBar().getMenu(2).getItem(0).getText());
                return null;
            });
        } finally {
            onEdt(() -> {
                marks.removeMark(mark);
                return null;
            });
        }
    }

    /**
     * With a larger font, whose rows are taller, the gutter reaches the last row; in the view
     * shown again, a double-click on it asks once for a new mark.
     */
    @Test
    public void gutterOfViewShownAgainCoversEveryRowAndAsksOnceForAMark() throws Exception {
        // A 16 pt font makes rows taller than by default, so a gutter sized to the default row
        // height would stop short of the last rows.
        LogAnalyzer.main(new String[]{"--font-size", "16", DIR + "marks.log"});
        waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
        onEdt(() -> {
            LogModel model = Context.lookup(LogModel.class);
            UIElementSelectionModel.getInstance().setSelectedElement(new LogRecordElement(model.getRecordsMap().getRecordAtLine(2), model));
            new ViewLogAction().actionPerformed(null);
            return null;
        });
        LogView view = waitFor(() -> find(MainFrame.get(), LogView.class));
        JTable table = onEdt(() -> find(view, JTable.class));
        // The gutter is the row header view of the scroll pane around the table.
        JComponent gutter = onEdt(() -> (JComponent) ((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, table)).getRowHeader().getView());
        // Equal preferred heights mean the gutter runs down to the last row.
        assertEquals(onEdt(() -> table.getPreferredSize().height), onEdt(() -> gutter.getPreferredSize().height));

        onEdt(() -> {
            MainFrame.get().setContentPanel(null);
            // Shows the same view again, where listeners added a second time would open a second
            // dialog.
            MainFrame.get().setContentPanel(view);
            return null;
        });
        // Only the click with count 2 is sent, posted later because it opens a modal dialog.
        SwingUtilities.invokeLater(() -> clickGutter(table, 3, 2));
        JDialog dialog = waitFor(() -> dialog("Create New Mark"));
        onEdt(() -> {
            find(dialog, JOptionPane.class).setValue(JOptionPane.CANCEL_OPTION);
            return null;
        });
        // Checked right after the cancel, when a second dialog would already be showing.
        assertNull(onEdt(() -> dialog("Create New Mark")));
    }

    /**
     * In a table view, whose rows are records, the gutter shows a mark at its record's row.
     */
    @Test
    public void tableGutterShowsMarkAtItsRecordsRow() throws Exception {
        LogAnalyzer.main(new String[]{DIR + "c4gc.log"});
        waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
        TableDefinition td = onEdt(() -> {
            TableData tables = Context.lookup(TableData.class);
            // Picks the table named "GC Data [New]"; get() throws if the log offers no such table.
            TableDefinition gcData = IntStream.range(0, tables.getTablesCount()).filter(i -> "GC Data [New]".equals(tables.getTableName(i)))
                    .mapToObj(tables::getTableDefinition).findFirst().get();
            MainFrame.get().setContentPanel(TablePanel.create(gcData));
            return gcData;
        });
        JTable table = waitFor(() -> find(MainFrame.get(), TableView.class) == null ? null : find(find(MainFrame.get(), TableView.class), JTable.class));
        // Waits until the table has at least two rows, so row 1 exists.
        waitFor(() -> table.getRowCount() > 1 ? true : null);
        MarksModel marks = onEdt(() -> Context.lookup(MarksModel.class));
        // Record 1 of the table is the one shown at table row 1, so the mark should appear there.
        LogRecord record = td.getRecord(1);
        Mark mark = Mark.create(record.getEventRawRelativeTimestamp(), record.getLogLineNumber(), Mark.USER_CATEGORY, "at record", true, td.getLogModel());
        try {
            onEdt(() -> {
                marks.addMark(mark);
                JComponent gutter = (JComponent) ((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, table)).getRowHeader().getView();
                // Moves over row 0 and then row 1, so the tooltip checked is the one computed on
                // entering row 1.
                for (int row : new int[]{0, 1}) {
                    gutter.dispatchEvent(new MouseEvent(gutter, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
                            5, table.getCellRect(row, 0, true).y + 2, 0, false));
                }
                // String.valueOf turns a missing tooltip into "null", which also shows in the
                // failure message.
                assertTrue(String.valueOf(gutter.getToolTipText()), String.valueOf(gutter.getToolTipText()).contains("Label: at record"));
                return null;
            });
        } finally {
            onEdt(() -> {
                marks.removeMark(mark);
                return null;
            });
        }
    }

    /**
     * Clicks the gutter 5 px from its left edge and 2 px below the top of the table row, so the y
     * position follows the table's row heights.
     */
    private static void clickGutter(JTable table, int row, int count) {
        Runnable click = () -> {
            Component gutter = ((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, table)).getRowHeader().getView();
            gutter.dispatchEvent(new MouseEvent(gutter, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    5, table.getCellRect(row, 0, true).y + 2, count, false, MouseEvent.BUTTON1));
        };
        // Runs directly on the EDT; from another thread invokeAndWait waits for the click, and a
        // modal dialog opened by it would block that wait until closed, so such clicks are posted
        // with invokeLater instead.
        if (SwingUtilities.isEventDispatchThread()) {
            click.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(click);
            } catch (Exception ex) {
                // Checked exceptions from invokeAndWait are rethrown unchecked so they fail the
                // test.
                throw new AssertionError(ex);
            }
        }
    }

    private static int menuKey() {
        // The mask is read back from a KeyStroke so the modifiers are in the form KeyStroke uses;
        // VK_Z only carries them.
        return KeyStroke.getKeyStroke(KeyEvent.VK_Z, com.lanmeno.log.gui.utils.UIUtils.MENU_SHORTCUT_KEY_MASK).getModifiers();
    }

    private static KeyEvent key(Component source, int code, int modifiers) {
        // A KEY_PRESSED event without a character, the kind processKeyBindings matches against
        // pressed key strokes.
        return new KeyEvent(source, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED);
    }

    /**
     * Shows the chart of the log's first graph, as a choice in the graph tree does, once drawn.
     */
    private static ChartPanelEx showFirstGraph() throws Exception {
        onEdt(() -> {
            // Uses graph 0 of PlotData, the first in its list.
            GraphDefinition gd = Context.lookup(PlotData.class).getGraphDefinition(0);
            MainFrame.get().setContentPanel(GraphPanel.create(gd));
            return null;
        });
        // Waits until the chart has been drawn with entities, as clicks and item lookups need
        // their screen areas.
        return waitFor(() -> {
            GraphPanel graph = find(MainFrame.get(), GraphPanel.class);
            ChartPanelEx chart = graph == null ? null : find(graph, ChartPanelEx.class);
            return chart != null && chart.getChartRenderingInfo().getEntityCollection() != null
                    && chart.getChartRenderingInfo().getEntityCollection().getEntityCount() > 0 ? chart : null;
        });
    }

    /**
     * Clicks the item of the first series as many times as given.
     */
    private static void clickItem(ChartPanelEx chart, int item, int clicks) throws Exception {
        onEdt(() -> {
            // Finds the drawn entity of series 0 with that item index; get() throws if it was not
            // drawn.
            XYItemEntity entity = ((Collection<?>) chart.getChartRenderingInfo().getEntityCollection().getEntities()).stream()
                    .filter(e -> e instanceof XYItemEntity && ((XYItemEntity) e).getSeriesIndex() == 0 && ((XYItemEntity) e).getItem() == item)
                    .map(XYItemEntity.class::cast).findFirst().get();
            Rectangle area = entity.getArea().getBounds();
            // Each click sends press, release and click with a click count equal to its number, so
            // two clicks end in a double-click.
            for (int count = 1; count <= clicks; count++) {
                for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                    chart.dispatchEvent(new MouseEvent(chart, id, System.currentTimeMillis(), 0,
                            (int) area.getCenterX(), (int) area.getCenterY(), count, false, MouseEvent.BUTTON1));
                }
            }
            return null;
        });
    }

    private static List<Markline> marklines(ChartPanelEx chart) {
        // A fresh rendering info filled by an 800 by 600 off-screen render reflects the chart's
        // current marks without a repaint.
        ChartRenderingInfo info = new ChartRenderingInfo();
        chart.getChart().createBufferedImage(800, 600, info);
        return ((Collection<?>) info.getEntityCollection().getEntities()).stream()
                .filter(Markline.class::isInstance).map(Markline.class::cast).collect(Collectors.toList());
    }

    private static JMenuItem marksMenuItem(String text) {
        // Looks for the "Marks" submenu of the menu at index 2, the Edit menu, and then the item
        // with the given text; get() throws if either is missing.
        JMenu marks = (JMenu) Arrays.stream(MainFrame.get().getJMenuBar().getMenu(2).getMenuComponents())
                .filter(c -> c instanceof JMenu && "Marks".equals(((JMenu) c).getText())).findFirst().get();
        return (JMenuItem) Arrays.stream(marks.getMenuComponents())
                .filter(c -> c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())).findFirst().get();
    }

    private static AbstractButton popupItem(String text) {
        // Every window is searched, since a popup can sit in the frame's layered pane or in a
        // window of its own.
        for (Window w : Window.getWindows()) {
            for (JPopupMenu popup : allOf(w, JPopupMenu.class)) {
                for (Component c : popup.getComponents()) {
                    // Only a showing popup counts, so an older hidden popup with the same item is
                    // skipped.
                    if (popup.isShowing() && c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                        return (AbstractButton) c;
                    }
                }
            }
        }
        // Fails the test rather than returning null when no showing popup holds that item.
        throw new AssertionError("no popup item " + text);
    }

    /**
     * Types the label into the mark dialog of that title and presses OK.
     */
    private static void answerMarkDialog(String title, String label) throws Exception {
        JDialog dialog = waitFor(() -> dialog(title));
        onEdt(() -> {
            // The text field is the component set as labelFor on the "Label" caption.
            JLabel caption = Arrays.stream(allOf(dialog, JLabel.class)).filter(l -> "Label".equals(l.getText())).findFirst().get();
            ((JTextField) caption.getLabelFor()).setText(label);
            Arrays.stream(allOf(dialog, JButton.class)).filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
            return null;
        });
        // Returns only once the dialog is gone, so the next step does not find it again.
        waitFor(() -> dialog(title) == null ? true : null);
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] allOf(Component root, Class<T> type) {
        // Collects in depth-first order, parents before children, with the root itself included.
        List<T> found = new java.util.ArrayList<>();
        collect(root, type, found);
        // The array is created for the given type by reflection, so callers get a T[] they can
        // stream.
        return found.toArray((T[]) java.lang.reflect.Array.newInstance(type, 0));
    }

    private static <T> void collect(Component c, Class<T> type, List<T> found) {
        // The root component is checked as well as its children.
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        // Only Containers have children; Swing components all are, so the walk reaches nested
        // panels.
        if (c instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) c).getComponents()) {
                collect(child, type, found);
            }
        }
    }
}
