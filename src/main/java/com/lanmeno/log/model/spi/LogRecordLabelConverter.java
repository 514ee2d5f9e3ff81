package com.lanmeno.log.model.spi;

/**
 * represents tags associated with a {@link com.lanmeno.log.model.api.LogRecord}
 *
 */
public interface LogRecordLabelConverter {
    public String[] getLabels();

    /**
     * Turns a numeric id carried in a record back into its label text.
     */
    public String convert(double id);
}
