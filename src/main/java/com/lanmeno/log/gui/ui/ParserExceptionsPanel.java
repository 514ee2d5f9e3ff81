/*
 * Lists parse errors from the shared ParserExceptionsModel in a two-column table of line number
 * and message, sized to half the main frame. A change listener is registered only while the panel
 * is displayed. It appends rows for exceptions not yet shown, or clears the table when the list is
 * empty. Double-clicking a row selects that line number in the current LogModel and then runs
 * ViewLogAction.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.actions.ViewLogAction;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.ParserExceptionsModel;
import com.lanmeno.log.gui.model.UIElement;
import com.lanmeno.log.gui.model.UIElementSelectionModel;
import com.lanmeno.log.gui.utils.UIUtils;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.api.ParserException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public final class ParserExceptionsPanel extends JPanel {

    private final ParserExceptionsModel exceptions = ParserExceptionsModel.getModel();
    private final ChangeListener listener;
    private final JTable table;

    public ParserExceptionsPanel() {
        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane();
        table = new JTable();
        scrollPane.setViewportView(table);
        scrollPane.getViewport().setBackground(Color.white);
        DefaultTableModel tableModel = new DefaultTableModel();
        tableModel.addColumn("Line #");
        tableModel.addColumn("Parsing Error");
        table.setModel(tableModel);
        // With no default editor for Object cells, double-clicking a cell does not start an edit.
        table.setDefaultEditor(Object.class, null);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.setFont(new Font("Courier New", Font.PLAIN, 13));
        DefaultTableCellRenderer lineNumberRenderer = new DefaultTableCellRenderer();
        lineNumberRenderer.setBackground(Color.decode("#fffff7"));
        lineNumberRenderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
        table.getColumnModel().getColumn(0).setCellRenderer(lineNumberRenderer);
        Dimension size = MainFrame.get().getSize();
        // The panel asks for half the main frame's current width and height, so 1200x800 becomes
        // 600x400, and it caps itself at that same size.
        size = new Dimension((int)(size.width * 0.5), (int)(size.height * 0.5));
        setPreferredSize(size);
        setMaximumSize(size);

        listener = e -> {
            List<ParserException> list = exceptions.getExceptions();
            if (list.isEmpty()) {
                tableModel.setRowCount(0);
                tableModel.fireTableDataChanged();
            } else {
                int oldCount = tableModel.getRowCount();
                // newCount is the index of the last exception, not a count. Rows already shown are
                // kept, and only indices oldCount through newCount are appended, so 3 shown rows
                // and 5 exceptions add indices 3 and 4.
                int newCount = list.size() - 1;
                for (int i = oldCount; i <= newCount; i++) {
                    ParserException ex = list.get(i);
                    tableModel.addRow(new Object[]{ex.getLineNumber(), " " + ex.getMessage()});
                }
                tableModel.newRowsAdded(new TableModelEvent(tableModel, oldCount, newCount));
                // Column 0 is pinned, at both its minimum and maximum, to the preferred width of
                // the rendered line number in the last row.
                Component comp = table.prepareRenderer(table.getCellRenderer(newCount, 0), newCount, 0);
                TableColumn col0 = table.getColumnModel().getColumn(0);
                col0.setMaxWidth(comp.getPreferredSize().width);
                col0.setMinWidth(comp.getPreferredSize().width);
            }
        };

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    int row = table.rowAtPoint(e.getPoint());
                    // Column 0 holds the Integer line number that the listener added. The element
                    // uses a relative timestamp of zero seconds and the LogModel currently in
                    // Context, and it is selected before ViewLogAction runs.
                    UIElementSelectionModel.getInstance().setSelectedElement(new UIElement(RelativeTimestamp.of(0.0, TimeUnit.SECONDS), (Integer) table.getValueAt(row, 0), Context.lookup(LogModel.class)));
                    new ViewLogAction().actionPerformed(null);
                }
            }
            });

        UIUtils.fixCopyPasteActionHotKeys(table);
        add(scrollPane, BorderLayout.CENTER);
        JLabel hint = new JLabel("Hint: Double-click a row to see the whole line in the LogView...");
        hint.setEnabled(false);
        add(hint, BorderLayout.SOUTH);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        exceptions.addChangeListener(listener);
        // Registers when the panel joins a displayed hierarchy, then runs the listener once with a
        // null event so that exceptions recorded earlier appear at once.
        listener.stateChanged(null);
    }

    @Override
    public void removeNotify() {
        // Unregistering on removal stops the shared model from updating, and keeping a reference
        // to, a panel that is not displayed.
        exceptions.removeChangeListener(listener);
        super.removeNotify();
    }
}
