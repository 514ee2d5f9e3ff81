/*
 * When this class is initialized, it registers an accessor with LogApiPackageAccessor. The
 * accessor lets parser SPI code set a record's line number and relative timestamp and add records
 * to a LogRecordsMap. Nothing is registered until the class is initialized.
 */
package com.lanmeno.log.model.api;

import com.lanmeno.log.parser.spi.LogApiPackageAccessor;

public final class LogApiPackageAccess {

    static {
        LogApiPackageAccessor.setInstance(new LogApiPackageAccessorImpl());
    }

    private static class LogApiPackageAccessorImpl extends LogApiPackageAccessor {

        @Override
        protected void setRecordLineNumberAndRelativeLogTimestamp(
                LogRecord record, int lineNumber, RelativeTimestamp timestamp) {
            record.setLineNumberAndRelativeLogTimestamp(record, lineNumber, timestamp);
        }

        @Override
        protected void addRecordToLogRecordsMap(LogRecordsMap map, LogRecord record) {
            map.addRecord(record);
        }

    }

}
