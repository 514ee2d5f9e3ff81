/*
 * Groups parsed records into one list per concrete record class and indexes them by log line
 * number. addRecord appends a record to its class's list, creating the list without an aggregator
 * or converter when needed. getRecords returns that stored list directly, or builds a new list
 * holding the records that pass a filter method, substring field filters and a non-null converter
 * value, with aggregated values computed as they are added.
 */
package com.lanmeno.log.model.api;

import com.lanmeno.log.model.spi.LogDataAggregator;
import com.lanmeno.log.model.spi.LogDataConverter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogRecordsMap extends HashMap<Class<? extends LogRecord>, LogRecordsList<? extends LogRecord>> {

    /**
     * A later record with the same line number replaces the earlier one.
     */
    private final HashMap<Integer, LogRecord> lineToRecord = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends LogRecord> LogRecordsList<T> getRecords(final Class<? extends LogRecord> klass,
            final LogDataAggregator aggregator,
            final LogDataConverter converter,
            final Method filterMethod,
            final Map<Field, String> fieldFilters) {
        final LogRecordsList<T> records = (LogRecordsList<T>) get(klass);
        if (records == null) {
            return LogRecordsList.emptyList();
        }
        // With no converter, filter method or field filters, the stored list is returned as is;
        // the aggregator argument is used only when a new list is built.
        if (converter == null && filterMethod == null
                && (fieldFilters == null || fieldFilters.isEmpty())) {
            return records;
        }
        final LogRecordsList<T> filteredRecords = new LogRecordsList<>(aggregator, converter);
        for (final T record : records) {
            if (filterMethod != null) {
                try {
                    // The filter method is called on the record with no arguments and must return
                    // a boolean. If it fails for another reason, the error is logged and the
                    // record is kept.
                    if (!((boolean) filterMethod.invoke(record))) {
                        continue;
                    }
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                    // If a security check blocks the filter method, the whole result is empty
                    // rather than unfiltered.
                    if (ex.getCause() instanceof AccessControlException) {
                        Logger.getLogger(LogRecordsMap.class.getName()).log(Level.SEVERE,
                                "Filter method {0} of custom defined class {1} is unsafe to use! The filter was ignored and some data might be missing from the charts it is used for.",
                                new Object[] {filterMethod.getName(), klass.getSimpleName()});
                        return LogRecordsList.emptyList();
                    }
                    Logger.getLogger(LogRecordsMap.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (fieldFilters != null) {
                boolean skip = false;
                for (Map.Entry<Field, String> fieldFilter : fieldFilters.entrySet()) {
                    Field filterField = fieldFilter.getKey();
                    String filterValue = fieldFilter.getValue();
                    try {
                        Object value = filterField.get(record);
                        // A record is kept only if every filtered field's text contains its filter
                        // string; a null value drops it. A field that cannot be read is logged and
                        // that filter is ignored.
                        if (value == null || !value.toString().contains(filterValue)) {
                            skip = true;
                            break;
                        }
                    } catch (IllegalArgumentException | IllegalAccessException ex) {
                        Logger.getLogger(LogRecordsMap.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                if (skip) {
                    continue;
                }
            }

            // Records for which the converter yields no value are dropped, so every stored
            // aggregated value has an input.
            if (converter != null && converter.getValue(record) == null) {
                continue;
            }
            filteredRecords.add(record);
        }
        return filteredRecords;
    }

    @SuppressWarnings("unchecked")
    <T extends LogRecord> void addRecord(final T record) {
        final Class<T> klass = (Class<T>) record.getClass();
        // Records are grouped by their runtime class, so subclass instances get their own list.
        final LogRecordsList<T> list = (LogRecordsList<T>) computeIfAbsent(klass, k -> new LogRecordsList<>(null, null));
        list.add(record);
        lineToRecord.put(record.getLogLineNumber(), (LogRecord) record);
    }

    long countRecords() {
        // Sums list sizes, so a record is counted once per list entry even if its line number was
        // reused.
        return values().stream().map(LogRecordsList::size).reduce(0, Integer::sum);
    }

    public LogRecord getRecordAtLine(int lineNumber) {
        return lineToRecord.get(lineNumber);
    }
}
