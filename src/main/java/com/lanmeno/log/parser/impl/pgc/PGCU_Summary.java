/*
 * Heap layout strings filled by PGCU_LogParser's summary extractor; any key missing from the line
 * stays null.
 */
package com.lanmeno.log.parser.impl.pgc;

import com.lanmeno.log.model.spi.LogSummary;

public final class PGCU_Summary implements LogSummary {
    public String heapAddress;
    public String heapSize;
    public String compressedOopsMode;
    public String oopShiftAmount;
}
