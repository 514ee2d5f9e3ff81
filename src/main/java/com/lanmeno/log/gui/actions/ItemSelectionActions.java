package com.lanmeno.log.gui.actions;

import com.lanmeno.log.gui.model.UIElementSelectionModel;
import com.lanmeno.log.gui.ui.ToolbarButton;
import com.lanmeno.log.gui.utils.UIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * Steps the selection to the previous or next item of the selected element's series (chart
 * points, table rows or marks), as its SelectionController defines them.
 */
public final class ItemSelectionActions {

    private static final UIElementSelectionModel selectionModel = UIElementSelectionModel.getInstance();

    /**
     * Plain arrows would not reach the window: split panes and scroll panes take them.
     */
    public static final AbstractAction PREVIOUS = new SelectionAction("Previous Item",
            KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, UIUtils.MENU_SHORTCUT_KEY_MASK), "previous", false);

    public static final AbstractAction NEXT = new SelectionAction("Next Item",
            KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, UIUtils.MENU_SHORTCUT_KEY_MASK), "next", true);

    private ItemSelectionActions() {
    }

    public static void registerActions(ActionMap actionMap, InputMap inputMap) {
        for (AbstractAction action : new AbstractAction[]{PREVIOUS, NEXT}) {
            SelectionAction a = (SelectionAction) action;
            actionMap.put(a.iconName, a);
            inputMap.put(a.keyStroke, a.iconName);
        }
    }

    /**
     * Accepts only PREVIOUS or NEXT. The button shows the icon and a tooltip with the key, e.g.
     * "Next Item (Ctrl+Right)".
     */
    public static Component getToolbarPresenter(AbstractAction action) {
        SelectionAction a = (SelectionAction) action;
        String key = KeyEvent.getModifiersExText(a.keyStroke.getModifiers()) + "+" + KeyEvent.getKeyText(a.keyStroke.getKeyCode());
        return new ToolbarButton(a, a.description + " (" + key + ")", a.iconName);
    }

    private static final class SelectionAction extends AbstractAction {

        private final String description;
        private final KeyStroke keyStroke;
        private final String iconName;
        private final boolean next;

        private SelectionAction(String description, KeyStroke keyStroke, String iconName, boolean next) {
            this.description = description;
            this.keyStroke = keyStroke;
            this.iconName = iconName;
            this.next = next;
            // The enabled state follows the selection and the controller that serves it.
            selectionModel.addChangeListener(e -> setEnabled(next ? selectionModel.hasNext() : selectionModel.hasPrevious()));
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (next) {
                selectionModel.selectNext();
            } else {
                selectionModel.selectPrevious();
            }
        }
    }
}
