/*
 * Shows a tree of nodes and publishes the selected node's lookup through this panel's own lookup.
 * A row can be selected only if the graph or table behind it has data. Subclasses supply the tree
 * through createRootNode and rebuild it with updateModel, which installs a new model and expands
 * every row. Selection requests pass through SelectionModelImpl, which filters them with
 * isPathSelectable and then calls the selection listener directly. That listener clears the peer
 * panel and swaps the contents of the proxy lookup. The Up and Down keys are remapped to skip rows
 * without data, and the renderer sets fonts, enabled state and icons by node kind.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.model.FavoriteGraphsModel;
import com.lanmeno.log.gui.tables.api.TableDefinition;
import com.lanmeno.log.gui.ui.nodes.GraphNode;
import com.lanmeno.log.gui.ui.nodes.Node;
import com.lanmeno.log.gui.ui.nodes.TableNode;
import com.lanmeno.log.gui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.font.TextMeasurer;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Objects;
import java.util.WeakHashMap;

import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.synth.SynthTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.openide.util.Lookup;
import org.openide.util.lookup.ProxyLookup;

/**
 * T is the node type the selection listener casts the selected user object to, and setPeerPanel
 * must be called before the first selection.
 */
public abstract class SelectionPanel<T extends Node> extends JPanel implements Lookup.Provider {
    
    private static final ImageIcon favoriteIcon = UIUtils.loadIcon("/favorite.png");
    /**
     * A new ARGB image starts fully transparent, so this 10x10 icon gives graph rows that are
     * neither tagged nor favorites a blank icon slot.
     */
    private static final ImageIcon emptyIcon = new ImageIcon(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB));
    
    protected final JTree tree;
    /**
     * Not registered on the tree; SelectionModelImpl calls it itself after each accepted
     * selection.
     */
    private final TreeSelectionListener tsl = new TreeSelectionListenerImpl();
    private final ProxyLookup.Controller lookupController = new ProxyLookup.Controller();
    /**
     * Callers keep this same lookup object, while the controller replaces what it proxies on each
     * selection.
     */
    private final Lookup lookup = new ProxyLookup(lookupController);
    private SelectionPanel<?> peerPanel;
    
    protected SelectionPanel() {
        super(new BorderLayout());
        lookupController.setLookups(Lookup.EMPTY);
        tree = new JTree();
        tree.setRootVisible(false);
        
        // The exact class is compared, so the row-offset hook only takes effect when the look and
        // feel uses plain SynthTreeUI, not a subclass or another tree UI.
        if (tree.getUI().getClass() == SynthTreeUI.class) {
            // lets subclasses override the horizontal position of rows
            SynthTreeUI treeUI = new SynthTreeUI() {
                @Override
                protected int getRowX(final int row, final int depth) {
                    int offset = SelectionPanel.this.getRowXOffset(row, depth);
                    // An offset of -1 means the subclass has no opinion, so the default x position
                    // is used.
                    return offset == -1 ? super.getRowX(row, depth) : offset;
                }
            };
            tree.setUI(treeUI);
        }
        
        InputMap im = tree.getInputMap();
        ActionMap am = tree.getActionMap();
        // The default Up and Down bindings are replaced by SelectNodeAction, which jumps over rows
        // whose graph or table has no data.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "selectPreviousAvailable");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "selectNextAvailable");
        
        am.put("selectNextAvailable", new SelectNodeAction(1));
        am.put("selectPreviousAvailable", new SelectNodeAction(-1));
        
        tree.setCellRenderer(new RendererImpl());
        tree.setSelectionModel(new SelectionModelImpl());
        JScrollPane scrollPane = new JScrollPane(tree);
        ScrollBarUIEx.setup(scrollPane, true);
        super.add(scrollPane, BorderLayout.CENTER);
        QuickSearchPanel searchTextPanel = new QuickSearchPanel(tree);
        super.add(searchTextPanel, BorderLayout.SOUTH);
    }
    
    @Override
    public Lookup getLookup() {
        return lookup;
    }
    
    public void setPeerPanel(SelectionPanel<?> peer) {
        peerPanel = peer;
    }
    
    /**
     * Builds a completely new model each time rather than updating the old one, then expands all
     * rows so every leaf is visible.
     */
    protected void updateModel() {
        TreeNode root = createRootNode();
        tree.setModel(new DefaultTreeModel(root));
        expandAllNodes(tree);
    }
    
    /**
     * Hook used only by the SynthTreeUI override in the constructor; returning -1 keeps the UI's
     * own x position.
     */
    protected int getRowXOffset(int row, int depth) {
        return -1;
    }
    
    protected abstract TreeNode createRootNode();
    
    protected void clearSelection() {
        tree.clearSelection();
    }
    
    /**
     * When true, graph nodes with a non-null tag show a drawn tag icon instead of the favorite or
     * blank icon.
     */
    protected boolean renderTags() {
        return false;
    }
    
    /**
     * A GraphDefinition is checked before a TableDefinition, so a node exposing both is judged by
     * the graph. Rows with neither, or whose user object is not a Node (such as category headers),
     * are always selectable.
     */
    private boolean isPathSelectable(TreePath path) {
        Object lastPathComponent = path.getLastPathComponent();
        if (lastPathComponent instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)lastPathComponent;
            Object userObject = treeNode.getUserObject();
            if (userObject instanceof Node) {
                Node node = (Node)userObject;
                GraphDefinition gd = node.getLookup().lookup(GraphDefinition.class);
                if (gd != null) {
                    return gd.hasData();
                }
                TableDefinition td = node.getLookup().lookup(TableDefinition.class);
                if (td != null) {
                    return td.hasData();
                }
            }
        }
        return true;
    }
    
    private void expandAllNodes(final JTree tree) {
        // The row count is re-read after each step because expanding a row inserts its children as
        // new rows just below it, and the loop then reaches and expands those too. Example: with 2
        // rows, expanding row 0 that has 3 children gives 5 rows, and i continues up to 4.
        for (int i = 0, j = tree.getRowCount(); i < j; i++, j = tree.getRowCount()) {
            tree.expandRow(i);
        }
    }
    
    private final class TreeSelectionListenerImpl implements TreeSelectionListener {
        @Override
        public void valueChanged(TreeSelectionEvent e) {
            
            // clear selection in the peer panel
            peerPanel.clearSelection();
            
            // Assumes every tree node is a DefaultMutableTreeNode, which
            // JTree.DynamicUtilTreeNode, used by TableSelectionPanel, satisfies.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
            Object selection = node == null ? null : node.getUserObject();
            if (selection instanceof Node) {
                // Unchecked cast; any Node user object is accepted here as T.
                T n = (T)selection;
                setLookup(n.getLookup());
            } else {
                setLookup(Lookup.EMPTY);
            }
        }
    }
    
    /**
     * Emptying the controller first means listeners on the proxy see the old contents removed
     * before the new ones arrive, even when the same lookup is set again.
     */
    protected void setLookup(Lookup lookup) {
        lookupController.setLookups(Lookup.EMPTY);
        lookupController.setLookups(lookup);
    }
    
    /**
     * Forces single selection and accepts only requests for exactly one path that isPathSelectable
     * allows. Anything else, including an empty array, leaves the selection unchanged and does not
     * notify tsl.
     */
    private final class SelectionModelImpl extends DefaultTreeSelectionModel {
        public SelectionModelImpl() {
            setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
        }
        
        @Override
        public void setSelectionPaths(TreePath[] pPaths) {
            if (pPaths.length == 1) {
                if (isPathSelectable(pPaths[0])) {
                    super.setSelectionPaths(pPaths);
                    // The event argument is null because TreeSelectionListenerImpl never reads it.
                    tsl.valueChanged(null);
                }
            }
        }
    };
    
    /**
     * Moves the selection by direction rows (+1 down, -1 up), skipping rows that are not
     * selectable. It does nothing when nothing is selected or when no selectable row exists before
     * the first or last row.
     */
    private final class SelectNodeAction extends javax.swing.AbstractAction {
        private final int direction;
        private SelectNodeAction(int direction) {
            this.direction = direction;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            TreePath current = tree.getSelectionPath();
            if (current == null) {
                return;
            }
            for (int rowToSelect = tree.getRowForPath(current) + direction; 0 <= rowToSelect &&
                    rowToSelect < tree.getRowCount(); rowToSelect += direction) {
                TreePath newPath = tree.getPathForRow(rowToSelect);
                if (isPathSelectable(newPath)) {
                    tree.setSelectionPath(newPath);
                    Rectangle r = Objects.requireNonNull(tree.getPathBounds(newPath));
                    // Scrolls to a 10-pixel strip at x 0 rather than the full row bounds, so the
                    // view follows the row vertically and horizontal scrolling stays at the left
                    // edge.
                    tree.scrollRectToVisible(new Rectangle(0, r.y, 10, r.height));
                    break;
                }
            }
        }
    }
    
    private final class RendererImpl extends DefaultTreeCellRenderer {
        /**
         * Caches only the blue icons for unselected rows; the white icon for a selected row is
         * drawn anew on each render. Entries may vanish once a tag string is no longer referenced
         * elsewhere, and they are then rebuilt on demand.
         */
        private final WeakHashMap<String, ImageIcon> tagIcons = new WeakHashMap<>();
        /**
         * -1 marks the tag icon size as not yet measured; createTagIcon fills both fields on its
         * first call.
         */
        private float tagIconWidth = -1;
        private float tagIconHeight = -1; // height
        
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                        boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            Object o = ((DefaultMutableTreeNode)value).getUserObject();
            if (o instanceof GraphNode) {
                setFont(getFont().deriveFont(Font.PLAIN));
                GraphNode gn = (GraphNode)o;
                GraphDefinition gd = gn.getLookup().lookup(GraphDefinition.class);
                // A graph node without a GraphDefinition keeps the plain font but otherwise
                // renders as the superclass set it up.
                if (gd == null) {
                    return this;
                }
                setEnabled(gd.hasData());
                // Overrides the text colour the superclass picked, including for selected rows.
                setForeground(Color.black);
                String tag;
                ImageIcon icon;
                // tag is assigned inside the condition, so it is non-null in the branch that
                // builds tag icons.
                if (renderTags() && (tag = gn.getTag()) != null) {
                    icon = sel? createTagIcon(tag, Color.white) :
                               tagIcons.computeIfAbsent(tag, t -> createTagIcon(tag, Color.blue));
                } else {
                    icon = FavoriteGraphsModel.getModel().contains(gd.getID())? favoriteIcon : emptyIcon;
                }
                setIcon(icon);
            } else if (o instanceof TableNode) {
                setFont(getFont().deriveFont(Font.PLAIN));
                TableNode tn = (TableNode)o;
                TableDefinition td = tn.getLookup().lookup(TableDefinition.class);
                if (td != null) {
                    setEnabled(td.hasData());
                }
            } else {
                setFont(getFont().deriveFont(Font.BOLD));
            }
            return this;
        }
        
        private ImageIcon createTagIcon(String tag, Color color) {
            // All tag icons share one size, measured once from the text "88888" plus 2 px of width
            // and 6 px of height.
            if (tagIconWidth < 0) {
                BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = (Graphics2D)img.getGraphics();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                Rectangle2D sb = measureString("88888", g2d);
                tagIconWidth = (float)sb.getWidth() + 2;
                tagIconHeight = (float)sb.getHeight() + 6;
            }
            BufferedImage img = new BufferedImage((int)tagIconWidth, (int)tagIconHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = (Graphics2D)img.getGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(color);
            Rectangle2D sb = measureString(tag, g2d);
            // Draws the tag right-aligned with a 4 px right margin and its baseline 3 px above the
            // bottom. Example: for an icon 40 wide and a tag 20 wide, x = 40 - 20 - 4 = 16. A tag
            // wider than the measured sample starts left of 0 and loses its leading part.
            g2d.drawString(tag, (float)(tagIconWidth - sb.getWidth() - 4), tagIconHeight - 3);
            g2d.dispose();
            return new ImageIcon(img);
        }
        
        /**
         * Lays out the whole string with the graphics context's font render context and returns
         * the bounds of that layout, which are used for both width and height.
         */
        private Rectangle2D measureString(String str, Graphics2D g2d) {
            AttributedString text = new AttributedString(str);
            AttributedCharacterIterator iterator = text.getIterator();
            TextMeasurer tm = new TextMeasurer(iterator, g2d.getFontRenderContext());
            return tm.getLayout(0, iterator.getEndIndex()).getBounds();
        }
        
    }
    
}
