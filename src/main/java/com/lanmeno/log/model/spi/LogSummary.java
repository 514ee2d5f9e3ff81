package com.lanmeno.log.model.spi;

/**
 * Summarizes that keeps the log data characteristics for particular instance of
 * {@link com.lanmeno.log.model.api.LogModel}.
 *
 */
public interface LogSummary {
}
