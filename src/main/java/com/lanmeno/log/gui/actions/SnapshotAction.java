/*
 * A toolbar action that asks the Savable found in the Context to save itself. An I/O failure is
 * reported in a dialog over the main frame.
 */
package com.lanmeno.log.gui.actions;

import com.lanmeno.log.gui.model.spi.Savable;
import com.lanmeno.log.gui.ui.MainFrame;
import com.lanmeno.log.gui.ui.ToolbarButton;

import java.awt.Component;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Saves the shown chart as a PNG file. Enabled while the content view offers a Savable.
 */
public final class SnapshotAction extends GlobalContextAction<Savable> {

    public static Component getToolbarPresenter() {
        return new ToolbarButton(new SnapshotAction(), "Save Chart as PNG", "snapshot");
    }

    private SnapshotAction() {
        super(Savable.class);
    }

    @Override
    protected void actionPerformed(Savable savable) {
        // Only IOException is caught here, so a runtime exception from save passes on to the
        // caller.
        try {
            savable.save();
        } catch (IOException ex) {
            // The full stack trace is logged before the dialog, which shows only the message.
            Logger.getLogger(SnapshotAction.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(MainFrame.get(), ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
