/*
 * A menu of recently opened files from RecentOpenFilesModel. It is rebuilt when the model reports
 * a change and when Shift is pressed or released in the focused window; while Shift is held it
 * shows full paths instead of file names. All file items share one action, which opens the path
 * stored as the item's action command through OpenFileAction with the given handler. The menu ends
 * with an entry that asks for confirmation and then sets an empty file list.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.actions.OpenFileAction;
import com.lanmeno.log.gui.model.RecentOpenFilesModel;
import com.lanmeno.log.gui.support.OpenFileSupport;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public final class RecentFilesSelector extends JMenu {

    private static final String CMD_UPDATE = "update";

    private final AbstractAction action;

    public RecentFilesSelector(OpenFileSupport.LogFilesOpenHandler openLogHandler) {
        super("Open Recent Files");

        action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ToolTipManager ttm = ToolTipManager.sharedInstance();
                // Turning the tooltip manager off and on again hides any tooltip still showing
                // before the file opens.
                ttm.setEnabled(false);
                ttm.setEnabled(true);
                // The action command is the recent file's absolute path.
                new OpenFileAction(Collections.singletonList(new File(e.getActionCommand()).toURI()), openLogHandler).actionPerformed(
                        e);
            }
        };

        getActionMap().put(CMD_UPDATE, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the pressed-Shift binding has the Shift bit set, so pressing Shift shows
                // full paths and releasing it shows names again.
                updateItems((e.getModifiers() & InputEvent.SHIFT_MASK) > 0);
            }
        });

        // WHEN_IN_FOCUSED_WINDOW lets the Shift bindings fire anywhere in the focused window, not
        // only while the menu has focus.
        InputMap im = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT, InputEvent.SHIFT_DOWN_MASK), CMD_UPDATE);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT, 0, true), CMD_UPDATE);

        updateItems(false);

        RecentOpenFilesModel.getModel().addChangeListener(e -> updateItems(false));
    }

    private void updateItems(boolean fullPath) {
        // Model change events may come from another thread, and Swing components must be changed
        // on the event dispatch thread, so the rebuild is moved there.
        if (SwingUtilities.isEventDispatchThread()) {
            updateItemsImpl(fullPath);
        } else {
            SwingUtilities.invokeLater(() -> updateItemsImpl(fullPath));
        }
    }

    private void updateItemsImpl(boolean fullPath) {
        // Each update builds the whole menu again from scratch.
        removeAll();

        JMenuItem hint = new JMenuItem(
                "Hint: Press '" + KeyEvent.getKeyText(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT, 0).getKeyCode())
                        + "' to see full paths");
        hint.setEnabled(false);
        add(hint);
        add(new JPopupMenu.Separator());

        List<String> recentFiles = RecentOpenFilesModel.getModel().getFiles();
        // Every item stores its full path as its action command; in name mode the full path is
        // shown as a tooltip.
        recentFiles.forEach(recentFile -> {
            JMenuItem item = new JMenuItem();
            item.setAction(action);
            item.setActionCommand(recentFile);
            if (fullPath) {
                item.setText(recentFile);
            } else {
                item.setText(new File(recentFile).getName());
                item.setToolTipText(recentFile);
            }
            add(item);
        });

        add(new JPopupMenu.Separator());

        JMenuItem clear = new JMenuItem();
        clear.setAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int answer = JOptionPane.showConfirmDialog(MainFrame.get(),
                        "Are you sure you want to clear the Open Recent File menu?", "Clear Recent Files List",
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (answer == JOptionPane.YES_OPTION) {
                    RecentOpenFilesModel.getModel().setFiles(Collections.emptyList());
                }
            }

            @Override
            public boolean isEnabled() {
                // Looks at the list taken when the menu was built, so the clear entry is disabled
                // while there are no recent files.
                return !recentFiles.isEmpty();
            }
        });
        clear.setText("Clear Recent Files List ...");
        clear.setToolTipText("Clear Recent Files List ...");
        add(clear);
        
        JPopupMenu popupMenu = getPopupMenu();
        // Sets the popup to its preferred size again, so an open menu grows or shrinks when the
        // items switch between names and full paths.
        popupMenu.setPopupSize(popupMenu.getLayout().preferredLayoutSize(popupMenu));
    }
}
