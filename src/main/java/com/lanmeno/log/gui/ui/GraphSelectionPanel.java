/*
 * Builds the tree from which graphs are picked, across every log file of the LogFilesModel in
 * Context, in the mode chosen by GraphsSelectorModel. In ALL mode each file's graphs are grouped
 * under category nodes and tagged "category.graph"; in FAVORITES mode the IDs from
 * FavoriteGraphsModel become a flat list. The tree is rebuilt through updateModel when the
 * LogFilesModel lookup changes or when the favorites or selector model fires. Pressing Alt in the
 * tree shows the tags by setting a flag and refreshing the existing nodes, and releasing it hides
 * them. A popup menu switches the mode and toggles lasting enumeration.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.graphs.api.PlotData;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.FavoriteGraphsModel;
import com.lanmeno.log.gui.model.GraphsSelectorModel;
import com.lanmeno.log.gui.ui.nodes.GraphNode;
import com.lanmeno.log.gui.ui.nodes.Node;
import com.lanmeno.log.model.api.LogFile;
import com.lanmeno.log.model.api.LogFilesModel;
import com.lanmeno.log.model.api.LogModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class GraphSelectionPanel extends SelectionPanel<GraphNode> {

    /**
     * Held in a field so the lookup result, and the listener attached to it, stay reachable for as
     * long as the panel does.
     */
    private final Lookup.Result<LogFilesModel> lookupResult;
    /**
     * Null until the lookup supplies a model; while null, both root builders return an empty root.
     */
    private LogFilesModel logFilesModel = null;
    /**
     * Temporary Alt-driven tag display, kept apart from the model's own enumeration setting;
     * renderTags shows tags when either is on.
     */
    private boolean enumerateGraphs = false;

    public GraphSelectionPanel() {
        lookupResult = Context.lookupResult(LogFilesModel.class);

        LookupListenerImpl l = new LookupListenerImpl();
        lookupResult.addLookupListener(l);
        // Invoking the listener once by hand loads the current model and schedules the first tree
        // build.
        l.resultChanged(null);

        // Any change to the favorites or to the active mode rebuilds the whole tree.
        FavoriteGraphsModel.getModel().addChangeListener((e) -> updateModel());
        GraphsSelectorModel.getModel().addChangeListener((e) -> updateModel());

        final ShowEnumerationAction showEnumerationAction = new ShowEnumerationAction(true);
        final ShowEnumerationAction hideEnumerationAction = new ShowEnumerationAction(false);

        // The Alt release is handled by this listener, while the press comes through the input map
        // below; both need the tree to have focus.
        tree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ALT) {
                    hideEnumerationAction.actionPerformed(null);
                }
            }
        });

        InputMap im = tree.getInputMap();
        ActionMap am = tree.getActionMap();
        // At press time the Alt modifier is already down, so the press arrives as VK_ALT with
        // ALT_DOWN_MASK; the final false selects the press. "hideEnumeration" is only in the
        // action map, with no key bound to it.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ALT, KeyEvent.ALT_DOWN_MASK, false), "showEnumeration");

        am.put("showEnumeration", showEnumerationAction);
        am.put("hideEnumeration", hideEnumerationAction);

        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent mouseEvent) {
                handleContextMenu(mouseEvent);
            }

            @Override
            public void mouseReleased(MouseEvent mouseEvent) {
                handleContextMenu(mouseEvent);
            }

            // Checked on both press and release because platforms differ on which mouse event is
            // the popup trigger.
            private void handleContextMenu(final MouseEvent mouseEvent) {
                if (mouseEvent.isPopupTrigger()) {
                    JPopupMenu contextMenu = new JPopupMenu();

                    contextMenu.add(GraphsSelectorModel.allGraphs);
                    contextMenu.add(GraphsSelectorModel.favoriteGraphs);
                    contextMenu.add(new JSeparator());
                    contextMenu.add(GraphsSelectorModel.enumerateGraphsAction.getMenuPresenter());

                    contextMenu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
                }
            }
        });
    }

    @Override
    protected void updateModel() {
        // After the rebuild, the panel's lookup follows the first log file; with no files, the
        // previous lookup is kept.
        super.updateModel();
        if (logFilesModel != null && !logFilesModel.getLogFiles().isEmpty()) {
            setLookup(logFilesModel.getLogFiles().get(0).getLookup());
        }
    }

    public void setActiveLogFile(LogModel logModel) {
        setLookup(logModel.lookup(LogFile.class).getLookup());
    }

    /**
     * Walks every descendant depth-first and fires nodeChanged on each, so the renderer redraws
     * the labels, for example adding or removing tags, without rebuilding the tree; the root
     * itself is not notified.
     */
    private void updateNodes(TreeNode node) {
        for (int i = 0; i < node.getChildCount(); ++i) {
            TreeNode n = node.getChildAt(i);
            ((DefaultTreeModel) tree.getModel()).nodeChanged(n);
            if (!n.isLeaf()) {
                updateNodes(n);
            }
        }
    }

    @Override
    protected boolean renderTags() {
        return GraphsSelectorModel.getModel().isEnumerationEnabled() || enumerateGraphs;
    }

    @Override
    protected TreeNode createRootNode() {
        GraphsSelectorModel.Mode activeMode = GraphsSelectorModel.getModel().getActiveMode();
        // With no active mode, an empty root is shown; a mode other than the two handled cases
        // raises InternalError.
        if (activeMode == null) {
            return new DefaultMutableTreeNode();
        }
        switch (activeMode) {
            case ALL:
                return createAllGraphsRootNode();
            case FAVORITES:
                return createFavoriteGraphsRootNode();
            default:
                throw new InternalError();
        }
    }

    @Override
    protected int getRowXOffset(int row, int depth) {
        GraphsSelectorModel.Mode mode = GraphsSelectorModel.getModel().getActiveMode();
        // In ALL mode, rows shallower than depth 2 (root and categories) get -1 and graph rows get
        // 10; in FAVORITES mode, rows shallower than depth 1 get -1 and the rest get 4.
        int d = mode == GraphsSelectorModel.Mode.ALL ? 2 : 1;
        int n = mode == GraphsSelectorModel.Mode.ALL ? 10 : 4;
        return (depth < d ? -1 : n);
    }

    private TreeNode createFavoriteGraphsRootNode() {
        if(logFilesModel == null) {
            return new DefaultMutableTreeNode();
        }
        List<Node> nodes = new ArrayList<>();
        List<Integer> favoriteGraphs = FavoriteGraphsModel.getModel().getGraphs();
        
        // For each favourite ID in stored order, every log file whose PlotData gives both a name
        // and a definition for that ID adds a node. One ID can therefore yield several nodes,
        // grouped by ID rather than by file, and these nodes carry no tag.
        favoriteGraphs.forEach((id) -> {
            List<LogFile> logFiles = logFilesModel.getLogFiles();
            for (LogFile logFile : logFiles) {
                PlotData data = logFile.getLookup().lookup(PlotData.class);
                if(data == null) {
                    continue;
                }
                String name = data.getGraphNameByID(id);
                GraphDefinition definition = data.getGraphDefinitionByID(id);
                if (name != null && definition != null) {
                    nodes.add(new GraphNode(logFile, name, definition, null));
                }
            }
        });
        // Wraps the collected nodes as flat children of one root.
        return new JTree.DynamicUtilTreeNode("Root", nodes.toArray());
    }

    
    private TreeNode createAllGraphsRootNode() {
        if (logFilesModel == null) {
            return new DefaultMutableTreeNode();
        }

        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Root", true);

        List<LogFile> logFiles = logFilesModel.getLogFiles();
        int categoryNum = 0;
        int graphNum = 0;
        String currentCategory = null;
        DefaultMutableTreeNode categoryNode = null;

        for (LogFile logFile : logFiles) {

            PlotData data = logFile.getLookup().lookup(PlotData.class);
            if (data == null) {
                continue;
            }

            int count = data.getGraphsCount();

            for (int i = 0; i < count; ++i) {

                GraphDefinition gd = data.getGraphDefinition(i);
                String category = data.getGraphCategory(i);

                // A new category node starts whenever the category differs from the previous
                // graph's, including across files. A category that comes back later gets a second
                // node with a new number: categories A, A, B, A give tags 1.1, 1.2, 2.1, 3.1.
                if (categoryNode == null || !category.equals(currentCategory)) {
                    currentCategory = category;
                    categoryNode = new DefaultMutableTreeNode(category);
                    root.add(categoryNode);
                    ++categoryNum;
                    // graphNum restarts with each category node, while categoryNum keeps counting
                    // across all files.
                    graphNum = 0;
                }

                ++graphNum;

                GraphNode graphNode = new GraphNode(logFile, data.getGraphName(i), gd, String.format("%d.%d", categoryNum, graphNum));
                categoryNode.add(new DefaultMutableTreeNode(graphNode));
            }
        }
        return root;
    }

    private class LookupListenerImpl implements LookupListener {

        @Override
        public void resultChanged(LookupEvent le) {
            // The model is read on whichever thread fired the event, but the tree is rebuilt later
            // on the Swing event thread.
            logFilesModel = Context.lookup(LogFilesModel.class);
            SwingUtilities.invokeLater(GraphSelectionPanel.this::updateModel);
        }
    }

    private class ShowEnumerationAction extends AbstractAction {

        private final boolean show;

        public ShowEnumerationAction(boolean show) {
            this.show = show;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The flag is set first so that renderTags already reflects it when the nodes are
            // redrawn.
            enumerateGraphs = show;
            updateNodes((TreeNode) tree.getModel().getRoot());
        }
    }
}
