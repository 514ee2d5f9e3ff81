/*
 * Drives the running GUI on a G1 log. Before each test, openLog starts the application through
 * main, waits until the summary panel shows that the log is loaded, and switches the graph tree to
 * All Charts. showGraph then picks a graph by its "category/title" path and waits for its chart.
 * The tests send synthetic mouse and key events and read the models on the event dispatch thread
 * through onEdt. Tests that change kept settings, the favourite star and the popup toggle, put
 * them back in finally blocks, and closeWindow disposes the frame after each test.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.FavoriteGraphsModel;
import com.lanmeno.log.gui.model.GraphsSelectorModel;
import com.lanmeno.log.gui.model.PlotSeriesVisibilityModel;
import com.lanmeno.log.gui.model.TimeRangeSelectionModel;
import com.lanmeno.log.gui.ui.nodes.GraphNode;
import com.lanmeno.log.gui.utils.jfreechart.ChartPanelEx;
import com.lanmeno.loganalyzer.LogAnalyzer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import static com.lanmeno.log.gui.ui.WindowTestSupport.find;
import static com.lanmeno.log.gui.ui.WindowTestSupport.onEdt;
import static com.lanmeno.log.gui.ui.WindowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The graph tree and a graph's chart, on a G1 log of twelve young pauses at 1.25 .. 12.25 s
 * (lines 2-13, "GC(1)" .. "GC(12)") and a full pause. Needs a display, e.g. Xvfb.
 */
public class GraphsTest {

    @Before
    public void openLog() throws Exception {
        // The log is opened as if it were given on the command line.
        LogAnalyzer.main(new String[]{Paths.get("src/test/resources/gui/g1u.log").toString()});
        waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
        // All Charts, so that the tree lists the full set of graphs rather than the favourites.
        menuItem("View", "Graphs", "All Charts").doClick();
    }

    @After
    public void closeWindow() throws Exception {
        // invokeAndWait, so the frame is disposed on the dispatch thread before the next test
        // opens its own.
        SwingUtilities.invokeAndWait(() -> MainFrame.get().dispose());
    }

    @Test
    public void chartSelectsPointTogglesSeriesAndZoomsByDrag() throws Exception {
        ChartPanelEx panel = showGraph("Young GC", "Pause Durations");
        // entity returns null until the chart has been drawn and exposes item 4, the fifth point,
        // so waitFor keeps asking until then.
        XYItemEntity item = (XYItemEntity) waitFor(() -> entity(panel, e -> e instanceof XYItemEntity && ((XYItemEntity) e).getItem() == 4));
        // One onEdt block, so each event and the reads after it run on the dispatch thread in this
        // order.
        onEdt(() -> {
            click(panel, item, 1);
            Document info = find(find(MainFrame.get(), InfoPanel.class), JTextPane.class).getDocument();
            String text = info.getText(0, info.getLength());
            // Item index 4, counted from zero, is GC(5), the pause at 5.25 s.
            assertTrue(text, text.contains("GC(5) Pause Young"));
            assertTrue(labels(find(MainFrame.get(), StatusBar.class)), labels(find(MainFrame.get(), StatusBar.class)).contains("|6|"));

            // The first series' visibility entry is taken before the legend clicks so that both
            // toggles can be checked on it.
            PlotSeriesVisibilityModel.SeriesInfo series = Context.lookup(PlotSeriesVisibilityModel.class).getSeriesInfoData().get(0);
            // The first click on the legend item hides the series and the second shows it again.
            click(panel, entity(panel, e -> e instanceof LegendItemEntity), 1);
            assertFalse(series.isVisible());
            click(panel, entity(panel, e -> e instanceof LegendItemEntity), 1);
            assertTrue(series.isVisible());

            // a drag over the middle half of the data area, down to its foot, shows that half of
            // the time and the lower half of the values
            XYPlot plot = panel.getChart().getXYPlot();
            // The axis bounds before the zoom are kept because the expected bounds are fractions
            // of them.
            double lower = plot.getDomainAxis().getLowerBound();
            double length = plot.getDomainAxis().getRange().getLength();
            // The data area in panel pixels, which the drag coordinates below are based on.
            Rectangle area = panel.getScreenDataArea().getBounds();
            // The press is at a quarter of the width and half the height. The drag ends at three
            // quarters of the width on the bottom row, height - 1 so that it stays inside the
            // area.
            mouse(panel, MouseEvent.MOUSE_PRESSED, area.x + area.width / 4, area.y + area.height / 2, 1);
            mouse(panel, MouseEvent.MOUSE_DRAGGED, area.x + area.width * 3 / 4, area.y + area.height - 1, 1);
            mouse(panel, MouseEvent.MOUSE_RELEASED, area.x + area.width * 3 / 4, area.y + area.height - 1, 1);
            // The slack of length / 50, 2 % of the old range, absorbs pixel rounding; for example,
            // an axis from 0 to 16 should become about 4 to 12.
            assertEquals(lower + length / 4, plot.getDomainAxis().getLowerBound(), length / 50);
            assertEquals(lower + length * 3 / 4, plot.getDomainAxis().getUpperBound(), length / 50);
            TimeRangeSelectionModel.VisibleTimeRangeModel visible = Context.lookup(TimeRangeSelectionModel.VisibleTimeRangeModel.class);
            // The visible time range follows the zoom. The domain axis is compared in nanoseconds
            // here, with 1e6 ns (1 ms) of slack.
            assertEquals(plot.getDomainAxis().getUpperBound(), visible.getSelection().getEnd().getInUnits(TimeUnit.NANOSECONDS), 1e6);
            // GC(n) at n + 0.25 s took n + 0.5 ms: the highest shown, GC(10), took 10.5 ms
            assertTrue(plot.getRangeAxis().getUpperBound() < 10.5);
            // a double-click on the background fits the value axis to the shown points again
            mouse(panel, MouseEvent.MOUSE_CLICKED, area.x + 5, area.y + 5, 2);
            // After the double-click the value axis is fitted again and reaches GC(10)'s 10.5 ms.
            assertTrue(plot.getRangeAxis().getUpperBound() >= 10.5);
            // onEdt takes a lambda that returns a value, hence the null.
            return null;
        });
    }

    /**
     * The star of a chart puts its graph among the favourites, which the Favorite Charts mode lists
     * alone, and which the settings keep.
     */
    @Test
    public void starredGraphIsListedInFavoriteModeAndKept() throws Exception {
        ChartPanelEx panel = showGraph("Full GC", "Pause Durations");
        GraphSelectionPanel graphs = onEdt(() -> find(MainFrame.get(), GraphSelectionPanel.class));
        // The graph shown is identified by the GraphDefinition id in the selection panel's lookup.
        int id = onEdt(() -> graphs.getLookup().lookup(GraphDefinition.class).getID());
        JToggleButton star = onEdt(() -> find(panel, JToggleButton.class));
        try {
            onEdt(() -> {
                star.doClick();
                assertTrue(FavoriteGraphsModel.getModel().contains(id));
                // The kept setting FavoriteGraphs holds the id written in hex.
                assertTrue(Config.getProperty("FavoriteGraphs").contains(Integer.toHexString(id)));
                return null;
            });
            menuItem("View", "Graphs", "Favorite Charts").doClick();
            onEdt(() -> {
                assertEquals(GraphsSelectorModel.Mode.FAVORITES, GraphsSelectorModel.getModel().getActiveMode());
                // In favourites mode the tree has one row, the starred graph.
                assertEquals(1, graphs.tree.getRowCount());
                assertEquals(id, node(graphs.tree.getPathForRow(0)).getLookup().lookup(GraphDefinition.class).getID());
                return null;
            });
        } finally {
            // Unstars only if the star is still set, then returns to All Charts, so later tests
            // and runs start without this favourite.
            onEdt(() -> {
                if (star.isSelected()) {
                    star.doClick();
                }
                return null;
            });
            menuItem("View", "Graphs", "All Charts").doClick();
        }
    }

    /**
     * The chart's popup toggle "Show Item# in Tooltips" adds the item's number to a point's
     * tooltip, and takes it away again.
     */
    @Test
    public void popupToggleShowsItemNumberInTooltips() throws Exception {
        ChartPanelEx panel = showGraph("Young GC", "Pause Durations");
        XYItemEntity item = (XYItemEntity) waitFor(() -> entity(panel, e -> e instanceof XYItemEntity && ((XYItemEntity) e).getItem() == 2));
        // Takes the popup menu's item with this exact text.
        JMenuItem toggle = onEdt(() -> (JMenuItem) Arrays.stream(panel.getPopupMenu().getComponents())
                .filter(c -> c instanceof JMenuItem && "Show Item# in Tooltips".equals(((JMenuItem) c).getText())).findFirst().get());
        // The starting state is kept so that the finally block can put it back.
        boolean shown = onEdt(() -> toggle.isSelected());
        try {
            onEdt(() -> {
                // Two clicks flip the toggle both ways, so the tooltip is checked in the on and
                // the off state whatever the starting state was.
                for (int i = 0; i < 2; i++) {
                    toggle.doClick();
                    assertEquals(toggle.isSelected(), item.getToolTipText().contains("Item#:"));
                }
                return null;
            });
        } finally {
            onEdt(() -> {
                if (toggle.isSelected() != shown) {
                    toggle.doClick();
                }
                return null;
            });
        }
    }

    /**
     * Typing in the tree selects the next graph whose name holds the text; Down goes on to the
     * one after.
     */
    @Test
    public void typingInTreeSelectsGraphByName() throws Exception {
        showGraph("Young GC", "Pause Durations");
        GraphSelectionPanel graphs = onEdt(() -> find(MainFrame.get(), GraphSelectionPanel.class));
        onEdt(() -> {
            // The tree takes focus first so that the typed key reaches its handler.
            graphs.tree.requestFocusInWindow();
            // Typing 'h' opens the quick search panel; key sends KEY_TYPED as well because 'h' is
            // a printable character.
            key(graphs.tree, KeyEvent.VK_H, 'h');
            return null;
        });
        QuickSearchPanel search = onEdt(() -> find(graphs, QuickSearchPanel.class));
        onEdt(() -> {
            assertTrue(search.isVisible());
            javax.swing.JTextField field = find(search, javax.swing.JTextField.class);
            field.setText("heap use a");
            // The search is case-insensitive: "heap use a" matches "Heap Use After GC", and the
            // first match is under Young GC.
            assertEquals("Young GC/Heap Use After GC", path(graphs.tree.getSelectionPath()));
            // With CHAR_UNDEFINED only KEY_PRESSED is sent, and Down moves on to the next match,
            // under Full GC.
            key(field, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
            assertEquals("Full GC/Heap Use After GC", path(graphs.tree.getSelectionPath()));
            return null;
        });
    }

    private static ChartPanelEx showGraph(String category, String title) throws Exception {
        GraphSelectionPanel graphs = onEdt(() -> find(MainFrame.get(), GraphSelectionPanel.class));
        onEdt(() -> {
            // Looks at each row that is currently visible and selects the one whose
            // "category/title" path matches. If none does, an AssertionError is thrown inside
            // onEdt.
            for (int row = 0; row < graphs.tree.getRowCount(); row++) {
                if ((category + "/" + title).equals(path(graphs.tree.getPathForRow(row)))) {
                    graphs.tree.setSelectionRow(row);
                    return null;
                }
            }
            throw new AssertionError("no " + category + "/" + title + " in the tree");
        });
        // Gives null until a GraphPanel exists, then its chart panel, so waitFor keeps trying
        // until the chart is built.
        return waitFor(() -> find(MainFrame.get(), GraphPanel.class) == null ? null : find(find(MainFrame.get(), GraphPanel.class), ChartPanelEx.class));
    }

    private static GraphNode node(TreePath path) {
        Object node = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        // Rows above the graphs hold other user objects, which give null here.
        return node instanceof GraphNode ? (GraphNode) node : null;
    }

    private static String path(TreePath path) {
        GraphNode node = node(path);
        // The category is the parent row's user object as a string. Non-graph rows give null, so
        // the equals test in showGraph is false for them.
        return node == null ? null : ((DefaultMutableTreeNode) path.getParentPath().getLastPathComponent()).getUserObject() + "/" + node.getDisplayName();
    }

    private static JMenuItem menuItem(String... names) throws Exception {
        return onEdt(() -> {
            // Goes down the menus one label at a time. A JMenu's items are read with
            // getMenuComponents because they sit in its popup, not among its own children. If two
            // items share a label, the last one wins.
            Container menu = MainFrame.get().getJMenuBar();
            for (String name : names) {
                Component[] items = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
                Container next = null;
                for (Component item : items) {
                    if (item instanceof JMenuItem && name.equals(((AbstractButton) item).getText())) {
                        next = (Container) item;
                    }
                }
                menu = next;
            }
            return (JMenuItem) menu;
        });
    }

    private static ChartEntity entity(ChartPanelEx panel, java.util.function.Predicate<ChartEntity> filter) {
        // Returns the first entity that passes the filter, or null when none does, which lets
        // waitFor try again.
        return ((Collection<?>) panel.getChartRenderingInfo().getEntityCollection().getEntities()).stream()
                .map(ChartEntity.class::cast).filter(filter).findFirst().orElse(null);
    }

    /**
     * Clicks the middle of an entity, whose area is in the chart's coordinates.
     */
    private static void click(ChartPanelEx panel, ChartEntity entity, int count) {
        // Entity areas are in chart coordinates. Scaling by the panel's scale factors and adding
        // the insets gives panel pixels; for example, a centre x of 100 at scale 0.5 with a left
        // inset of 2 gives 52.
        Rectangle r = entity.getArea().getBounds();
        mouse(panel, MouseEvent.MOUSE_CLICKED, (int) (r.getCenterX() * panel.getScaleX()) + panel.getInsets().left,
                (int) (r.getCenterY() * panel.getScaleY()) + panel.getInsets().top, count);
    }

    private static void mouse(Component c, int id, int x, int y, int count) {
        // Clicks carry no modifier, while press, drag and release carry the button-1-down mask, as
        // a real drag does.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_CLICKED ? 0 : MouseEvent.BUTTON1_DOWN_MASK,
                x, y, count, false, MouseEvent.BUTTON1));
    }

    private static void key(Component c, int code, char ch) {
        // KEY_PRESSED is always sent; KEY_TYPED is sent only when a character is given.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, ch));
        if (ch != KeyEvent.CHAR_UNDEFINED) {
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
        }
    }

    private static String labels(Container c) {
        // Collects every JLabel text depth-first, each followed by '|'. Nested containers add
        // their own leading '|', and the delimiters let a test look for a whole label such as
        // "|6|".
        StringBuilder sb = new StringBuilder("|");
        for (Component child : c.getComponents()) {
            sb.append(child instanceof JLabel ? ((JLabel) child).getText() + "|" : child instanceof Container ? labels((Container) child) : "");
        }
        return sb.toString();
    }
}
