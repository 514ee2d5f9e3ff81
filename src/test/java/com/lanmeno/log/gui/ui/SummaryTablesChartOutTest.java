/*
 * Tests the log summary, its find bar, the table tree, chart save and copy, and moving between
 * chart items. LogAnalyzer.main opens the log once for the whole class, and every test drives that
 * same window. Each test first brings up its own view (showSummary, showGraph or a tree choice)
 * before it acts. Window changes go through onEdt, and results are polled with waitFor, whose
 * lambdas return null while the condition is not yet met. The helpers find menu items by their
 * text and toolbar buttons by action or action class. Keys are sent by dispatching synthetic
 * events straight to a component, so no real input is needed.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.actions.ItemSelectionActions;
import com.lanmeno.log.gui.actions.SnapshotAction;
import com.lanmeno.log.gui.actions.ViewLogSummaryAction;
import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.TimeRange;
import com.lanmeno.log.gui.model.TimeRangeSelectionModel;
import com.lanmeno.log.gui.model.UIElementSelectionModel;
import com.lanmeno.log.gui.ui.nodes.Node;
import com.lanmeno.log.gui.utils.jfreechart.ChartPanelEx;
import com.lanmeno.log.gui.utils.jfreechart.JFreeChartRecordElement;
import com.lanmeno.loganalyzer.LogAnalyzer;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;

import static com.lanmeno.log.gui.ui.WindowTestSupport.find;
import static com.lanmeno.log.gui.ui.WindowTestSupport.onEdt;
import static com.lanmeno.log.gui.ui.WindowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The log summary with its find bar, the table tree and table view, the chart saved and copied,
 * and previous/next item, on a C4 log of six GC cycles (lines 16-21; New at 2.5, 4.5, 8.5 and
 * 10.5 s, Old at 6.5 and 12.5 s). Needs a display, e.g. Xvfb.
 */
public class SummaryTablesChartOutTest {

    /**
     * The menu shortcut key as a key event from the keyboard carries it.
     */
    private static final int MENU = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

    /**
     * A fresh folder for each test, deleted afterwards; it receives the PNG the snapshot action
     * writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void openLog() throws Exception {
        // Runs once for all the tests, so the main frame, the Context lookups and the selection
        // models are shared between them.
        LogAnalyzer.main(new String[]{Paths.get("src/test/resources/gui/win-panels/c4gc.log").toString()});
        // The log is only usable once the summary panel is in the frame; until then find yields
        // null and waitFor keeps polling.
        waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
    }

    @AfterClass
    public static void closeWindow() throws Exception {
        // invokeAndWait disposes the frame on the event thread and returns only after the dispose
        // has run.
        SwingUtilities.invokeAndWait(() -> MainFrame.get().dispose());
    }

    @Test
    public void findInSummaryBySlashMenuAndKeysUntilEscapeTwice() throws Exception {
        LogSummaryPanel summary = showSummary();
        JTable table = onEdt(() -> find(summary, JTable.class));
        TextSearchPanel bar = onEdt(() -> find(summary, TextSearchPanel.class));
        JTextField editor = onEdt(() -> find(bar, JTextField.class));
        onEdt(() -> {
            // Two Escapes close the bar: the first is asserted to leave it open and the second to
            // hide it.
            menuItem("Edit", "Find...").doClick();
            assertTrue("no find bar", bar.isVisible());
            key(editor, KeyEvent.VK_ESCAPE, 0);
            assertTrue("one Escape closed the bar", bar.isVisible());
            key(editor, KeyEvent.VK_ESCAPE, 0);
            assertFalse(bar.isVisible());

            // "/" typed on the table is the second way to open the bar.
            type(table, "/");
            assertTrue("no find bar", bar.isVisible());
            // The bar keeps its last text (see findBarKeepsTextAsTypedWithSlashAndCapitals), so it
            // is emptied before typing.
            editor.setText("");
            type(editor, "heap size");
            key(editor, KeyEvent.VK_ENTER, 0);
            // The search ignores case, so "heap size" matches "Initial Heap Size" first; the
            // rendered cell then carries the highlight colour F8AF40.
            assertTrue(selected(table).contains("Initial Heap Size"));
            assertTrue("no highlight", rendered(table, table.getSelectedRow()).contains("F8AF40"));
            menuItem("Edit", "Find Next").doClick();
            assertTrue(selected(table).contains("Max Heap Size"));
            // past the last hit the search goes on from the top, and back again
            menuItem("Edit", "Find Next").doClick();
            assertTrue(selected(table).contains("Initial Heap Size"));
            menuItem("Edit", "Find Previous").doClick();
            assertTrue(selected(table).contains("Max Heap Size"));

            // Two Escapes again: the bar hides and the row loses its highlight, even though it
            // stays selected.
            key(editor, KeyEvent.VK_ESCAPE, 0);
            key(editor, KeyEvent.VK_ESCAPE, 0);
            assertFalse(bar.isVisible());
            assertFalse("highlight left", rendered(table, table.getSelectedRow()).contains("F8AF40"));
            return null;
        });
    }

    @Test
    public void findWithNoRowSelectedFindsTheFirstRow() throws Exception {
        LogSummaryPanel summary = showSummary();
        JTable table = onEdt(() -> find(summary, JTable.class));
        JTextField editor = onEdt(() -> find(find(summary, TextSearchPanel.class), JTextField.class));
        onEdt(() -> {
            // With no row selected, the search starts from the top, so "System Info" is found at
            // row 0.
            table.clearSelection();
            menuItem("Edit", "Find...").doClick();
            editor.setText("System Info");
            key(editor, KeyEvent.VK_ENTER, 0);
            assertEquals(0, table.getSelectedRow());
            // The bar is closed so that it is hidden again for the next test.
            key(editor, KeyEvent.VK_ESCAPE, 0);
            key(editor, KeyEvent.VK_ESCAPE, 0);
            return null;
        });
    }

    @Test
    public void findBarKeepsTextAsTypedWithSlashAndCapitals() throws Exception {
        LogSummaryPanel summary = showSummary();
        JTable table = onEdt(() -> find(summary, JTable.class));
        JTextField editor = onEdt(() -> find(find(summary, TextSearchPanel.class), JTextField.class));
        onEdt(() -> {
            menuItem("Edit", "Find...").doClick();
            // Cleared because Find brings back the text of the previous search.
            editor.setText("");
            // "/" in the bar is a character, not the key that opens the bar again
            type(editor, "Threads / CPU");
            assertEquals("Threads / CPU", editor.getText());
            key(editor, KeyEvent.VK_ENTER, 0);
            // The whole cell text is compared, so a match on part of a longer row is expected
            // here.
            assertEquals("Hardware Threads / CPU cores installed", selected(table).trim());
            key(editor, KeyEvent.VK_ESCAPE, 0);
            key(editor, KeyEvent.VK_ESCAPE, 0);
            // a case-blind search leaves the text that Find brings back as it was
            menuItem("Edit", "Find...").doClick();
            assertEquals("Threads / CPU", editor.getText());
            return null;
        });
    }

    @Test
    public void tableTreeShowsTableWithPreviewAndCellTooltips() throws Exception {
        onEdt(() -> {
            // The tree field of the table selection panel is read directly rather than searched
            // for.
            JTree tree = find(MainFrame.get(), TableSelectionPanel.class).tree;
            // chosen anew, so the view comes back whatever another test showed
            tree.clearSelection();
            tree.setSelectionRow(rowOf(tree, "GC Data [New]"));
            return null;
        });
        TablePanel panel = waitFor(() -> find(MainFrame.get(), TablePanel.class));
        JTable table = onEdt(() -> find(find(panel, TableView.class), JTable.class));
        onEdt(() -> {
            // One row for each New cycle: 2.5, 4.5, 8.5 and 10.5 s.
            assertEquals(4, table.getRowCount());
            assertNotNull(find(panel, GraphPreviewPanel.class));
            // Row 1 is the 4.5 s cycle, so the info panel shows its log line and the selected
            // range starts at 4500 ms.
            table.setRowSelectionInterval(1, 1);
            assertTrue(infoText(), infoText().contains("4.500: [GC New Alo 52-12"));
            TimeRange range = Context.lookup(TimeRangeSelectionModel.SelectedTimeRangeModel.class).getSelection();
            assertEquals(4500, range.getStart().getInUnits(TimeUnit.MILLISECONDS));

            // The column is looked up by name, so the check does not depend on column order.
            int column = table.getColumnModel().getColumnIndex("heap_committed_non_pause_mb");
            Point cell = table.getCellRect(1, column, false).getLocation();
            // Moving 2 px from the corner puts the point inside the cell rather than on its edge.
            cell.translate(2, 2);
            // getToolTipText gets a synthetic mouse-moved event at that point, built by mouseAt.
            String tip = table.getToolTipText(mouseAt(table, cell));
            assertTrue(tip, tip.contains("heap_committed_non_pause_mb") && tip.contains("102"));

            // several rows select the time from the first to the last and no single record
            table.setRowSelectionInterval(1, 2);
            range = Context.lookup(TimeRangeSelectionModel.SelectedTimeRangeModel.class).getSelection();
            // Rows 1 and 2 are the 4.5 and 8.5 s cycles, so the range ends at 8500 ms.
            assertEquals(8500, range.getEnd().getInUnits(TimeUnit.MILLISECONDS));
            assertEquals(null, UIElementSelectionModel.getInstance().getSelectedElement());
            return null;
        });
    }

    @Test
    public void saveChartAsPngCopyItAndItsSelectedPoint() throws Exception {
        ChartPanelEx chart = showGraph("GC Duration");
        File dir = folder.getRoot();
        // invokeLater keeps this thread free while the file dialog is open, so it can find the
        // dialog and fill it in.
        SwingUtilities.invokeLater(() -> toolbarButton(SnapshotAction.class).doClick());
        // The dialog is found as the first visible FileDialog among all the windows.
        FileDialog dialog = waitFor(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof FileDialog && w.isVisible()).map(FileDialog.class::cast).findFirst().orElse(null));
        onEdt(() -> {
            // The directory and name are set, and then the dialog is hidden; the save goes ahead
            // with these values.
            dialog.setDirectory(dir.getPath());
            dialog.setFile("chart");
            dialog.setVisible(false);
            return null;
        });
        // The action adds ".png" to the name "chart".
        File png = new File(dir, "chart.png");
        // The file is written after the dialog closes, so the test waits until it has content.
        waitFor(() -> png.length() > 0 ? true : null);
        BufferedImage image = ImageIO.read(png);
        // The image is as wide as the chart panel on screen.
        assertEquals((int) onEdt(chart::getWidth), image.getWidth());
        // The chosen folder is remembered as the last selected directory.
        assertEquals(dir.getAbsolutePath(), Config.getLastSelectedDir());

        // The system clipboard is shared with everything else on the display, so it is read right
        // after each copy.
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        onEdt(() -> {
            menuItem("Edit", "Copy Chart to Clipboard").doClick();
            return null;
        });
        assertTrue(clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor));
        assertTrue(clipboard.isDataFlavorAvailable(DataFlavor.allHtmlFlavor));
        // The HTML flavour holds the same picture as a base64 PNG data URI in an img tag.
        assertTrue(((String) clipboard.getData(DataFlavor.allHtmlFlavor)).startsWith("<img src=\"data:image/png;base64,"));

        onEdt(() -> {
            // Item 1 of the New series is the 4.5 s cycle, so the menu key plus C copies that
            // point's value.
            selectNewGc(1);
            key(chart, KeyEvent.VK_C, MENU);
            return null;
        });
        assertTrue(((String) clipboard.getData(DataFlavor.stringFlavor)).startsWith("New GC Duration: [4.500"));
        onEdt(() -> {
            // Adding Shift to the copy key also copies the log line behind the point.
            key(chart, KeyEvent.VK_C, MENU | KeyEvent.SHIFT_DOWN_MASK);
            return null;
        });
        String text = (String) clipboard.getData(DataFlavor.stringFlavor);
        assertTrue(text, text.contains("\n4.500: [GC New Alo 52-12 : 102 202 302"));
    }

    @Test
    public void previousAndNextItemByKeysAndToolbar() throws Exception {
        ChartPanelEx chart = showGraph("GC Duration");
        onEdt(() -> {
            // Item 0 is 2.5 s. The menu key plus Right moves to 4.5 s, and two Next clicks go to
            // 8.5 and then 10.5 s, skipping the Old cycle at 6.5 s. At 10.5 s, the last of the
            // four New points, Next is disabled. Previous goes back to 8.5 s, and the menu key
            // plus Left goes back to 4.5 s.
            selectNewGc(0);
            key(chart, KeyEvent.VK_RIGHT, MENU);
            assertTrue(infoText(), infoText().startsWith("4.500: [GC New"));
            AbstractButton next = toolbarButton(ItemSelectionActions.NEXT);
            next.doClick();
            next.doClick();
            assertTrue(infoText(), infoText().startsWith("10.500: [GC New"));
            assertFalse("Next enabled at the last item", next.isEnabled());
            toolbarButton(ItemSelectionActions.PREVIOUS).doClick();
            assertTrue(infoText(), infoText().startsWith("8.500: [GC New"));
            key(chart, KeyEvent.VK_LEFT, MENU);
            assertTrue(infoText(), infoText().startsWith("4.500: [GC New"));
            return null;
        });
    }

    /**
     * Clicks the toolbar button of the ViewLogSummaryAction class and looks for the panel in the
     * same event-thread task.
     */
    private static LogSummaryPanel showSummary() throws Exception {
        return onEdt(() -> {
            toolbarButton(ViewLogSummaryAction.class).doClick();
            return find(MainFrame.get(), LogSummaryPanel.class);
        });
    }

    /**
     * Chooses the graph in the graph tree and gives its chart.
     */
    private static ChartPanelEx showGraph(String title) throws Exception {
        onEdt(() -> {
            JTree tree = find(MainFrame.get(), GraphSelectionPanel.class).tree;
            // Clearing the selection first makes the choice below a real change, even when this
            // graph is already selected.
            tree.clearSelection();
            tree.setSelectionRow(rowOf(tree, title));
            return null;
        });
        return waitFor(() -> {
            // Null while the graph panel, or the chart inside it, is not there yet, so waitFor
            // keeps trying.
            GraphPanel graph = find(MainFrame.get(), GraphPanel.class);
            return graph == null ? null : find(graph, ChartPanelEx.class);
        });
    }

    /**
     * Selects the item of the "New GC Duration" series (its four points), as a click on it does.
     */
    private static void selectNewGc(int item) {
        GraphDefinition gd = Context.lookup(GraphDefinition.class);
        UIElementSelectionModel.getInstance().setSelectedElement(JFreeChartRecordElement.create(gd, 0, item, 4));
    }

    /**
     * Walks only the rows the tree shows now, so nodes inside collapsed branches are not found.
     * The first node whose display name matches wins. A missing name fails the test.
     */
    private static int rowOf(JTree tree, String name) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            Object node = ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
            if (node instanceof Node && name.equals(((Node) node).getDisplayName())) {
                return row;
            }
        }
        throw new AssertionError("no " + name + " in the tree");
    }

    private static String infoText() throws Exception {
        // The whole text of the info panel, trimmed at both ends.
        Document document = find(find(MainFrame.get(), InfoPanel.class), JTextPane.class).getDocument();
        return document.getText(0, document.getLength()).trim();
    }

    private static String selected(JTable table) {
        // Column 0 of the selected row; String.valueOf turns a null cell into "null" rather than
        // throwing.
        return String.valueOf(table.getValueAt(table.getSelectedRow(), 0));
    }

    private static String rendered(JTable table, int row) {
        // Runs column 0's renderer as painting would, and reads the label text, where the find
        // highlight shows. This assumes the renderer is a JLabel.
        return String.valueOf(((javax.swing.JLabel) table.prepareRenderer(table.getCellRenderer(row, 0), row, 0)).getText());
    }

    /**
     * Searches the top-level menus by text and then their direct items by text, returning the
     * first match; a missing item fails the test.
     */
    private static JMenuItem menuItem(String menu, String item) {
        for (Component m : MainFrame.get().getJMenuBar().getComponents()) {
            if (m instanceof JMenu && menu.equals(((JMenu) m).getText())) {
                for (Component i : ((JMenu) m).getMenuComponents()) {
                    if (i instanceof JMenuItem && item.equals(((JMenuItem) i).getText())) {
                        return (JMenuItem) i;
                    }
                }
            }
        }
        throw new AssertionError("no " + menu + " > " + item);
    }

    /**
     * The toolbar button of that action, or of an action of that class.
     */
    private static AbstractButton toolbarButton(Object action) {
        AbstractButton button = toolbarButton(MainFrame.get(), action);
        assertNotNull(button);
        return button;
    }

    /**
     * Searches depth first. A ToolbarButton matches when its action is the same object, as with
     * ItemSelectionActions.NEXT, or when the action's exact class is the Class passed in, as with
     * SnapshotAction.class; a subclass does not match. Other containers are searched recursively,
     * and null means no button anywhere below c.
     */
    private static AbstractButton toolbarButton(Container c, Object action) {
        for (Component child : c.getComponents()) {
            if (child instanceof ToolbarButton) {
                Action a = ((ToolbarButton) child).getAction();
                if (a == action || a != null && a.getClass() == action) {
                    return (AbstractButton) child;
                }
            } else if (child instanceof Container) {
                AbstractButton found = toolbarButton((Container) child, action);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MouseEvent mouseAt(Component c, Point p) {
        // The screen coordinates come from the component's place on screen, so the component must
        // be showing.
        Point screen = c.getLocationOnScreen();
        return new MouseEvent(c, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, p.x, p.y,
                screen.x + p.x, screen.y + p.y, 0, false, MouseEvent.NOBUTTON);
    }

    private static void key(Component c, int code, int modifiers) {
        // Only press and release are sent, without a typed event, which is enough for keys bound
        // to key strokes such as Escape, Enter, arrows and shortcuts.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
    }

    /**
     * Each character becomes a press, a typed event and a release. Text fields insert the
     * character carried by the typed event. No Shift modifier is set, even for capitals.
     */
    private static void type(Component c, String text) {
        for (char ch : text.toCharArray()) {
            int code = KeyEvent.getExtendedKeyCodeForChar(ch);
            long now = System.currentTimeMillis();
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, now, 0, code, ch));
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, ch));
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, now, 0, code, ch));
        }
    }
}
