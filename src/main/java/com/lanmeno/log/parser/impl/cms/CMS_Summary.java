/*
 * Public-field holder for VM details of a CMS log: version, flags, heap address and size, and
 * compressed-oops settings.
 */
package com.lanmeno.log.parser.impl.cms;

import com.lanmeno.log.model.spi.LogSummary;

import java.util.List;

public final class CMS_Summary implements LogSummary {
    
    public String vmVersion;
    public List<String> vmFlags;
    public String heapAddress;
    public String heapSize;
    public String compressedOopsMode;
    public String oopShiftAmount;
}
