/*
 * Status bar showing the file name and line of the current log location, plus a button that opens
 * a dialog listing parser errors. One lookup listener, shared by the LogLocation and LogModel
 * results from Context, recomputes filePath and lineInFile and refreshes both labels. The click
 * handlers then read those two fields to copy the path or line number to the clipboard. The
 * exceptions listener is registered with ParserExceptionsModel only while the bar is in a
 * displayed hierarchy. It sets the button's icon, tooltip and enabled state according to whether
 * any errors are recorded.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.ParserExceptionsModel;
import com.lanmeno.log.gui.model.api.LogLocation;
import com.lanmeno.log.gui.utils.UIUtils;
import com.lanmeno.log.model.api.LogModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.ChangeListener;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

final class StatusBar extends javax.swing.JPanel {
    
    private static final String ICON_WARNING_RAISED = "/buttons/warning_raised.png";
    private static final String ICON_WARNING = "/buttons/warning.png";
    
    private final Lookup.Result<LogLocation> positionInfoLookupResult;
    private final Lookup.Result<LogModel> logModelLookupResult;
    private final ChangeListener exceptionsListener;
    /**
     * Null when the current location has no file path; in that case clicking the file name copies
     * nothing.
     */
    private String filePath = null;
    /**
     * Set to -1 when there is no location; any value of 0 or below is treated as "no line" by the
     * labels and click handlers.
     */
    private int lineInFile = 0;

    private javax.swing.JLabel lblFileName;
    private javax.swing.JLabel lblLineNumber;
    private javax.swing.JButton openExceptions;

    public StatusBar() {
        // Kept in fields so these results, and the listener attached to them, stay reachable for
        // as long as the bar does.
        this.positionInfoLookupResult = Context.lookupResult(LogLocation.class);
        this.logModelLookupResult = Context.lookupResult(LogModel.class);
        LookupListener lookupListener = new LookupListenerImpl();
        positionInfoLookupResult.addLookupListener(lookupListener);
        logModelLookupResult.addLookupListener(lookupListener);
        // The lookup listener is not run here, so both labels stay empty until the first lookup
        // change.
        initComponents();
        
        // Initialize exceptions listener to update icon
        exceptionsListener = e -> {
            boolean hasExceptions = !ParserExceptionsModel.getModel().getExceptions().isEmpty();
            if (hasExceptions) {
                openExceptions.setToolTipText("View Parsing Errors");
                openExceptions.setIcon(UIUtils.loadIcon(ICON_WARNING_RAISED));
                openExceptions.setEnabled(true);
            } else {
                openExceptions.setToolTipText("No Parsing Errors");
                openExceptions.setIcon(UIUtils.loadIcon(ICON_WARNING));
                openExceptions.setEnabled(false);
            }
        };
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Register listener when component is added to UI
        ParserExceptionsModel.getModel().addChangeListener(exceptionsListener);
        // Called once by hand because errors may have been added or cleared while the listener was
        // unregistered.
        exceptionsListener.stateChanged(null); // Initial state
    }

    @Override
    public void removeNotify() {
        // Unregister listener when component is removed from UI
        ParserExceptionsModel.getModel().removeChangeListener(exceptionsListener);
        super.removeNotify();
    }

    private void initComponents() {
        setLayout(new BorderLayout());

        JPanel leftPanel = new JPanel();
        lblFileName = new javax.swing.JLabel();
        JLabel fileNameLabel = new JLabel("File Name:");
        fileNameLabel.setLabelFor(lblFileName);
        leftPanel.add(fileNameLabel);
        // The hand cursor marks the label as clickable; FileNameMouseListener does the copying.
        lblFileName.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblFileName.addMouseListener(new FileNameMouseListener());
        leftPanel.add(lblFileName);

        JSeparator s1 = new JSeparator(javax.swing.SwingConstants.VERTICAL);
        s1.setPreferredSize(new java.awt.Dimension(12, 15));
        leftPanel.add(s1);

        lblLineNumber = new javax.swing.JLabel();
        JLabel lineNumberLabel = new JLabel("Line:");
        lineNumberLabel.setLabelFor(lblLineNumber);
        leftPanel.add(lineNumberLabel);
        lblLineNumber.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblLineNumber.addMouseListener(new LineNumberMouseListener());
        leftPanel.add(lblLineNumber);

        JSeparator s2 = new JSeparator(javax.swing.SwingConstants.VERTICAL);
        s2.setPreferredSize(new java.awt.Dimension(12, 15));
        leftPanel.add(s2);
        add(leftPanel, BorderLayout.WEST);

        // The 5 px horizontal gap applies between BorderLayout regions of the right panel, which
        // currently holds only the button.
        JPanel rightPanel = new JPanel(new BorderLayout(5, 0));
        openExceptions = new javax.swing.JButton();
        openExceptions.setIcon(UIUtils.loadIcon(ICON_WARNING));
        openExceptions.setBorderPainted(false);
        openExceptions.setContentAreaFilled(false);
        openExceptions.addActionListener(this::openExceptionsActionPerformed);
        rightPanel.add(openExceptions, BorderLayout.CENTER);   
        add(rightPanel, BorderLayout.EAST);
        
    }

    
    private void openExceptionsActionPerformed(java.awt.event.ActionEvent evt) {
        // The plain icon is shown while the dialog is open. Once the dialog is hidden, the icon
        // follows the errors again.
        openExceptions.setIcon(UIUtils.loadIcon(ICON_WARNING));
        // JOptionPane wraps the panel with its standard OK button, and createDialog returns a
        // modal dialog owned by the main frame.
        JOptionPane p = new JOptionPane(new ParserExceptionsPanel());
        JDialog d = p.createDialog(MainFrame.get(), "Parsing Errors");
        d.setResizable(true);
        // the dialog is modal, so the listener must be registered before showing it
        d.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentHidden(ComponentEvent e) {
                exceptionsListener.stateChanged(null);
            }
            
        });
        // Blocks until the user closes the dialog, because the dialog is modal.
        d.setVisible(true);
    }

    /**
     * Ignores the event and re-queries Context for both the location and the log model, so either
     * result changing gives a full refresh.
     */
    private class LookupListenerImpl implements LookupListener {

        @Override
        public void resultChanged(LookupEvent le) {
            LogLocation logLocation = Context.lookup(LogLocation.class);
            lineInFile = logLocation == null? -1 : logLocation.getLineInFile();
            setLineNumber(lineInFile);
            String fileName = null;
            filePath = null;
            if (logLocation != null) {
                Path path = logLocation.getFilePath();
                if (path != null) {
                    filePath = path.toString();
                    fileName = path.getFileName().toString();
                }
            }
            // Falls back to the log model's name when the location supplies no path, cutting it at
            // the first " [". Example: "app.log [2 files]" becomes "app.log". Since p must be
            // above 0, a name that starts with " [" is kept whole.
            if (fileName == null) {
                LogModel logModel = Context.lookup(LogModel.class);
                if (logModel != null) {
                    fileName = logModel.getLogName();
                    int p = fileName.indexOf(" [");
                    if (p > 0) {
                        fileName = fileName.substring(0, p);
                    }
                }
            }
            setFileName(fileName, filePath, lineInFile);
        }

        private void setFileName(String fileName, String fullPath, int line) {
            lblFileName.setText(fileName);
            // The label is greyed out whenever there is no full path, such as when the name came
            // from the log model.
            lblFileName.setEnabled(fullPath != null);
            if (fileName == null || fullPath == null) {
                lblFileName.setToolTipText(null);
            } else {
                String hint = "Click to copy path to Clipboard";
                // The Shift hint is added only when there is a positive line number to append.
                if (line > 0) {
                    // getModifiersExText gives the platform's text for the Shift modifier.
                    hint += "<br>" + KeyEvent.getModifiersExText(KeyEvent.SHIFT_DOWN_MASK) + "+Click to copy path +line to Clipboard";
                }
                lblFileName.setToolTipText(createTooltip("Full Path: " + fullPath, hint));
            }
        }
        
        private void setLineNumber(int line) {
            // For a line number of 0 or below, both the text and the tooltip are cleared so the
            // label shows nothing.
            if (line <= 0) {
                lblLineNumber.setText(null);
                lblLineNumber.setToolTipText(null);
            } else {
                lblLineNumber.setText(Integer.toString(line));
            lblLineNumber.setToolTipText(createTooltip(
                        "Line number in the current file",
                        "Click to copy to Clipboard"));
            }
        }
        
        private String createTooltip(String value, String hint) {
            // Builds an HTML tooltip: the value, a blank line, then the hint in grey italics.
            return String.format("<html>%s<br><br><i><font color='gray'>%s</font></i></p>", value, hint);
        }
    }
    
    /**
     * Turns the label blue while the mouse button is held down and back to black on release, as
     * click feedback.
     */
    private class FileNameMouseListener extends java.awt.event.MouseAdapter {

        @Override
        public void mousePressed(java.awt.event.MouseEvent evt) {
            lblFileName.setForeground(Color.blue);
            evt.consume();
        }
        @Override
        public void mouseReleased(java.awt.event.MouseEvent evt) {
            lblFileName.setForeground(Color.black);
            evt.consume();
        }
        @Override
        public void mouseClicked(java.awt.event.MouseEvent evt) {
            if (filePath != null) {
                // A Shift-click with a known line copies the path followed by " +" and the line,
                // for example "/logs/app.log +42"; otherwise only the path is copied.
                if (evt.isShiftDown() && lineInFile > 0) {
                    UIUtils.copyTextToClipboard(filePath + " +" + lineInFile);
                } else {
                    UIUtils.copyTextToClipboard(filePath);
                }
            }
        }
    }
    
    private class LineNumberMouseListener extends java.awt.event.MouseAdapter {

        @Override
        public void mousePressed(java.awt.event.MouseEvent evt) {
            lblLineNumber.setForeground(Color.blue);
            evt.consume();
        }
        @Override
        public void mouseReleased(java.awt.event.MouseEvent evt) {
            lblLineNumber.setForeground(Color.black);
            evt.consume();
        }
        @Override
        public void mouseClicked(java.awt.event.MouseEvent evt) {
            // Copies the line number only when it is positive; clicking an empty label does
            // nothing.
            if (lineInFile > 0) {
                UIUtils.copyTextToClipboard(Integer.toString(lineInFile));
            }
            evt.consume();
        }
    }
    
}
