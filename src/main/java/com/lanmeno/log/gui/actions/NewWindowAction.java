/*
 * Menu action that starts a new application window as a separate process. The command comes from
 * the LaunchCommandProvider that the GlobalContextAction superclass passes to actionPerformed. The
 * child process inherits this process's standard streams and is not waited for.
 */
package com.lanmeno.log.gui.actions;

import com.lanmeno.log.gui.actions.spi.LaunchCommandProvider;
import com.lanmeno.log.gui.utils.UIUtils;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public final class NewWindowAction extends GlobalContextAction<LaunchCommandProvider> {

    public static JMenuItem getMenuPresenter() {
        JMenuItem item = new JMenuItem(new NewWindowAction());
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, UIUtils.MENU_SHORTCUT_KEY_MASK));
        return item;
    }

    private NewWindowAction() {
        super(LaunchCommandProvider.class);
        putValue(Action.NAME, "New Window");
    }

    @Override
    protected void actionPerformed(LaunchCommandProvider commandProvider) {
        try {
            ProcessBuilder pb = new ProcessBuilder(commandProvider.getCommand());
            pb.inheritIO();
            pb.start();
        } catch (IOException ex) {
            // A failure to start the process is only logged.
            Logger.getLogger(NewWindowAction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
