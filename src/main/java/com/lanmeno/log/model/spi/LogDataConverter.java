/*
 * Turns a LogRecord into a numeric value in stated units and formats records or raw values as text
 * at a given precision.
 */
package com.lanmeno.log.model.spi;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;

public interface LogDataConverter {

    public LogUnits getValueUnits();
    public Double getValue(LogRecord rec);
    public String getValueAsText(LogRecord rec, int precision);
    public String getValueAsText(Double value, int precision);

}
