package com.lanmeno.log.parser.spi;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogRecordsMap;
import com.lanmeno.log.model.api.RelativeTimestamp;

/**
 * Gives the parser SPI access to the package-private setters of the model API. The only instance
 * is set by com.lanmeno.log.model.api.LogApiPackageAccess when that class is initialized.
 */
public abstract class LogApiPackageAccessor {

    private static volatile LogApiPackageAccessor INSTANCE;

    public static void setInstance(LogApiPackageAccessor instance) {
        if (INSTANCE != null) {
            throw new IllegalStateException("Accessor already set");
        }
        INSTANCE = instance;
    }

    static LogApiPackageAccessor getInstance() {
        if (INSTANCE == null) {
            try {
                // Nothing else refers to LogApiPackageAccess, so it is initialized here.
                Class.forName("com.lanmeno.log.model.api.LogApiPackageAccess", true, LogApiPackageAccessor.class.getClassLoader());
            } catch (ClassNotFoundException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return INSTANCE;
    }

    protected abstract void setRecordLineNumberAndRelativeLogTimestamp(LogRecord record, int lineNumber, RelativeTimestamp timestamp);

    protected abstract void addRecordToLogRecordsMap(LogRecordsMap map, LogRecord record);
}
