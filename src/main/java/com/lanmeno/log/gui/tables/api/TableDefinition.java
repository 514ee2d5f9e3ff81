package com.lanmeno.log.gui.tables.api;

import com.lanmeno.log.gui.support.RecordFieldTooltipSupport;
import com.lanmeno.log.gui.tables.api.annotations.TableDescription;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogRecordsList;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.utils.Cache;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.table.AbstractTableModel;

/**
 * Table Definition
 */
public final class TableDefinition extends AbstractTableModel
{
    // Unique table id. Based on table title
    private final int id;
    
    // table description
    private final TableDescription descr;
    
    // table data. not modified
    private final LogRecordsList<? extends LogRecord> data;
    
    // internal cache
    private final Cache<Integer,Object[]> cache;
    
    // cache fields to avoid 'getAllFields' calls
    private final List<Field> fields;

    // LogModel this tables belongs to
    private final LogModel logModel;
    
    
    TableDefinition(LogModel logModel,
                    TableDescription descr,
                    LogRecordsList<? extends LogRecord> data)
    {
        this.logModel = logModel;
        this.descr = descr;
        this.data = data;
        // Tables with the same title get the same ID and are merged by TableData.
        this.id = getTitle().hashCode();
        this.cache = Cache.create("TableDefinition " + getTitle());
        // The columns come from the first record, so every record is taken to have the same
        // fields. With empty data only the timestamp column exists.
        this.fields = data.isEmpty() ? Collections.emptyList() :
                                       data.get(0).getAllFields();
    }
    
    /**
     * @return Table title
     */
    public String getTitle() {
        return descr.title();
    }
    
    /**
     * Returns unique ID (based on title)
     *
     * @return unique ID.
     */
    public int getID() {
        return id;
    }

    /**
     * @return Table Date
     */
    public LogRecordsList<? extends LogRecord> getTableData() {
        return data;
    }
    
    /**
     * @return whether the table data has any records.
     */
    public boolean hasData() { return this.data.hasData(); }
    
    /**
     * @return position relative to other tables. Used to offset table(s).
     */
    public int getPosition() { return this.descr.position(); }
    
    /**
     * Returns log record for specific row.
     * 
     * @param idx row number.
     * @return log record.
     */
    public LogRecord getRecord(int idx) {
        return data.get(idx);
    }
    
    /**
     * Returns row being selected including specified timestamp.
     * 
     * @param logRelativeTimestamp a timestamp to search for.
     * @return Row being or next to timestamp
     */
    public int getClosestRow(RelativeTimestamp logRelativeTimestamp) {
        // This is a linear scan that returns the first row whose event timestamp is at or after
        // the given one. If there is no such row it returns getRowCount(), one past the last row.
        int idx = 0;
        Iterator iterator = data.iterator();
        while (iterator.hasNext()) {
            LogRecord record = (LogRecord) iterator.next();
            if (record.getEventRelativeTimestamp().compareTo(logRelativeTimestamp)>=0) {
                break;
            }
            idx++;
        }
        return idx;
    }
    
    /**
     * {@inheritDoc }
     */
    @Override public int getRowCount() { return data.size(); }
    
    /**
     * {@inheritDoc }
     */
    @Override public int getColumnCount() { return fields.size() + 1; }

    /**
     * {@inheritDoc }
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Column 0 shows the timestamp, and column n shows field n-1.
        if (columnIndex == 0) return data.get(rowIndex).getLogRelativeTimestamp();
        Object[] values = getRecordValues(rowIndex);
        return values == null ? null : values[columnIndex - 1];
    }
    
    public String getValueTooltipAt(int rowIndex, int columnIndex) {
        if (columnIndex < 0) { return null; } // no tooltip if column is not defined
        LogRecord record = data.get(rowIndex);
        if (columnIndex == 0) {
            // For example, this gives "12.5 sec." when getInUnits returns 12.5.
            return record.getLogRelativeTimestamp().getInUnits(TimeUnit.SECONDS) + " sec.";
        } else {
            Field field = fields.get(columnIndex -1);
            return RecordFieldTooltipSupport.getHTMLTooltip(record, field);
        }
    }
    
    private Object[] getRecordValues(final int rowIndex) {
        // Each row's values are computed once and cached by row index. This relies on the data
        // never being modified.
        return cache.computeIfAbsent(rowIndex, (idx) ->  {
            LogRecord record = data.get(rowIndex);
            return fields.stream().map(record::getFieldValue).toArray();
        });
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) { return "Timestamp"; }
        Field fld = fields.get(columnIndex - 1);
        // The names are read from the first record. Only column 0 exists when the data is empty,
        // so this line is reached only when there is at least one record.
        LogRecord record = data.get(0);
        return record.getFieldDescription(fld).name();
    }
    
    public String getColumnTooltip(int columnIndex) {
        return getColumnName(columnIndex);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // With no records, every column reports Object.
        if (data.isEmpty()) { return Object.class; }
        return columnIndex == 0 ? RelativeTimestamp.class : fields.get(columnIndex - 1).getType();
    }
    
    public LogModel getLogModel() {
        return this.logModel;
    }
}
