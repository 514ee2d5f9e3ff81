package com.lanmeno.log.model.spi;

import com.lanmeno.log.model.api.LogRecord;

/**
 * Summarizes that keeps the log data characteristics for particular instance of
 * {@link com.lanmeno.log.model.api.LogModel}.
 *
 */
public interface LogSummary {

    /**
     * Lets the summary take what it needs from a parsed record.
     *
     * @return true if the record was used
     */
    default boolean processRecord(LogRecord record) {
        return false;
    }
}
