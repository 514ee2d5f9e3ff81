/*
 * Starts the application through main with a G1 log given as if on the command line, then checks
 * the window title, looks for the collector's name in the summary table, selects the Pause
 * Durations graph in the tree and checks that its chart has data. All Swing state is read on the
 * dispatch thread through onEdt, and waitFor polls until a panel appears.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.ui.nodes.GraphNode;
import com.lanmeno.log.gui.utils.jfreechart.ChartPanelEx;
import com.lanmeno.loganalyzer.LogAnalyzer;

import java.nio.file.Paths;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import static com.lanmeno.log.gui.ui.WindowTestSupport.find;
import static com.lanmeno.log.gui.ui.WindowTestSupport.onEdt;
import static com.lanmeno.log.gui.ui.WindowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Test;

/**
 * The window started with a log on the command line (needs a display, e.g. Xvfb).
 */
public class LogAnalyzerWindowTest {

    @After
    public void closeWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The frame may not exist if the test failed before the window was made.
            if (MainFrame.get() != null) {
                MainFrame.get().dispose();
            }
        });
    }

    @Test
    public void showsSummaryOfLogAndDrawsChosenGraph() throws Exception {
        LogAnalyzer.main(new String[]{Paths.get("src/test/resources/gui/g1u.log").toString()});

        LogSummaryPanel summary = waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
        assertEquals("g1u.log", onEdt(() -> MainFrame.get().getTitle()));
        JTable table = onEdt(() -> find(summary, JTable.class));
        assertTrue(onEdt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                // Looks through column 1 of the summary for the collector name; String.valueOf
                // turns an empty cell into "null" instead of failing.
                if ("G1 (Garbage-First)".equals(String.valueOf(table.getValueAt(row, 1)))) {
                    return true;
                }
            }
            return false;
        }));

        GraphSelectionPanel graphs = onEdt(() -> find(MainFrame.get(), GraphSelectionPanel.class));
        String title = onEdt(() -> {
            // Selects the first "Pause Durations" row and returns its definition's title, or null
            // when no such row exists.
            for (int row = 0; row < graphs.tree.getRowCount(); row++) {
                Object node = ((DefaultMutableTreeNode) graphs.tree.getPathForRow(row).getLastPathComponent()).getUserObject();
                if (node instanceof GraphNode && "Pause Durations".equals(((GraphNode) node).getDisplayName())) {
                    graphs.tree.setSelectionRow(row);
                    return ((GraphNode) node).getLookup().lookup(GraphDefinition.class).getTitle();
                }
            }
            return null;
        });
        assertNotNull("no Pause Durations graph in the tree", title);

        GraphPanel graph = waitFor(() -> find(MainFrame.get(), GraphPanel.class));
        XYDataset data = onEdt(() -> find(graph, ChartPanelEx.class).getChart().getXYPlot().getDataset());
        // The first series of the drawn chart has at least one point.
        assertTrue(data.getItemCount(0) > 0);
    }
}
