/*
 * Shows the records of a TableDefinition in a JTable. The definition serves as the table model and
 * as the source of records, tooltips and nearest-row lookups. The base class drives selection
 * syncing through the hooks overridden here. Construction turns off row sorting, wraps the header
 * renderer to add column tooltips, and installs a cell renderer that formats timestamps through
 * the shared DisplayTimeModel. While the view is displayed, a listener on that model fires a full
 * data change, so every cell is formatted again when the time units change.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.DisplayTimeModel;
import com.lanmeno.log.gui.model.LogRecordElement;
import com.lanmeno.log.gui.model.UIElement;
import com.lanmeno.log.gui.tables.api.TableDefinition;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.RelativeTimestamp;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * An implementation of the log views which displays log lines in
 * a table.
 */
public final class TableView extends TableViewBase {

    /**
     * Shared time display settings, looked up once from Context; used to format timestamp cells
     * and watched for changes.
     */
    private final DisplayTimeModel displayTimeModel;

    private final TimeUnitsListener timeUnitsListener;

    private final TableDefinition td;

    public TableView(TableDefinition td) {
        // The definition is handed to the base as its TableModel, and the converter turns a
        // selected row into a LogRecordElement of the definition's log model.
        super(td, new ConverterImpl(td), td.getLogModel());

        this.td = td;
        displayTimeModel = Context.lookup(DisplayTimeModel.class);
        timeUnitsListener = new TimeUnitsListener();

        // With no sorter, view and model row indices are equal, so a row number indexes the same
        // record in td whether it came from the view or the model.
        table.setRowSorter(null);
        // The look-and-feel header renderer is wrapped rather than replaced, so headers keep their
        // default look and only gain a tooltip.
        table.getTableHeader().setDefaultRenderer(new HeaderRendererImpl(table.getTableHeader().getDefaultRenderer()));
        table.setDefaultRenderer(Object.class, new CellRendererImpl());
    }

    @Override
    protected int getRowFor(UIElement selection) {
        // Only log record selections map to a row; the record's timestamp goes to the definition's
        // closest-row lookup instead of a search for the record itself.
        if (selection instanceof LogRecordElement) {
            final RelativeTimestamp timestamp = ((LogRecordElement) selection).getLogRecord().getEventRelativeTimestamp();
            return td.getClosestRow(timestamp);
        }
        // A negative result makes the base listener leave the table selection unchanged.
        return -1;
    }

    @Override
    public LogRecord getRecordAtRow(int row) {
        return td.getRecord(row);
    }

    @Override
    protected int getLogLineForRow(int row) {
        return row < 0 ? 0 : getRecordAtRow(row).getLogLineNumber();
    }

    @Override
    protected RelativeTimestamp getRelativeTimestampForRow(int row) {
        // Expects the model's first column to hold RelativeTimestamp values; the cast depends on
        // that.
        return (RelativeTimestamp) table.getModel().getValueAt(table.convertRowIndexToModel(row), /*TODO: get rid of hardcode*/ 0);
    }

    @Override
    protected void installListeners() {
        // Called from the base addNotify and undone in removeNotify, so the listener is registered
        // only while the view is displayed.
        displayTimeModel.addChangeListener(timeUnitsListener);
    }

    @Override
    protected void uninstallListeners() {
        displayTimeModel.removeChangeListener(timeUnitsListener);
    }

    private class HeaderRendererImpl extends DefaultTableCellRenderer {
        private final TableCellRenderer rend;

        public HeaderRendererImpl(TableCellRenderer rend) {
            this.rend = rend;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            final JComponent comp = (JComponent) rend.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The column is converted to its model index so the tooltip stays with its column
            // after the user drags columns around.
            comp.setToolTipText(td.getColumnTooltip(table.convertColumnIndexToModel(column)));
            return comp;
        }
    }

    /**
     * Renders cell contents according to column type.
     */
    private class CellRendererImpl extends DefaultTableCellRenderer {
        @Override
        public int getHorizontalAlignment() {
            // Overriding the getter pins every cell to right alignment, whatever alignment is set
            // on the renderer.
            return SwingConstants.RIGHT;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            String text;
            if (value != null) {
                final Class<?> type = value.getClass();
                // The test runs from the value's class towards RelativeTimestamp, so an instance
                // of a subclass does not match and falls through to toString.
                if (type.isAssignableFrom(RelativeTimestamp.class)) {
                    final RelativeTimestamp ts = (RelativeTimestamp) value;
                    text = displayTimeModel.toString(ts);
                } else if (type.isAssignableFrom(Double.class)) {
                    // Doubles get three decimals, and 3 is only a minimum width: 2.5 gives "2.500"
                    // and 1234.56789 gives "1234.568".
                    text = String.format("%3.3f", (Double) value);
                } else {
                    text = value.toString();
                }
            } else {
                // Null cells show as empty rather than as "null".
                text = "";
            }
            // Only the formatted text is passed on, so the default renderer still handles
            // selection colours and focus.
            return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
        }

        @Override
        public String getToolTipText(MouseEvent event) {
            // The mouse location is mapped from the screen into table coordinates; row and column
            // are then converted to model indices for the definition's per-value tooltip.
            final Point sp = event.getLocationOnScreen();
            SwingUtilities.convertPointFromScreen(sp, table);

            final int rowIndex = table.convertRowIndexToModel(table.rowAtPoint(sp));
            final int colIndex = table.convertColumnIndexToModel(table.columnAtPoint(sp));

            return td.getValueTooltipAt(rowIndex, colIndex);
        }
    } /* CellRendererImpl */

    private static class ConverterImpl implements TableRowToInfoConvertor {
        private final TableDefinition td;

        public ConverterImpl(TableDefinition td) {
            this.td = td;
        }

        public UIElement getElementAtRow(TableViewBase view, int row) {
            // A new element is built on each call, tied to the definition's log model so the
            // base's same-model check accepts it.
            return new LogRecordElement(td.getRecord(row), td.getLogModel());
        }
    }

    /**
     * Force repaint whenever the time format changes.
     */
    private class TimeUnitsListener implements ChangeListener {
        /**
         * A full data change makes the table render every cell again, so timestamps appear in the
         * new units; the model must be an AbstractTableModel for the cast.
         */
        public void stateChanged(ChangeEvent e) {
            ((AbstractTableModel) table.getModel()).fireTableDataChanged();
        }
    }

} /* TableView */
