/*
 * Builds four shared find actions. Each is a SearchAction that, when fired, looks up the
 * TextSearchContext in the Context and passes it to one TextSearchContext method. Enabling comes
 * from GlobalContextAction, so all four switch on and off together as a context appears or goes
 * away. The static fields are created when the class is first used, and each registers its lookup
 * listener at that time.
 */
package com.lanmeno.log.gui.actions;

import com.lanmeno.log.gui.model.TextSearchContext;
import com.lanmeno.log.gui.utils.UIUtils;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Find actions for the view that currently offers a TextSearchContext (the log summary or the log
 * view). Each is enabled while such a context is shown.
 */
public final class SearchTextActions {

    public static final AbstractAction FIND = new SearchAction("Find...",
            KeyStroke.getKeyStroke(KeyEvent.VK_F, UIUtils.MENU_SHORTCUT_KEY_MASK), TextSearchContext::find);

    public static final AbstractAction FIND_NEXT = new SearchAction("Find Next",
            KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), TextSearchContext::findNext);

    public static final AbstractAction FIND_PREV = new SearchAction("Find Previous",
            KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.SHIFT_DOWN_MASK), TextSearchContext::findPrevious);

    /**
     * The key stroke is null, so a menu item built from this action shows no shortcut.
     */
    public static final AbstractAction CANCEL = new SearchAction("Cancel Search", null, TextSearchContext::cancel);

    private SearchTextActions() {
    }

    /**
     * The item takes its text and accelerator from the action.
     */
    public static JMenuItem getMenuPresenter(Action action) {
        return new JMenuItem(action);
    }

    private static final class SearchAction extends GlobalContextAction<TextSearchContext> {

        private final Consumer<TextSearchContext> operation;

        private SearchAction(String name, KeyStroke keyStroke, Consumer<TextSearchContext> operation) {
            super(TextSearchContext.class);
            this.operation = operation;
            putValue(Action.NAME, name);
            putValue(Action.ACCELERATOR_KEY, keyStroke);
        }

        @Override
        protected void actionPerformed(TextSearchContext context) {
            // Runs on the context found when the event fires, not on one held by the action.
            operation.accept(context);
        }
    }
}
