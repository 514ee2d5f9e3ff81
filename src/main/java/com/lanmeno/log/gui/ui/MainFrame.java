/*
 * Main application window: it builds the menus, toolbar, graph and table selection panels and a
 * content area, then opens log files and swaps what the rest of the UI sees through the global
 * Context lookup. Opening goes handler → open → createPlotData, which builds plot and table data
 * on a SwingWorker behind a progress dialog and then, back on the event thread, destroys leftover
 * objects and publishes a new Context. That Context joins per-open models with two long-lived
 * proxy lookups, one for the time models and one for the current content panel; those proxies are
 * refilled later without rebuilding the Context. Selecting a graph or table replaces the content
 * panel, and the window bounds are saved to Config as "XxYxWxH" on every move or resize.
 * createAndShow must set the static instance before anything opens, because the progress dialog
 * takes MainFrame.get() as its parent.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.actions.AboutAction;
import com.lanmeno.log.gui.actions.ItemSelectionActions;
import com.lanmeno.log.gui.actions.MarksActions;
import com.lanmeno.log.gui.actions.NewWindowAction;
import com.lanmeno.log.gui.actions.OpenFileAction;
import com.lanmeno.log.gui.actions.SearchTextActions;
import com.lanmeno.log.gui.actions.SnapshotAction;
import com.lanmeno.log.gui.actions.SnapshotToClipboardAction;
import com.lanmeno.log.gui.actions.TimeAdjustmentAction;
import com.lanmeno.log.gui.actions.ViewLogAction;
import com.lanmeno.log.gui.actions.ViewLogSummaryAction;
import com.lanmeno.log.gui.actions.spi.MenuEntriesProvider;
import com.lanmeno.log.gui.arguments.UIParams;
import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.graphs.api.PlotData;
import com.lanmeno.log.gui.marks.MarksModel;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.DisplayTimeModel;
import com.lanmeno.log.gui.model.GraphsSelectorModel;
import com.lanmeno.log.gui.model.TimeRange;
import com.lanmeno.log.gui.model.TimeRangeSelectionModel;
import com.lanmeno.log.gui.model.UIElement;
import com.lanmeno.log.gui.model.UIElementSelectionModel;
import com.lanmeno.log.gui.model.VisibleValueRangeModel;
import com.lanmeno.log.gui.model.support.AbstractModel;
import com.lanmeno.log.gui.support.OpenFileSupport;
import com.lanmeno.log.gui.support.UndoSupport;
import com.lanmeno.log.gui.tables.api.TableData;
import com.lanmeno.log.gui.tables.api.TableDefinition;
import com.lanmeno.log.gui.utils.UIUtils;
import com.lanmeno.log.gui.utils.jfreechart.PlotSeriesVisibilitySupport;
import com.lanmeno.log.model.api.LogFile;
import com.lanmeno.log.model.api.LogFilesModel;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogTimeModel;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.spi.Destroyable;
import com.lanmeno.log.utils.ChangeSupport;
import com.lanmeno.log.utils.CommonUtils;
import com.lanmeno.log.utils.ProgressModel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeListener;

import org.jfree.data.Range;
import org.openide.util.Lookup;
import org.openide.util.LookupListener;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * The single application window, held in a static field set by createAndShow and read back through
 * get().
 */
public final class MainFrame extends JFrame {

    private final Lookup configLookup;
    /**
     * Controllers let the proxy lookups change their contents while the proxy objects stay fixed
     * inside every Context built by open.
     */
    private final ProxyLookup.Controller contentPanelLookupController;
    private final Lookup contentPanelLookup;
    private final ProxyLookup.Controller timeModelLookupController;
    private final ProxyLookup timeModelLookup;
    /**
     * Both handlers show the error in a dialog when one is given; the open handler replaces the
     * current logs, while the add handler merges the new files with those already open.
     */
    private final OpenFileSupport.LogFilesOpenHandler openLogsHandler;
    private final OpenFileSupport.LogFilesOpenHandler addLogsHandler;
    /**
     * Queried by registerListeners once the frame is shown, so graph and table selections and the
     * log model drive the content panel and title.
     */
    private final Lookup.Result<GraphDefinition> graphSelectionResult;
    private final Lookup.Result<TableDefinition> tableSelectionResult;
    private final Lookup.Result<LogModel> logModelLookupResult;
    private final GraphSelectionPanel graphSelectionPanel;
    private final TableSelectionPanel tableSelectionPanel;
    private final OpenFileButtonPanel openFileButtonPanel;
    private final JPanel contentPanel;
    private final JPanel buttonsPanel;
    private static MainFrame instance;

    /**
     * Order matters here: the handlers exist before OpenFileButtonPanel and initMenu receive them,
     * and buttonsPanel exists before initComponents puts it in the toolbar and initToolbar fills
     * it.
     */
    private MainFrame(Lookup configLookup) throws HeadlessException {
        this.configLookup = configLookup;
        contentPanelLookupController = new ProxyLookup.Controller();
        contentPanelLookup = new ProxyLookup(contentPanelLookupController);
        timeModelLookupController = new ProxyLookup.Controller();
        timeModelLookup = new ProxyLookup(timeModelLookupController);
        graphSelectionPanel = new GraphSelectionPanel();
        tableSelectionPanel = new TableSelectionPanel();
        contentPanel = new JPanel();
        openLogsHandler = (logFiles, error) -> {
            if (error == null) {
                open(logFiles);
            } else {
                JOptionPane.showMessageDialog(this, error, "Error", JOptionPane.ERROR_MESSAGE);
            }
        };
        addLogsHandler = (logFiles, error) -> {
            if (error == null) {
                openMore(logFiles);
            } else {
                JOptionPane.showMessageDialog(this, error, "Error", JOptionPane.ERROR_MESSAGE);
            }
        };
        openFileButtonPanel = new OpenFileButtonPanel(openLogsHandler);
        buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        initComponents();

        // Lets processComponentEvent receive shown and hidden events even though no component
        // listener asks for them.
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        setIconImages(UIUtils.loadImages(
                "/azlogo/16x16.png", "/azlogo/32x32.png", "/azlogo/48x48.png", "/azlogo/128x128.png"));
        initMenu();

        initToolbar();

        bindActions();
        graphSelectionPanel.setPeerPanel(tableSelectionPanel);
        tableSelectionPanel.setPeerPanel(graphSelectionPanel);

        graphSelectionResult = Context.lookupResult(GraphDefinition.class);
        tableSelectionResult = Context.lookupResult(TableDefinition.class);
        logModelLookupResult = Context.lookupResult(LogModel.class);

        setupDragNDrop();

        // Saved bounds are used when they decode; otherwise the window takes 80% of the screen
        // with an 8%/4% offset, so a 1920x1080 screen gives x=153, y=43, width 1536, height 864
        // after integer division.
        Rectangle bounds = decodeRectangle(Config.getProperty("WindowBounds"));
        if (bounds == null) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension dim = toolkit.getScreenSize();
            bounds = new Rectangle(
                    dim.width * 8 / 100,
                    dim.height * 4 / 100,
                    dim.width * 80 / 100,
                    dim.height * 80 / 100
            );
        }
        setBounds(bounds);
    }

    /**
     * Runs once at start-up; setVisible fires COMPONENT_SHOWN, which registers the lookup
     * listeners before any files from the command line are opened.
     */
    static void createAndShow(Lookup lookup) {
        // Assigned before anything else so MainFrame.get() already returns this frame when
        // createPlotData parents its progress dialog.
        instance = new MainFrame(lookup);
        instance.setVisible(true);

        UIParams params = lookup.lookup(UIParams.class);
        // Files passed as URIs on the command line go through the same open handler as the File >
        // Open menu.
        if (params != null && !params.uris.isEmpty()) {
            new OpenFileAction(params.uris, instance.openLogsHandler).actionPerformed(null);
        }
    }

    public static MainFrame get() {
        return instance;
    }

    /**
     * Replaces the whole open set with logFiles; it must run on the event dispatch thread and
     * throws InternalError otherwise.
     */
    private void open(List<LogFile> logFiles) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new InternalError();
        }
        // An empty list resets the Context to the configuration alone, so no log models stay
        // visible.
        if (logFiles.isEmpty()) {
            Context.setContext(configLookup);
            return;
        }
        // Only one log whose model ID is not Metrics, RN or VM may be open: one GC log plus two
        // metrics files counts 1 and opens, two non-metrics logs count 2 and are refused.
        long nonMetricsModels = logFiles
                .stream()
                .map(f -> f.lookup(LogModel.class))
                .filter(m -> !Arrays.asList("Metrics", "RN", "VM").contains(m.getModelID()))
                .count();
        if (nonMetricsModels > 1) {
            JOptionPane.showMessageDialog(this,
                    "Multiple logs (other than .metrics or RN or VM files) cannot be opened simultaneously",
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The continuation runs on the event thread only after plot and table data were built
        // without error; on failure the previous Context stays in place.
        createPlotData(logFiles, () -> {
            // The compound time model is built and the log models adjusted before cleanup, and
            // cleanup is told which files are being opened so their destroyables survive.
            LogTimeModel compoundTimeModel = LogTimeModel.getCompoundLogTimeModelAndFixupLogModels(logFiles);
            cleanupContext(logFiles);
            // Clearing the content first shows the open-file panel and empties the content lookup,
            // so no panel tied to the old logs outlives the old Context.
            setContentPanel(null);
            PlotSeriesVisibilitySupport.reset();
            UIElementSelectionModel.getInstance().clearSelection();
            updateTimeModelLookup(compoundTimeModel);
            // The fixed models are new for each open, while timeModelLookup and contentPanelLookup
            // are the same proxies every time, so later refills through their controllers reach
            // everyone holding this Context.
            Context.setContext(new ProxyLookup(
                    Lookups.fixed(
                            new LogFilesModel(logFiles),
                            ValueRangeSelectionModelImpl.create(),
                            MarksModel.create(logFiles)
                    ),
                    timeModelLookup,
                    configLookup,
                    contentPanelLookup,
                    graphSelectionPanel.getLookup(),
                    tableSelectionPanel.getLookup(),
                    UIElementSelectionModel.getInstance().getLookup()
            ));
            // Deferred so the summary view is created after listeners have reacted to the new
            // Context.
            SwingUtilities.invokeLater(() -> new ViewLogSummaryAction().actionPerformed(null));
        });
    }

    /**
     * Swaps in display, visible-range and selected-range models for a new compound time model in
     * one setLookups call.
     */
    private void updateTimeModelLookup(LogTimeModel compoundTimeModel) {
        timeModelLookupController.setLookups(Lookups.fixed(
                DisplayTimeModel.create(compoundTimeModel),
                VisibleTimeRangeModelImpl.create(compoundTimeModel),
                SelectedTimeRangeModelImpl.create(compoundTimeModel)
        ));
    }

    /**
     * Expects a LogFilesModel in the Context, which open publishes, and rebuilds only the time
     * models from those files, leaving the rest of the Context untouched.
     */
    public void refreshTimeModel() {
        List<LogFile> logFiles = Context.lookup(LogFilesModel.class).getLogFiles();
        updateTimeModelLookup(LogTimeModel.getCompoundLogTimeModelAndFixupLogModels(logFiles));
    }

    /**
     * Collects Destroyables from the current files model and from the Context into a set, so each
     * is destroyed at most once, then skips any that also belong to the files about to be opened.
     */
    private void cleanupContext(List<LogFile> logFiles) {
        Set<Destroyable> toDestroy = new HashSet<>();
        LogFilesModel logFilesModel = Context.lookup(LogFilesModel.class);
        if (logFilesModel != null) {
            toDestroy.addAll(logFilesModel.lookupAll(Destroyable.class));
        }
        toDestroy.addAll(Context.lookupAll(Destroyable.class));
        Collection<? extends Destroyable> destroyableInFilesToOpen =
                logFiles.stream().flatMap(f -> f.getLookup().lookupAll(Destroyable.class).stream()).collect(Collectors.toList());
        toDestroy.stream().filter(CommonUtils.not(destroyableInFilesToOpen::contains)).forEach(Destroyable::destroy);
    }

    /**
     * New files come first, then those already open; when nothing is open yet the result is just
     * the new files, and open then applies its usual checks to the combined list.
     */
    private void openMore(List<LogFile> logFiles) {
        List<LogFile> opened =
                Optional.ofNullable(Context.lookup(LogFilesModel.class)).map(LogFilesModel::getLogFiles).orElse(Collections.emptyList());
        List<LogFile> all = Stream.of(logFiles, opened).flatMap(Collection::stream).collect(Collectors.toList());
        open(all);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Registered when the native peer is created; every move or resize writes the current
        // bounds so the next start restores them.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateProperty();
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                updateProperty();
            }

            private void updateProperty() {
                Config.setProperty("WindowBounds", encodeRectangle(getBounds()));
            }
        });
    }

    private void setupDragNDrop() throws HeadlessException {
        // The drop target sits on the root pane, so files can be dropped anywhere in the window.
        setDropTarget(new DropTarget(getRootPane(), new DropTargetHandler()));
    }

    private void initComponents() {
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel centerPanel = new JPanel();
        centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        centerPanel.setLayout(new BorderLayout());

        JSplitPane topSplitPane = new JSplitPane();
        topSplitPane.setBorder(null);
        topSplitPane.setDividerSize(0);
        JLabel logo = new JLabel();
        ImageIcon icon = UIUtils.scaledImage("/logo.png", 0, 48);
        logo.setIcon(icon);
        // Right padding keeps the logo column at least 200 px wide: an icon 120 px wide gets 15 +
        // 120 + 65, while one 180 px wide gets the minimum 15 on each side.
        logo.setBorder(new EmptyBorder(0, 15, 0, Math.max(15, 185 - icon.getIconWidth())));

        JPanel logoPanel = new JPanel(new BorderLayout());
        logoPanel.add(UIUtils.autoScale(logo), BorderLayout.CENTER);
        topSplitPane.setLeftComponent(logoPanel);

        topSplitPane.setRightComponent(createToolbar());
        centerPanel.add(topSplitPane, BorderLayout.PAGE_START);
        JSplitPane vSplitPane = new PersistentJSplitPane("vSplitPane");
        vSplitPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
        vSplitPane.setDividerSize(6);
        // The top pane has a zero-size divider and follows the main vertical split, so the logo
        // column stays as wide as the left selection panel.
        synchronizeSplitPanels(vSplitPane, topSplitPane);

        JSplitPane hSplitPane = new PersistentJSplitPane("hSplitPane", Integer.MAX_VALUE);
        hSplitPane.setBorder(null);
        hSplitPane.setDividerSize(6);
        hSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 1 gives all extra height to the graph selection panel above the table
        // panel.
        hSplitPane.setResizeWeight(1);
        graphSelectionPanel.setPeerPanel(tableSelectionPanel);
        hSplitPane.setTopComponent(graphSelectionPanel);
        tableSelectionPanel.setMinimumSize(new java.awt.Dimension(13, 0));
        tableSelectionPanel.setPeerPanel(graphSelectionPanel);
        hSplitPane.setBottomComponent(tableSelectionPanel);

        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(hSplitPane, BorderLayout.CENTER);

        vSplitPane.setLeftComponent(leftPanel);

        contentPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
        contentPanel.setLayout(new java.awt.BorderLayout());
        contentPanel.add(openFileButtonPanel, BorderLayout.CENTER);
        vSplitPane.setRightComponent(contentPanel);
        contentPanel.getAccessibleContext().setAccessibleParent(vSplitPane);
        hSplitPane.setMinimumSize(new java.awt.Dimension(logo.getPreferredSize().width, 0));
        topSplitPane.setDividerLocation(logo.getPreferredSize().width);
        centerPanel.add(vSplitPane, BorderLayout.CENTER);
        InfoPanel infoPanel = new InfoPanel();

        infoPanel.setBorder(BorderFactory.createLineBorder(new Color(128, 128, 128)));
        infoPanel.setPreferredSize(new Dimension(2, 50));
        centerPanel.add(infoPanel, BorderLayout.PAGE_END);
        {
            int fontHeight = infoPanel.getFont().getSize();
            infoPanel.setPreferredSize(new Dimension(Integer.MAX_VALUE, fontHeight * 4));
        }
        getContentPane().add(centerPanel, BorderLayout.CENTER);

        getContentPane().add(new StatusBar(), BorderLayout.PAGE_END);

        // An empty menu bar is installed here because initMenu later fills whatever getJMenuBar
        // returns.
        setJMenuBar(new JMenuBar());
    }

    @Override
    protected void processComponentEvent(ComponentEvent e) {
        // Shown and hidden events drive listener registration; the super call still passes the
        // event on to any component listeners.
        switch (e.getID()) {
            case ComponentEvent.COMPONENT_SHOWN:
                registerListeners();
                break;
            case ComponentEvent.COMPONENT_HIDDEN:
                unregisterListeners();
                break;
            default:
                break;
        }
        super.processComponentEvent(e);
    }

    private void registerListeners() {
        // Each listener reads the selection from its panel's lookup and ignores null, so clearing
        // a selection leaves the current content panel in place.
        graphSelectionResult.addLookupListener(e -> {
            GraphDefinition gd = graphSelectionPanel.getLookup().lookup(GraphDefinition.class);
            if (gd != null) {
                setContentPanel(GraphPanel.create(gd));
            }
        });
        tableSelectionResult.addLookupListener(e -> {
            TableDefinition td = tableSelectionPanel.getLookup().lookup(TableDefinition.class);
            if (td != null) {
                setContentPanel(TablePanel.create(td));
            }
        });
        LookupListener modelListener = e -> {
            LogModel logModel = Context.lookup(LogModel.class);
            setTitle(logModel == null ? "Azul Log Analyzer" : logModel.getLogName());
        };
        logModelLookupResult.addLookupListener(modelListener);
        // Called once right away so the title matches the current log model before any change
        // arrives.
        modelListener.resultChanged(null);
    }

    private void unregisterListeners() {
    }

    /**
     * Null shows the open-file panel and empties the content lookup; otherwise the panel's lookup
     * is exposed through contentPanelLookup and so through the Context.
     */
    public void setContentPanel(ContentPanel content) {
        contentPanel.removeAll();
        contentPanel.add(content == null ? openFileButtonPanel : content, BorderLayout.CENTER);
        // Revalidate and repaint are needed because children change after the panel is already
        // displayed.
        contentPanel.revalidate();
        contentPanel.repaint();
        contentPanelLookupController.setLookups(content == null ? Lookup.EMPTY : content.getLookup());
    }

    /**
     * Keeps all given split panes at one divider location: a move of one pane's divider is copied
     * to every other pane.
     */
    private void synchronizeSplitPanels(JSplitPane... panes) {
        PropertyChangeListener listener = evt -> {
            Object src = evt.getSource();
            int newval = (int)evt.getNewValue();

            for (JSplitPane sp : panes) {
                if (src != sp) {
                    // Setting the source pane back to its own value fires no further event,
                    // because JSplitPane only reports a divider location that actually changes.
                    sp.setDividerLocation(newval);
                }
            }
        };

        // Aligned before the listener is attached, so this initial copy does not trigger the
        // listener.
        int initialDividerLocation = panes[0].getDividerLocation();
        for (JSplitPane jsp : panes) {
            jsp.setDividerLocation(initialDividerLocation);
        }

        for (JSplitPane jsp : panes) {
            jsp.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, listener);
        }
    }

    private void initMenu() {
        final JMenuBar menuBar = getJMenuBar();

        JMenu fileMenu = new JMenu("File");
        fileMenu.add(NewWindowAction.getMenuPresenter());
        fileMenu.add(new JPopupMenu.Separator());
        fileMenu.add(OpenFileAction.getMenuPresenter(OpenFileAction.TYPE.OPEN, openLogsHandler));
        fileMenu.add(OpenFileAction.getMenuPresenter(OpenFileAction.TYPE.ADD, addLogsHandler));
        JMenuItem quitMenuItem = new JMenuItem("Quit");
        quitMenuItem.addActionListener((ActionEvent evt) -> System.exit(0));
        quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, UIUtils.MENU_SHORTCUT_KEY_MASK));
        fileMenu.add(quitMenuItem);
        menuBar.add(fileMenu);

        // Index 3 places the recent-files selector between Open and Add in the File menu.
        fileMenu.insert(new RecentFilesSelector(openLogsHandler), 3);

        JMenu viewMenu = new JMenu("View");
        viewMenu.add(new DisplayTimeUnitsSelector());
        JMenu graphsSelectorMenu = new JMenu("Graphs");
        graphsSelectorMenu.add(GraphsSelectorModel.allGraphs);
        graphsSelectorMenu.add(GraphsSelectorModel.favoriteGraphs);
        graphsSelectorMenu.add(new JSeparator());
        graphsSelectorMenu.add(GraphsSelectorModel.enumerateGraphsAction.getMenuPresenter());
        viewMenu.add(graphsSelectorMenu);
        menuBar.add(viewMenu);

        JMenu editMenu = new JMenu("Edit");
        editMenu.add(UndoSupport.getMenuPresenter(UndoSupport.UNDO));
        editMenu.add(UndoSupport.getMenuPresenter(UndoSupport.REDO));
        editMenu.add(new JPopupMenu.Separator());
        editMenu.add(SearchTextActions.getMenuPresenter(SearchTextActions.FIND));
        editMenu.add(SearchTextActions.getMenuPresenter(SearchTextActions.FIND_NEXT));
        editMenu.add(SearchTextActions.getMenuPresenter(SearchTextActions.FIND_PREV));
        editMenu.add(MarksActions.getMenuPresenter());

        editMenu.add(new JPopupMenu.Separator());
        editMenu.add(SnapshotToClipboardAction.getMenuPresenter());

        menuBar.add(editMenu);

        JMenu helpMenu = new JMenu("Help");
        helpMenu.add(AboutAction.getMenuPresenter());
        menuBar.add(helpMenu);


        // Entries from providers are resolved by path and inserted at their given position,
        // creating any top-level menu the path names but the bar lacks.
        Collection<? extends MenuEntriesProvider> providers = Context.lookupAll(MenuEntriesProvider.class);

        providers.forEach(provider -> {
            provider.getEntries().forEach(e ->  {
                JMenu menu = findOrCreateMenu(e.getPath());
                menu.insert(e.getMenuItem(), e.getPosition());
            });
        });
    }

    /**
     * Splits the path on "/" and, for each segment, descends into the first JMenu child whose text
     * matches; a missing segment is created as a new JMenu appended to the current container, e.g.
     * "Tools" with no Tools menu adds one at the end of the bar.
     */
    private JMenu findOrCreateMenu(String path) {
        Container container = getJMenuBar();
        for (String text : path.split("/")) {
            boolean found = false;
            for (Component component : container.getComponents()) {
                if (component instanceof JMenu) {
                    JMenu m = (JMenu) component;
                    if (text.equals(m.getText())) {
                        container = m;
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                JMenu m = new JMenu(text);
                container.add(m);
                container = m;
            }
        }
        assert container instanceof JMenu;
        return (JMenu)container;
    }

    private void bindActions() {
        JComponent pane = getRootPane();
        ActionMap actionMap = pane.getActionMap();
        InputMap inputMap = pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        ItemSelectionActions.registerActions(actionMap, inputMap);
        MarksActions.registerActions(actionMap, inputMap);

        ViewLogAction viewLogAction = new ViewLogAction();
        // isEnabled is overridden so Shift+Enter does nothing when no element is selected;
        // actionPerformed depends on that check because it dereferences the selection.
        AbstractAction viewLog = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                viewLogAction.openLog(getSelectedElement().getLogModel());
            }

            @Override
            public boolean isEnabled() {
                return getSelectedElement() != null;
            }

            private UIElement getSelectedElement() {
                return UIElementSelectionModel.getInstance().getSelectedElement();
            }
        };
        pane.registerKeyboardAction(viewLog, "viewLog", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // The typed "/" is taken, so it is not left for the find field that gets the focus, and a
        // text field types it as a character before this binding sees it.
        pane.registerKeyboardAction(SearchTextActions.FIND, "find", KeyStroke.getKeyStroke('/'), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Accepts the format written by encodeRectangle, e.g. "100x50x1200x800"; null, a wrong number
     * of parts or any non-integer part gives null, which makes the constructor fall back to its
     * screen-based default.
     */
    private Rectangle decodeRectangle(String encoded) {
        if (encoded != null) {
            try {
                String[] split = encoded.split("x");
                if (split.length != 4) {
                    return null;
                }
                return new Rectangle(
                        Integer.parseInt(split[0]),
                        Integer.parseInt(split[1]),
                        Integer.parseInt(split[2]),
                        Integer.parseInt(split[3]));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Joins x, y, width and height with "x"; a negative coordinate such as -8 still decodes,
     * because the separator is the letter x rather than a minus sign.
     */
    private String encodeRectangle(Rectangle rect) {
        return rect.x + "x" + rect.y + "x" + rect.width + "x" + rect.height;
    }

    private java.awt.Component createToolbar() {
        JPanel toolbar = new JPanel(new java.awt.BorderLayout());

        // GridBagLayout with default constraints centres the time selection panel inside its cell.
        JPanel helperPanel = new JPanel(new java.awt.GridBagLayout());
        helperPanel.add(new TimeSelectionPanel(), new java.awt.GridBagConstraints());

        toolbar.setBorder(BorderFactory.createEmptyBorder(4, 1, 4, 1));
        toolbar.add(helperPanel, BorderLayout.WEST);
        // buttonsPanel is still empty at this point; initToolbar fills it after initComponents
        // returns.
        toolbar.add(buttonsPanel, BorderLayout.LINE_END);

        return toolbar;
    }

    private void initToolbar() {
        // The 10x10 fillers put fixed gaps between the navigation, marks and snapshot groups.
        Dimension d = new Dimension(10, 10);

        buttonsPanel.add(ViewLogSummaryAction.getToolbarPresenter());
        buttonsPanel.add(ViewLogAction.getToolbarPresenter());
        buttonsPanel.add(TimeAdjustmentAction.getToolbarPresenter());
        buttonsPanel.add(ItemSelectionActions.getToolbarPresenter(ItemSelectionActions.PREVIOUS));
        buttonsPanel.add(ItemSelectionActions.getToolbarPresenter(ItemSelectionActions.NEXT));
        buttonsPanel.add(new PlotSeriesSelector());

        buttonsPanel.add(new Box.Filler(d, d, d));

        buttonsPanel.add(MarksActions.getToolbarPresenter());
        buttonsPanel.add(new VisibleMarklinesSelector());

        buttonsPanel.add(new Box.Filler(d, d, d));

        buttonsPanel.add(SnapshotAction.getToolbarPresenter());

        // Toolbar buttons are not focusable, so clicking them leaves keyboard focus on the
        // component that had it and its ancestor key bindings keep working.
        for (java.awt.Component c : buttonsPanel.getComponents()) {
            c.setFocusable(false);
        }
    }

    /**
     * Must run on the event thread; it shows a modeless, always-on-top progress dialog, computes
     * data in the background and runs the continuation on the event thread only if that succeeds.
     */
    private void createPlotData(List<LogFile> logFiles, Runnable continuation) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new InternalError();
        }
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);

        JOptionPane pane = new JOptionPane(
                new Object[] {"Initializing data", progressBar},
                JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.DEFAULT_OPTION,
                null,
                new Object[] {},
                null
        );

        JDialog progressDialog = pane.createDialog(MainFrame.get(), "Progress ...");
        progressDialog.setModal(false);
        progressDialog.setAlwaysOnTop(true);
        // The dialog has no option buttons, ignores the close box and consumes every key press, so
        // it cannot be dismissed before the worker finishes.
        progressDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        progressDialog.setFocusable(true);
        progressDialog.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                e.consume();
            }
        });
        progressDialog.toFront();
        progressDialog.setVisible(true);

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                // Files without a LogModel are skipped; every other file gets its PlotData and
                // TableData added to its own instance content, where later lookups on that file
                // find them.
                logFiles.forEach(logFile -> {
                    LogModel model = logFile.getLookup().lookup(LogModel.class);
                    if (model != null) {
                        PlotData plotData = PlotData.create(model, new ProgressModel());
                        logFile.getInstanceContext().add(plotData);

                        logFile.getInstanceContext().add(TableData.create(model));
                    }
                });
                return null;
            }

            @Override
            protected void done() {
                // The dialog is hidden and disposed before get(), so it closes on success,
                // cancellation and failure alike.
                progressDialog.setVisible(false);
                progressDialog.dispose();

                try {
                    get();
                    continuation.run();
                } catch (CancellationException e) {
                    // Ignore
                } catch (InterruptedException | ExecutionException e) {
                    Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, "Data initialization failed", e);
                    JOptionPane.showMessageDialog(MainFrame.this, "Data initialization failed",
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        };

        worker.execute();
    }

    /**
     * Adapts an int-based bounded range model to log time: positions are stored as integers in the
     * smallest TimeUnit whose range fits in an int, and converted to other units on request.
     */
    private static final class VisibleTimeRangeModelImpl extends DefaultBoundedRangeModel implements TimeRangeSelectionModel.VisibleTimeRangeModel {
        private final TimeUnit rangeUnits;
        private final TimeRange wholeRange;

        private VisibleTimeRangeModelImpl(LogTimeModel model) {
            TimeRange dataRange = new TimeRange(model.getFirstEventRelativeTimestamp(), model.getLastEventRelativeTimestamp());
            rangeUnits = getSmallestUnitForRange(dataRange);
            RelativeTimestamp start = dataRange.getStart();
            int min = (int) (start == null ? 0 : start.getInUnits(rangeUnits));
            setMinimum(min);
            RelativeTimestamp end = dataRange.getEnd();
            // The maximum is the last event plus one second, e.g. a last event at 90 s in
            // milliseconds gives 90000 + 1000 = 91000.
            int max = (int)(end == null ? 0 : (rangeUnits.convert(1, TimeUnit.SECONDS) + end.getInUnits(rangeUnits)));
            setMaximum(max);
            wholeRange = new TimeRange(min, max, rangeUnits);
            // The visible range starts as the whole range, with value at the minimum and extent
            // reaching the maximum.
            selectAll();
        }

        public static TimeRangeSelectionModel.VisibleTimeRangeModel create(LogTimeModel model) {
            return new VisibleTimeRangeModelImpl(model);
        }

        @Override
        public TimeRange getSelection() {
            return new TimeRange(getValue(), getValue() + getExtent(), rangeUnits);
        }

        @Override
        public void setSelection(TimeRange selection) {
            // Timestamps are cast to int in the model's units; setRangeProperties then constrains
            // value and extent to lie within minimum and maximum.
            int start = (int)selection.getStart().getInUnits(rangeUnits);
            int end = (int)selection.getEnd().getInUnits(rangeUnits);
            setRangeProperties(start, end - start, getMinimum(), getMaximum(), getValueIsAdjusting());
        }

        @Override
        public long getMaximum(TimeUnit units) {
            // Converts with TimeUnit truncation, e.g. a maximum of 91500 ms read in SECONDS gives
            // 91.
            return units.convert(getMaximum(), rangeUnits);
        }

        @Override
        public long getMinimum(TimeUnit units) {
            return units.convert(getMinimum(), rangeUnits);
        }

        @Override
        public void selectAll() {
            setSelection(wholeRange);
        }

        /**
         * Picks the finest unit in which the end plus the one-second margin stays below
         * Integer.MAX_VALUE, about 24.8 days in milliseconds: a 10-day log uses MILLISECONDS, a
         * 30-day log SECONDS, and anything beyond about 68 years falls back to MINUTES.
         */
        private TimeUnit getSmallestUnitForRange(TimeRange range) {
            if (range.getEnd() == null) {
                // Default range. Actually minimum is indeterminate here - we can choose any actual units - we choose
                // the most concrete for safety
                return TimeUnit.MILLISECONDS;
            }
            if (1000 + range.getEnd().getInUnits(TimeUnit.MILLISECONDS) < Integer.MAX_VALUE) {
                return TimeUnit.MILLISECONDS;
            }
            if (1 + range.getEnd().getInUnits(TimeUnit.SECONDS) < Integer.MAX_VALUE) {
                return TimeUnit.SECONDS;
            }
            // Unbelievably large range. Log.
            Logger.getLogger(VisibleTimeRangeModelImpl.class.getName()).log(Level.SEVERE, "Unbelievably large range {0}", range);
            return TimeUnit.MINUTES;
        }

        @Override
        public boolean isAdjusting() {
            return getValueIsAdjusting();
        }
    }

    /**
     * Holds the user's selected range, which is null until setSelection is first called; its
     * bounds come straight from the log time model in whatever units are asked for.
     */
    private static class SelectedTimeRangeModelImpl implements TimeRangeSelectionModel.SelectedTimeRangeModel {
        private final ChangeSupport cs = new ChangeSupport(this);
        private TimeRange selection;
        private final LogTimeModel logTimeModel;

        private SelectedTimeRangeModelImpl(LogTimeModel model) {
            this.logTimeModel = model;
        }

        public static SelectedTimeRangeModelImpl create(LogTimeModel model) {
            return new SelectedTimeRangeModelImpl(model);
        }

        @Override
        public TimeRange getSelection() {
            return selection;
        }

        /**
         * Fires a change on every call, even when the new selection equals the old one or is null.
         */
        @Override
        public void setSelection(TimeRange selection) {
            this.selection = selection;
            cs.fireChange();
        }

        @Override
        public long getMaximum(TimeUnit units) {
            return logTimeModel.getLastEventRelativeTimestamp().getInUnits(units);
        }

        @Override
        public long getMinimum(TimeUnit units) {
            return logTimeModel.getFirstEventRelativeTimestamp().getInUnits(units);
        }

        @Override
        public void addChangeListener(ChangeListener listener) {
            cs.addChangeListener(listener);
        }

        @Override
        public void removeChangeListener(ChangeListener listener) {
            cs.removeChangeListener(listener);
        }
    }

    /**
     * Stores one visible value range per graph ID; setting an ID replaces its earlier range, and
     * an ID never set returns null.
     */
    private static final class ValueRangeSelectionModelImpl  extends AbstractModel implements VisibleValueRangeModel {
        private final Map<Integer, Range> map = new HashMap<>();

        public static VisibleValueRangeModel create() {
            return new ValueRangeSelectionModelImpl();
        }
        @Override
        public void setVisibleValueRange(int graphID, Range range) {
            map.put(graphID, range);
        }

        @Override
        public Range getVisibleValueRange(int graphID) {
            return map.get(graphID);
        }
    }

    /**
     * Tints the content border green while a drag hovers over the window and restores gray when
     * the drag leaves or drops.
     */
    private class DropTargetHandler extends DropTargetAdapter {
        private final Color c1 = Color.gray;
        private final Color c2 = Color.green;

        @Override
        public void dragEnter(DropTargetDragEvent dtde) {
            Border border = BorderFactory.createLineBorder(c2);
            contentPanel.setBorder(border);
        }

        @Override
        public void dragExit(DropTargetEvent dte) {
            contentPanel.setBorder(BorderFactory.createLineBorder(c1));
        }

        @Override
        public void drop(DropTargetDropEvent dtde) {
            int actions = dtde.getDropAction();
            // A move drop replaces the open logs, while any other drop action adds the dropped
            // files to those already open.
            OpenFileSupport.LogFilesOpenHandler handler =
                (actions & DnDConstants.ACTION_MOVE) !=0 ? openLogsHandler : addLogsHandler;
            dtde.acceptDrop(actions);
            Transferable transferable = dtde.getTransferable();
            List<URI> uriList = new ArrayList<>();
            try {
                // Text is preferred over a file list: each line is trimmed and parsed as a URI,
                // and list elements that are not File objects are dropped.
                if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    try {
                        Object obj = transferable.getTransferData(DataFlavor.stringFlavor);
                        if (obj instanceof String) {
                            uriList.addAll(
                                    Arrays.stream(String.valueOf(obj).split("\n"))
                                    .map(String::trim)
                                    .map(URI::create).collect(Collectors.toList())
                            );
                        }
                    } catch (UnsupportedFlavorException | IOException ex) {
                        // Ignore
                    }
                } else if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    try {
                        Object obj = transferable.getTransferData(DataFlavor.javaFileListFlavor);
                        if (obj instanceof List<?>) {
                            uriList.addAll(((List<?>) obj).stream()
                                    .filter(File.class::isInstance)
                                    .map(File.class::cast)
                                    .map(File::toURI)
                                    .collect(Collectors.toList())
                            );
                        }
                    } catch (UnsupportedFlavorException | IOException ex) {
                        // Ignore
                    }
                }
                if (!uriList.isEmpty()) {
                    OpenFileAction action = new OpenFileAction(uriList, handler);
                    // Opening is deferred so the drop finishes and the border resets before file
                    // loading and dialogs begin.
                    SwingUtilities.invokeLater(() -> action.actionPerformed(null));
                }
            } finally {
                // The drop is always reported complete and the border restored, even when nothing
                // usable was dropped or reading the data failed.
                dtde.dropComplete(true);
                contentPanel.setBorder(BorderFactory.createLineBorder(c1));
            }
        }
    }
}
