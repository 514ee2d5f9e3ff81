/*
 * Drives the real window from test code to check two session behaviours: File ▸ New Window must
 * start a second JVM with this run's options but not its log files, and settings changed in one
 * run must be back in a later run. The second check starts Session twice in child JVMs that share
 * a temporary user.home, first with "change" and then with "print". It then compares the text the
 * print run writes to standard output. Both children must leave through File ▸ Quit, which run
 * checks by their exit status.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.ui.nodes.GraphNode;
import com.lanmeno.log.gui.utils.UIUtils;
import com.lanmeno.log.gui.utils.jfreechart.ChartPanelEx;
import com.lanmeno.loganalyzer.LogAnalyzer;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import static com.lanmeno.log.gui.ui.WindowTestSupport.find;
import static com.lanmeno.log.gui.ui.WindowTestSupport.onEdt;
import static com.lanmeno.log.gui.ui.WindowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window's session: File ▸ New Window, File ▸ Quit and the settings that a later run finds.
 * Needs a display, e.g. Xvfb.
 */
public class WindowSessionTest {

    /**
     * A path relative to the working directory; the second test copies this file into the
     * temporary folder before either child opens it.
     */
    private static final String LOG = "src/test/resources/gui/g1u.log";

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; it holds the children's
     * user.home and their output files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The new process runs the program with the window's options and without its files.
     */
    @Test
    public void newWindowStartsProgramAgainWithSameOptions() throws Exception {
        // Starts the window inside this JVM; waitFor keeps polling until MainFrame exists and a
        // LogSummaryPanel has appeared in it.
        LogAnalyzer.main(new String[]{"--font-size", "13", LOG});
        waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
        // Children already running are recorded first, so the child matched below can only be one
        // started by the click.
        Set<ProcessHandle> before = ProcessHandle.current().children().collect(Collectors.toSet());
        // The New Window entry is looked up in the first menu by its exact text; item gives null
        // when no entry has that text.
        JMenuItem newWindow = onEdt(() -> item(MainFrame.get().getJMenuBar().getMenu(0), "New Window"));
        // The shortcut is N combined with the platform menu modifier that UIUtils supplies.
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_N, UIUtils.MENU_SHORTCUT_KEY_MASK), newWindow.getAccelerator());
        // doClick runs on the event thread through onEdt, as Swing components require.
        onEdt(() -> {
            newWindow.doClick();
            return null;
        });
        // Matches a new child whose command line contains LogAnalyzer's class name; where the
        // system reports no arguments the list is empty, so nothing matches and waitFor fails
        // after 30 s.
        ProcessHandle child = waitFor(() -> ProcessHandle.current().children()
                .filter(p -> !before.contains(p) && arguments(p).contains(LogAnalyzer.class.getName())).findFirst().orElse(null));
        try {
            List<String> args = arguments(child);
            // Everything after the main class name must be exactly the two option tokens, so the
            // log path given to main must not be passed on.
            assertEquals(Arrays.asList("--font-size", "13"), args.subList(args.indexOf(LogAnalyzer.class.getName()) + 1, args.size()));
        } finally {
            // The child is killed and this window disposed even when the assertion fails, so
            // neither outlives the test.
            child.destroy();
            SwingUtilities.invokeAndWait(() -> MainFrame.get().dispose());
        }
    }

    /**
     * A first run moves the window and a split, picks favourite charts, minutes and a chart toggle,
     * opens a log and quits from the menu; the second run finds all of it.
     */
    @Test
    public void settingsLastBetweenRunsAndQuitEnds() throws Exception {
        // Keeping the log under the temporary folder makes its full path known, and the print run
        // must report that path back as recent.
        Path log = tmp.newFolder("logs").toPath().resolve("g1u.log");
        Files.copy(Paths.get(LOG), log);
        // The change run prints nothing, so its captured output must be empty.
        assertEquals("", run("change", log.toString()));
        // One line per value the change run set: bounds as x, y, width and height, the divider
        // location, the recent item's tooltip path, the disabled Graphs entries, the selected time
        // unit and the shapes toggle. The trailing empty string adds the newline that println
        // writes.
        assertEquals(String.join("\n", "bounds=60x40x1200x900", "split=250", "recent=" + log, "graphs=Favorite Charts,Enumerate Charts",
                "units=Minutes", "shapes=true", ""), run("print"));
    }

    /**
     * ProcessHandle.Info may not report arguments; an empty list is returned then.
     */
    private static List<String> arguments(ProcessHandle p) {
        return Arrays.asList(p.info().arguments().orElse(new String[0]));
    }

    private String run(String... args) throws Exception {
        // Uses the same java binary and class path as this JVM, with user.home set to the
        // temporary folder so both runs share one home directory and not the user's own.
        List<String> command = new java.util.ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + tmp.getRoot(), "-Dhidpi=false", "-cp", System.getProperty("java.class.path"), Session.class.getName()));
        command.addAll(Arrays.asList(args));
        File out = tmp.newFile();
        // Standard output goes to a fresh file that is read back after the exit; standard error is
        // inherited so a child's failure shows in the test output.
        Process p = new ProcessBuilder(command).redirectOutput(out).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // waitFor returns false if the child is still alive after 30 s.
        assertTrue("timed out", p.waitFor(30, TimeUnit.SECONDS));
        // Quit ends the program with 0; without it the session ends itself with 3
        assertEquals(0, p.exitValue());
        // Decoded with the platform default charset.
        return new String(Files.readAllBytes(out.toPath()));
    }

    /**
     * Scans the menu's components in order and returns the first item whose text matches exactly;
     * separators and other non-item components are skipped.
     */
    private static JMenuItem item(JMenu menu, String text) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem && text.equals(((AbstractButton) c).getText())) {
                return (JMenuItem) c;
            }
        }
        return null;
    }

    /**
     * One run of the program: "change" sets the settings, "print" prints them; both end with File
     * ▸ Quit.
     */
    public static final class Session {

        /**
         * args[0] selects the mode and the rest go to LogAnalyzer, so "change" opens the given log
         * while "print" starts with no log at all.
         */
        public static void main(String[] args) throws Exception {
            LogAnalyzer.main(Arrays.copyOfRange(args, 1, args.length));
            // Returning null until the frame is showing keeps waitFor polling; the second menu is
            // the one holding Graphs and Time Units.
            JMenu view = waitFor(() -> MainFrame.get().isShowing() ? MainFrame.get().getJMenuBar().getMenu(1) : null);
            JMenu graphs = onEdt(() -> (JMenu) item(view, "Graphs"));
            if ("change".equals(args[0])) {
                waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
                onEdt(() -> {
                    MainFrame.get().setBounds(60, 40, 1200, 900);
                    return null;
                });
                // Returning null keeps waitFor polling until Config holds the new bounds as x, y,
                // width and height joined by "x", before the remaining settings are changed.
                waitFor(() -> "60x40x1200x900".equals(Config.getProperty("WindowBounds")) ? true : null);
                onEdt(() -> {
                    find(MainFrame.get(), PersistentJSplitPane.class).setDividerLocation(250);
                    item((JMenu) item(view, "Time Units"), "Minutes").doClick();
                    chartPopupItem("Use GC Type-specific shapes").doClick();
                    // The print run reports the disabled entries of this menu, and the expected
                    // text requires them to be Favorite Charts and Enumerate Charts.
                    item(graphs, "Favorite Charts").doClick();
                    return null;
                });
            } else {
                // The print run was started without a log, so the log can only be reached through
                // this recent-files menu.
                JMenu recent = onEdt(() -> (JMenu) item(MainFrame.get().getJMenuBar().getMenu(0), "Open Recent Files"));
                String text = onEdt(() -> {
                    Rectangle b = MainFrame.get().getBounds();
                    // The entry is found by the file name alone, and its tooltip carries the full
                    // path that the parent compares.
                    JMenuItem recentLog = item(recent, "g1u.log");
                    String result = "bounds=" + b.x + "x" + b.y + "x" + b.width + "x" + b.height
                            + "\nsplit=" + find(MainFrame.get(), PersistentJSplitPane.class).getDividerLocation()
                            + "\nrecent=" + recentLog.getToolTipText()
                            + "\ngraphs=" + Arrays.stream(graphs.getMenuComponents()).filter(c -> c instanceof JMenuItem && !c.isEnabled())
                                    .map(c -> ((JMenuItem) c).getText()).collect(Collectors.joining(","));
                    // Opening the recent log after reading the values gives the window a log, so
                    // the units and shapes read below come from a window with charts.
                    recentLog.doClick();
                    return result;
                });
                waitFor(() -> find(MainFrame.get(), LogSummaryPanel.class));
                onEdt(() -> {
                    item(graphs, "All Charts").doClick();
                    return null;
                });
                // Collects the selected entries of Time Units joined by commas; with one selected
                // entry the result is just its name.
                text += "\nunits=" + onEdt(() -> Arrays.stream(((JMenu) item(view, "Time Units")).getMenuComponents())
                        .filter(c -> c instanceof JMenuItem && ((JMenuItem) c).isSelected()).map(c -> ((JMenuItem) c).getText()).collect(Collectors.joining(",")))
                        + "\nshapes=" + onEdt(() -> chartPopupItem("Use GC Type-specific shapes").isSelected());
                // This is the print run's only output, and run returns it to the test.
                System.out.println(text);
            }
            onEdt(() -> {
                item(MainFrame.get().getJMenuBar().getMenu(0), "Quit").doClick();
                return null;
            });
            // If the JVM is still alive after five seconds, exit status 3 makes the parent's exit
            // check fail instead of leaving it to wait for the 30 s timeout.
            Thread.sleep(5000);
            System.exit(3);
        }

        /**
         * Shows the first graph of the tree and gives the item of its chart's popup menu.
         */
        private static JMenuItem chartPopupItem(String text) {
            GraphSelectionPanel panel = find(MainFrame.get(), GraphSelectionPanel.class);
            // Rows are walked in display order, and JTree counts only rows that are visible, so a
            // graph inside a collapsed node is not reached.
            for (int row = 0; row < panel.tree.getRowCount(); row++) {
                if (((DefaultMutableTreeNode) panel.tree.getPathForRow(row).getLastPathComponent()).getUserObject() instanceof GraphNode) {
                    panel.tree.setSelectionRow(row);
                    break;
                }
            }
            // Uses the popup of the first ChartPanelEx found depth-first; the item is matched by
            // exact text among the popup's direct children, and null comes back when none matches.
            JPopupMenu popup = find(MainFrame.get(), ChartPanelEx.class).getPopupMenu();
            return (JMenuItem) Arrays.stream(popup.getComponents()).filter(c -> c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                    .findFirst().orElse(null);
        }
    }
}
