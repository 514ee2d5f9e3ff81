package com.lanmeno.log.model.api;

import com.lanmeno.log.parser.spi.annotations.LogLineField;

/**
 * A record that is shown as a mark on the charts, under its category and label.
 */
public abstract class LogMarkRecord extends LogRecord {

    @LogLineField
    public String category;

    @LogLineField
    public String label;
}
