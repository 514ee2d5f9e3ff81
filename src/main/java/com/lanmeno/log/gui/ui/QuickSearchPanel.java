/*
 * Shows a hidden search box for a JTree and selects the first leaf whose Node display name
 * contains the typed text, ignoring case. Typing a printable character into the tree opens the box
 * with that character. Opening the box takes a snapshot of every leaf path that holds a Node, in
 * tree order, into paths; selection is the index of the current hit, and each search starts there
 * and wraps around. Escape or loss of focus closes the box, scrolls the tree to the last hit and
 * gives focus back to the tree.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.ui.nodes.Node;
import com.lanmeno.log.gui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public final class QuickSearchPanel extends JPanel {

    private final JTextField textField = UIUtils.fixCopyPasteActionHotKeys(new JTextField());

    private final QuickSearchListener scl = new QuickSearchListener();
    private final TreeKeyAdapter treeKeyListener = new TreeKeyAdapter();
    private final JTree tree;
    /**
     * Filled by showPanel and emptied by hidePanel; showPanel only appends, so this clearing keeps
     * old paths out of the next snapshot.
     */
    private final List<TreePath> paths = new ArrayList<>();
    /**
     * Index into paths of the current hit; each search starts from it and wraps past the end back
     * to 0.
     */
    private int selection;

    public QuickSearchPanel(JTree tree) {
        super(new BorderLayout());
        this.tree = tree;

        add(textField, BorderLayout.CENTER);
        setVisible(false);

        // The field reacts to keys and edits only while the panel is shown. componentShown comes
        // later as a queued event, so keyTyped runs its first search itself.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                textField.addFocusListener(scl);
                textField.addKeyListener(scl);
                textField.getDocument().addDocumentListener(scl);
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                textField.removeFocusListener(scl);
                textField.removeKeyListener(scl);
                textField.getDocument().removeDocumentListener(scl);
            }
        });
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Tied to the display hierarchy, so the tree drops this listener once the panel leaves it.
        tree.addKeyListener(treeKeyListener);
    }

    @Override
    public void removeNotify() {
        tree.removeKeyListener(treeKeyListener);
        super.removeNotify();
    }

    private void hidePanel() {
        if (!isVisible()) {
            return;
        }
        setVisible(false);
        // With no root or no hits there is no path to scroll to.
        if (tree.getModel().getRoot() == null || paths.isEmpty()) {
            return;
        }

        Rectangle pathBounds = tree.getPathBounds(paths.get(selection));
        if (pathBounds != null) {
            // The rectangle starts at x 0 and is only 10 wide, so the tree scrolls to the hit's
            // row and to its left edge.
            tree.scrollRectToVisible(new Rectangle(0, pathBounds.y, 10, pathBounds.height));
        }
        paths.clear();
        tree.requestFocus();
    }

    private void showPanel() {
        if (isVisible()) {
            return;
        }
        setVisible(true);
        textField.requestFocus();

        // Returns with paths empty, so later searches find nothing until the box is reopened with
        // a root.
        if (tree.getModel().getRoot() == null) {
            return;
        }

        selection = 0;
        // The casts need a DefaultTreeModel built from DefaultMutableTreeNode nodes; any other
        // model throws ClassCastException here.
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

        // Depth-first order lists the leaves top to bottom, as the tree displays them, so index
        // order is display order.
        Enumeration<TreeNode> e = root.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) e.nextElement();
            if (treeNode.isLeaf() && treeNode.getUserObject() instanceof Node) {
                TreePath treePath = new TreePath(treeNode.getPath());
                // If the tree's current selection is one of these leaves, the search starts from
                // it rather than from the first leaf.
                if (treePath.equals(tree.getSelectionPath())) {
                    selection = paths.size();
                }
                paths.add(treePath);
            }
        }
    }

    /**
     * Checks the current index first, so the current hit stays selected while it still matches as
     * more letters are typed. With 5 paths and selection 3, it checks 3, 4, 0, 1, 2.
     */
    private void selectNode(String text) {
        text = text.toLowerCase();

        for (int i = selection; i < paths.size(); i++) {
            if (selectIfMatches(i, text)) {
                return;
            }
        }

        for (int i = 0; i < selection; i++) {
            if (selectIfMatches(i, text)) {
                return;
            }
        }
    }

    /**
     * Starts one past the current hit and wraps around. The current index is not checked again, so
     * a single match leaves the selection where it is.
     */
    private void selectNext(String text) {
        text = text.toLowerCase();

        for (int i = selection + 1; i < paths.size(); i++) {
            if (selectIfMatches(i, text)) {
                return;
            }
        }

        for (int i = 0; i < selection; i++) {
            if (selectIfMatches(i, text)) {
                return;
            }
        }
    }

    /**
     * Mirror of selectNext: from selection - 1 down to 0, then from the last index down to
     * selection + 1.
     */
    private void selectPrev(String text) {
        text = text.toLowerCase();

        for (int i = selection - 1; i >= 0; i--) {
            if (selectIfMatches(i, text)) {
                return;
            }
        }

        for (int i = paths.size() - 1; i > selection; i--) {
            if (selectIfMatches(i, text)) {
                return;
            }
        }
    }

    /**
     * A name that matches counts as a hit only if it is already the current index or the tree's
     * selection really changed. If the selection did not change, the scan moves on to the next
     * candidate.
     */
    private boolean selectIfMatches(int idx, String text) {
        TreePath path = paths.get(idx);
        DefaultMutableTreeNode tn = (DefaultMutableTreeNode) path.getLastPathComponent();
        // This cast works because showPanel only stores leaves whose user object is a Node.
        Node userObject = (Node) tn.getUserObject();
        if (userObject.getDisplayName().toLowerCase().contains(text)) {
            TreePath prev = tree.getSelectionPath();
            tree.setSelectionPath(path);
            TreePath cur = tree.getSelectionPath();

            if (selection == idx || !Objects.equals(cur, prev)) {
                selection = idx;
                tree.scrollPathToVisible(path);

                return true;
            }
        }
        return false;
    }

    /**
     * Works in two steps: keyPressed arms the adapter and consumes the printable key, then the
     * keyTyped that follows opens the panel with that character.
     */
    private class TreeKeyAdapter extends KeyAdapter {
        private boolean armed = false;

        @Override
        public void keyPressed(KeyEvent e) {
            int modifiers = e.getModifiersEx();
            int keyCode = e.getKeyCode();
            // Only no modifiers or Shift alone get through, so Ctrl, Alt and Meta shortcuts still
            // reach the tree.
            if (modifiers > 0 && modifiers != InputEvent.SHIFT_DOWN_MASK) {
                return;
            }
            // Action keys such as the arrows and function keys are left to the tree for
            // navigation.
            if (e.isActionKey()) {
                return;
            }

            char c = e.getKeyChar();
            // The press is consumed so the tree ignores it; the typed character is handled in
            // keyTyped.
            if (!Character.isISOControl(c) && keyCode != KeyEvent.VK_SHIFT && keyCode != KeyEvent.VK_ESCAPE) {
                armed = true;
                e.consume();
            }
        }

        @Override
        public void keyTyped(KeyEvent e) {
            if (armed) {
                showPanel();
                KeyStroke stroke = KeyStroke.getKeyStrokeForEvent(e);
                textField.setText(String.valueOf(stroke.getKeyChar()));
                // The field listeners may not be attached yet, so search for the first character here.
                selectNode(textField.getText());
                e.consume();
                armed = false;
            }
        }
    }

    private class QuickSearchListener extends KeyAdapter implements FocusListener, DocumentListener {
        @Override
        public void keyPressed(KeyEvent e) {
            int keyCode = e.getKeyCode();
            // Up and Down step to the previous or next match while the field has focus; they are
            // consumed so the caret does not move.
            switch (keyCode) {
            case KeyEvent.VK_ESCAPE:
                hidePanel();
                e.consume();
                break;
            case KeyEvent.VK_UP:
                selectPrev(textField.getText());
                e.consume();
                break;
            case KeyEvent.VK_DOWN:
                selectNext(textField.getText());
                e.consume();
                break;
            default:
                super.keyPressed(e);
                break;
            }
        }

        @Override
        public void focusGained(FocusEvent e) {
        }

        @Override
        public void focusLost(FocusEvent e) {
            // Clicking anywhere outside the field closes the panel.
            hidePanel();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            // Each edit, deletions included, runs the search again from the current hit.
            selectNode(textField.getText());
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            selectNode(textField.getText());
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            selectNode(textField.getText());
        }
    }
}
