/*
 * Opens logs in the window through several paths: the recent files menu, simulated drops on the
 * main frame's drop target, and http URLs served by a local HTTP server. Each test starts
 * LogAnalyzer.main and reads the results from the window title, the LogModel and LogFilesModel in
 * Context, the charts' datasets and the message text of error dialogs. closeDialog waits for a
 * dialog, answers it and returns its message. Clicks that open modal dialogs are posted with
 * invokeLater so the test thread can wait for them, and the frame is disposed after each test.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.RecentOpenFilesModel;
import com.lanmeno.log.gui.ui.nodes.GraphNode;
import com.lanmeno.log.gui.utils.UIUtils;
import com.lanmeno.log.gui.utils.jfreechart.ChartPanelEx;
import com.lanmeno.log.model.api.LogFilesModel;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.utils.CommonUtils;
import com.lanmeno.loganalyzer.LogAnalyzer;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import static com.lanmeno.log.gui.ui.WindowTestSupport.find;
import static com.lanmeno.log.gui.ui.WindowTestSupport.onEdt;
import static com.lanmeno.log.gui.ui.WindowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opening and adding logs in the window: the recent files menu, drops, URLs on the command line
 * and the parsing errors of the status bar. Needs a display, e.g. Xvfb.
 */
public class OpenLogWindowTest {

    /**
     * A relative path, resolved against the working directory; the tests expect to run from the
     * project root.
     */
    private static final String DIR = "src/test/resources/gui/";

    /**
     * Gives each test a fresh folder that JUnit deletes after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeWindow() throws Exception {
        // Disposes on the EDT and waits for it, so the next test starts without this frame.
        SwingUtilities.invokeAndWait(() -> MainFrame.get().dispose());
    }

    /**
     * A recent file whose path has a space opens from the menu, a move-drop replaces it, a file of
     * no known kind is refused and leaves the log open, and Clear empties the menu.
     */
    @Test
    public void opensFromRecentFilesAndDropAndRefusesUnknownKind() throws Exception {
        // The folder name holds a space, the case the recent files menu must open.
        Path log = tmp.newFolder("my logs").toPath().resolve("g1u.log");
        Files.copy(Paths.get(DIR + "g1u.log"), log);
        LogAnalyzer.main(new String[0]);
        waitFor(() -> find(MainFrame.get(), OpenFileButtonPanel.class));
        // Set once the window exists; the menu entry may appear later, so the next steps wait for
        // it.
        RecentOpenFilesModel.getModel().setFiles(Collections.singletonList(log.toString()));

        JMenu file = onEdt(() -> MainFrame.get().getJMenuBar().getMenu(0));
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_O, UIUtils.MENU_SHORTCUT_KEY_MASK), onEdt(() -> item(file, "Open File...").getAccelerator()));
        JMenu recent = onEdt(() -> (JMenu) item(file, "Open Recent Files"));
        waitFor(() -> item(recent, "g1u.log")).doClick();
        waitFor(() -> "g1u.log".equals(MainFrame.get().getTitle()) && find(MainFrame.get(), LogSummaryPanel.class) != null ? true : null);

        // A move-drop replaces the open log, seen in the title.
        drop(DnDConstants.ACTION_MOVE, DIR + "../gc/g1.log");
        waitFor(() -> "g1.log".equals(MainFrame.get().getTitle()) ? true : null);
        // Kept to show that the refused drop below leaves the same model open.
        LogModel open = onEdt(() -> Context.lookup(LogModel.class));

        drop(DnDConstants.ACTION_MOVE, DIR + "win-open/notes.txt");
        // The refusal is reported in an error dialog whose message is checked.
        assertTrue(closeDialog("Error", JOptionPane.OK_OPTION).contains("Unsupported or unknown log format"));
        assertEquals(open, onEdt(() -> Context.lookup(LogModel.class)));
        assertEquals("g1.log", onEdt(() -> MainFrame.get().getTitle()));

        // Posted later because the item opens a modal confirmation dialog, answered Yes below.
        SwingUtilities.invokeLater(() -> item(recent, "Clear Recent Files List ...").doClick());
        closeDialog("Clear Recent Files List", JOptionPane.YES_OPTION);
        waitFor(() -> RecentOpenFilesModel.getModel().getFiles().isEmpty() ? true : null);
    }

    /**
     * A copy-drop adds a Metrics CSV beside the open GC log and both draw their graphs; a second
     * GC log is refused.
     */
    @Test
    public void addsMetricsBesideGcLogAndRefusesSecondGcLog() throws Exception {
        LogAnalyzer.main(new String[]{DIR + "g1u.log"});
        waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
        JMenu file = onEdt(() -> MainFrame.get().getJMenuBar().getMenu(0));
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_O, UIUtils.MENU_SHORTCUT_KEY_MASK | InputEvent.SHIFT_DOWN_MASK),
                onEdt(() -> item(file, "Add File...").getAccelerator()));

        // A copy-drop adds the file beside the open log rather than replacing it.
        drop(DnDConstants.ACTION_COPY, DIR + "win-open/load.metrics");
        waitFor(() -> openFiles() == 2 ? true : null);
        // Each check selects the named graph and needs at least one point in its chart.
        assertTrue(graphPoints("load.metrics") > 0);
        assertTrue(graphPoints("Pause Durations") > 0);

        // A second GC log is refused even as a copy-drop, and the count of open files stays 2.
        drop(DnDConstants.ACTION_COPY, DIR + "../gc/g1.log");
        assertEquals("Multiple logs (other than .metrics or RN or VM files) cannot be opened simultaneously",
                closeDialog("Error", JOptionPane.OK_OPTION));
        assertEquals(2, onEdt(OpenLogWindowTest::openFiles).intValue());
    }

    /**
     * Logs on the command line as http URLs are downloaded and opened; one that fails shows an
     * error and the others still open.
     */
    @Test
    public void opensLogDownloadedFromUrl() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address; a backlog of 0 takes
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only this path has a context, so the request for missing.log gets a 404 from the server.
        server.createContext("/logs/g1u.log", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get(DIR + "g1u.log"));
            exchange.sendResponseHeaders(200, body.length);
            // Closing the response body ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/logs/";
            LogAnalyzer.main(new String[]{base + "g1u.log", base + "missing.log"});
            // The failed download is reported before the other log opens, with the URL in the
            // message.
            assertTrue(closeDialog("Error", JOptionPane.OK_OPTION).startsWith("Cannot download " + base + "missing.log"));
            waitFor(() -> "g1u.log".equals(MainFrame.get().getTitle()) ? true : null);
            waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
            // The downloaded log is opened from a file under the application's temp directory.
            assertTrue(onEdt(() -> Context.lookup(LogModel.class).getPaths().get(0).startsWith(CommonUtils.getTempDir())));
        } finally {
            // Stops at once, without waiting for exchanges still running.
            server.stop(0);
        }
    }

    /**
     * The status bar's warning button lists the parsing errors of the open log; a refused file
     * leaves them in place.
     */
    @Test
    public void warningButtonListsParsingErrors() throws Exception {
        LogAnalyzer.main(new String[]{DIR + "win-open/bad.metrics"});
        waitFor(() -> openFiles() == 1 ? true : null);
        drop(DnDConstants.ACTION_MOVE, DIR + "win-open/notes.txt");
        // The refused drop shows an error dialog, answered here before the warning button is
        // checked.
        closeDialog("Error", JOptionPane.OK_OPTION);

        JButton warning = onEdt(() -> find(find(MainFrame.get(), StatusBar.class), JButton.class));
        assertTrue(onEdt(warning::isEnabled));
        SwingUtilities.invokeLater(warning::doClick);
        JDialog dialog = waitFor(() -> dialog("Parsing Errors"));
        JTable table = onEdt(() -> find(dialog, JTable.class));
        assertEquals(1, onEdt(table::getRowCount).intValue());
        // assertEquals on Objects, so column 0 must hold the Integer 3, not a String.
        assertEquals(3, onEdt(() -> table.getValueAt(0, 0)));
        closeDialog("Parsing Errors", JOptionPane.OK_OPTION);
    }

    private static int openFiles() {
        LogFilesModel model = Context.lookup(LogFilesModel.class);
        // No LogFilesModel is registered before a log loads, which counts as 0 files.
        return model == null ? 0 : model.getLogFiles().size();
    }

    private static JMenuItem item(JMenu menu, String text) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem && text.equals(((AbstractButton) c).getText())) {
                return (JMenuItem) c;
            }
        }
        // Null lets waitFor retry until the item shows up.
        return null;
    }

    /**
     * Drops the files on the window as a file manager does, with the user's drop action.
     */
    private static void drop(int action, String... paths) throws Exception {
        List<File> files = java.util.Arrays.stream(paths).map(File::new).collect(Collectors.toList());
        // Offers only the Java file list flavor and returns the same list for any requested
        // flavor.
        Transferable transferable = new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.javaFileListFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) {
                return files;
            }
        };
        onEdt(() -> {
            DropTarget target = MainFrame.get().getDropTarget();
            // Calls the drop target directly with the given drop action, at point 0,0, while the
            // source allows copy or move.
            target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(), action, DnDConstants.ACTION_COPY_OR_MOVE) {
                @Override
                public Transferable getTransferable() {
                    return transferable;
                }

                @Override
                public void acceptDrop(int dropAction) {
                }

                @Override
                public void dropComplete(boolean success) {
                }
            });
            return null;
        });
    }

    /**
     * Selects the first graph of that name in the tree and counts the points of its chart.
     */
    private static int graphPoints(String name) throws Exception {
        GraphSelectionPanel graphs = onEdt(() -> find(MainFrame.get(), GraphSelectionPanel.class));
        // Kept so the wait below ends only when a different graph panel replaces it.
        GraphPanel before = onEdt(() -> find(MainFrame.get(), GraphPanel.class));
        GraphDefinition gd = onEdt(() -> {
            // Walks the visible tree rows and selects the first GraphNode whose display name
            // matches; the selection shows its chart.
            for (int row = 0; row < graphs.tree.getRowCount(); row++) {
                Object node = ((DefaultMutableTreeNode) graphs.tree.getPathForRow(row).getLastPathComponent()).getUserObject();
                if (node instanceof GraphNode && name.equals(((GraphNode) node).getDisplayName())) {
                    graphs.tree.setSelectionRow(row);
                    return ((GraphNode) node).getLookup().lookup(GraphDefinition.class);
                }
            }
            return null;
        });
        assertNotNull("no graph " + name, gd);
        GraphPanel panel = waitFor(() -> {
            GraphPanel p = find(MainFrame.get(), GraphPanel.class);
            return p != before ? p : null;
        });
        // Counts the items of series 0 in the plot's first dataset.
        return onEdt(() -> find(panel, ChartPanelEx.class).getChart().getXYPlot().getDataset().getItemCount(0));
    }

    private static JDialog dialog(String title) {
        for (Window w : Window.getWindows()) {
            // Only a visible JDialog with exactly that title matches; otherwise null, so waitFor
            // keeps polling.
            if (w instanceof JDialog && w.isVisible() && title.equals(((JDialog) w).getTitle())) {
                return (JDialog) w;
            }
        }
        return null;
    }

    /**
     * Waits for the dialog, answers it and gives its message.
     */
    private static String closeDialog(String title, int answer) throws Exception {
        JDialog dialog = waitFor(() -> dialog(title));
        return onEdt(() -> {
            JOptionPane pane = find(dialog, JOptionPane.class);
            // Setting the value closes the dialog with that answer; the message is read as text,
            // as String.valueOf also turns a null message into "null".
            pane.setValue(answer);
            return String.valueOf(pane.getMessage());
        });
    }
}
