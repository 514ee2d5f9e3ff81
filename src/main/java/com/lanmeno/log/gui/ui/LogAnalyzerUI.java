/*
 * On the Swing event thread, sets up the look and feel, tooltips and dock icon, applies the font
 * size when the given lookup holds UIParams, and then creates and shows the main frame with that
 * lookup.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.arguments.UIParams;
import com.lanmeno.log.gui.utils.UIUtils;

import javax.swing.SwingUtilities;

import org.openide.util.Lookup;

public final class LogAnalyzerUI {
    
    private LogAnalyzerUI() {}
    
    public static void startUI(final Lookup lookup) {
        SwingUtilities.invokeLater(() -> {
            UIUtils.setupLookAndFeel();
            UIUtils.setupTooltips();
            UIUtils.setupApplicationDockIcon(UIUtils.loadImage("/zlogo_macos.png"));
            UIParams params = lookup.lookup(UIParams.class);
            if(params != null) {
                UIUtils.setupFontAdjuster(params.fontSize);
            }
            MainFrame.createAndShow(lookup);
        });
    }
}
