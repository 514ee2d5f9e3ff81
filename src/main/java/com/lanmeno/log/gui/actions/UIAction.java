package com.lanmeno.log.gui.actions;

import com.lanmeno.log.gui.ui.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Listener whose work may fail. A failure is logged and shown to the user instead of reaching the
 * event dispatch thread.
 */
public abstract class UIAction implements ActionListener {

    /**
     * The event is not used, so callers may pass null.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            performActionImpl();
        } catch (IOException | RuntimeException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(MainFrame.get(), ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    protected abstract void performActionImpl() throws IOException;
}
