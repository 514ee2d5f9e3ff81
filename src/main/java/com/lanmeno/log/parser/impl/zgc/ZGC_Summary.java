/*
 * Holds ZGC header values as raw strings. Each field is written by one extractor in ZGC_LogParser
 * and stays null if its line never appears.
 */
package com.lanmeno.log.parser.impl.zgc;

import com.lanmeno.log.model.spi.LogSummary;

public final class ZGC_Summary implements LogSummary {
    public String           version;
    public String           numaSupport;
    public String           numaNodes;
    public String           cpuInfo;
    public String           memory;
    public String           largePageSupport;
    public String           workers;
    public String           heapBackFile;
    public String           heapBackAvailable;
    public String           preTouching;
    public String           preMapping;
    public String           runtimeWorkers;
}
