package com.lanmeno.log.gui.actions;

import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.utils.UIUtils;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Shows what the program is and the Java it runs on, with a link to the folder that holds the
 * settings and marks.
 */
public final class AboutAction extends UIAction {

    public static JMenuItem getMenuPresenter() {
        JMenuItem item = new JMenuItem("About...");
        item.addActionListener(new AboutAction());
        return item;
    }

    @Override
    protected void performActionImpl() {
        String message = "Log Analyzer\n"
                + "Charts, tables and summaries of JVM garbage collection logs\n\n"
                + "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")\n";
        UIUtils.showMessageWithURL("About Log Analyzer", message, "Settings: " + Config.getConfigDir(),
                Config.getConfigDir().toUri().toString(), JOptionPane.INFORMATION_MESSAGE, UIUtils.scaledImage("/logo.png", 0, 64));
    }
}
