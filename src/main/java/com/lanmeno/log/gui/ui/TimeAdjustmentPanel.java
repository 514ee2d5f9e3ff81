/*
 * Shows a read-only table with one row per opened log, giving its name, its UTC start time and an
 * end time obtained by shifting the start by the last event's relative timestamp. The rows are
 * rebuilt from LogFilesModel in addNotify and after each edit. Double-click or the popup's edit
 * item asks for a new start time, prefilled from the first selected row, and applies it to every
 * selected log's LogTimeModel. The copy item and the menu shortcut with C copy the first selected
 * row's start time to the clipboard. Column 0 holds the LogModel itself, which the actions read
 * back and the renderer shows by name.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.utils.UIUtils;
import com.lanmeno.log.model.api.AbsoluteTimestamp;
import com.lanmeno.log.model.api.LogFilesModel;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogTimeModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.openide.util.Lookup;

public final class TimeAdjustmentPanel extends ContentPanel {
    private final JTable table = new JTable();

    public TimeAdjustmentPanel() {
        super(Lookup.EMPTY);

        setLayout(new BorderLayout());

        // Removing the default editor, together with isCellEditable returning false, means a
        // double-click reaches the edit action instead of starting an in-cell edit.
        table.setDefaultEditor(Object.class, null);

        ListSelectionModel selectionModel = table.getSelectionModel();

        final AbstractAction editAction = new AbstractAction("Edit Start Time") {
            @Override
            public void actionPerformed(ActionEvent e) {
                int rows = table.getRowCount();
                // With several rows selected, only the lowest selected index supplies the dialog's
                // prefilled value.
                int firstSelected = table.getSelectionModel().getMinSelectionIndex();
                if (firstSelected < 0) {
                    return;
                }
                // Column 0 stores the LogModel object, not its name, so it can be cast back here.
                LogModel logModel = (LogModel) table.getModel().getValueAt(firstSelected, 0);
                LogTimeModel timeModel = logModel.lookup(LogTimeModel.class);
                AbsoluteTimestamp oldStartUTCTime = timeModel.getAbsoluteTimestampBase();

                String text = JOptionPane.showInputDialog(MainFrame.get(), "Enter Start Time: ", oldStartUTCTime.toString());

                // A null result means the dialog was cancelled, and no log is changed.
                if (text == null) {
                    return;
                }

                try {
                    // The text is parsed before the loop, so unparsable text leaves every log
                    // unchanged and only shows the error dialog.
                    AbsoluteTimestamp newStartUTCTime = AbsoluteTimestamp.parse(text);

                    for (int i = 0; i < rows; i++) {
                        // Each selected row receives the same new start time, and refreshTimeModel
                        // is called once per selected row.
                        if (selectionModel.isSelectedIndex(i)) {
                            logModel = (LogModel) table.getModel().getValueAt(i, 0);
                            timeModel = logModel.lookup(LogTimeModel.class);

                            timeModel.setAbsoluteTimestampBase(newStartUTCTime);

                            MainFrame.get().refreshTimeModel();
                        }
                    }

                    // Rebuilding the model shows the new start times and the end times derived
                    // from them.
                    updateTableModel();
                } catch (ParseException ex) {
                    JOptionPane.showMessageDialog(
                            TimeAdjustmentPanel.this,
                            "Unable to parse date",
                            "Error",
                            JOptionPane.ERROR_MESSAGE
                    );
                }
            }
        };

        AbstractAction copyAction = new AbstractAction("Copy Start Time") {
            @Override
            public void actionPerformed(ActionEvent e) {
                int firstSelected = table.getSelectionModel().getMinSelectionIndex();
                if (firstSelected < 0) {
                    return;
                }
                LogModel logModel = (LogModel) table.getModel().getValueAt(firstSelected, 0);
                LogTimeModel timeModel = logModel.lookup(LogTimeModel.class);
                UIUtils.copyTextToClipboard(timeModel.getAbsoluteTimestampBase().toString());
            }
        };

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // The event is passed as null because the edit action does not read it. With
                    // no selection the action returns at once.
                    editAction.actionPerformed(null);
                }
            }
        });

        selectionModel.addListSelectionListener(e -> {
            // Both actions are enabled only while at least one row is selected.
            boolean enabled = !table.getSelectionModel().isSelectionEmpty();
            editAction.setEnabled(enabled);
            copyAction.setEnabled(enabled);
        });

        table.registerKeyboardAction(
                copyAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_C, UIUtils.MENU_SHORTCUT_KEY_MASK, false),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        );

        JPopupMenu popupMenu = new JPopupMenu();

        popupMenu.add(new JMenuItem(copyAction));
        popupMenu.add(new JMenuItem(editAction));

        table.setComponentPopupMenu(popupMenu);

        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                if (value instanceof LogModel) {
                    // The default renderer would otherwise show the LogModel's toString, so the
                    // log name is substituted for display only.
                    value = ((LogModel) value).getLogName();
                }
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        });

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        JScrollPane scrollPane = new JScrollPane(table);

        scrollPane.getViewport().setBackground(Color.WHITE);

        ScrollBarUIEx.setup(scrollPane, false);

        add(scrollPane, BorderLayout.CENTER);
    }

    @Override
    public void addNotify() {
        // The rows are rebuilt before the superclass call, so each time the panel is added to a
        // hierarchy it shows current log data.
        updateTableModel();
        super.addNotify();
    }

    private void updateTableModel() {
        String[] columnNames = new String[]{
                "Log Name", "UTC Start Time", "UTC End Time"
        };

        DefaultTableModel model = new DefaultTableModel(
                new Object[][]{}, columnNames
        ) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        LogFilesModel models = Context.lookup(LogFilesModel.class);

        // Rows follow LogFilesModel::compare order, and the edit and copy actions map row indices
        // back to logs through this same model.
        models.getLogFiles().stream().sorted(LogFilesModel::compare).forEach(f -> {
            LogModel logModel = f.lookup(LogModel.class);
            LogTimeModel timeModel = logModel.lookup(LogTimeModel.class);

            AbsoluteTimestamp utcStartTime = timeModel.getAbsoluteTimestampBase();

            // The start column holds a string, while the end column holds the value returned by
            // shift, which the default renderer displays as text.
            model.addRow(new Object[]{
                    logModel,
                    utcStartTime.toString(),
                    utcStartTime.shift(timeModel.getLastEventRelativeTimestamp())
            });
        });

        table.setModel(model);
    }


}
