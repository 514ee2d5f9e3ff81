/*
 * Mutable holder for a JVM's setup as read from a G1 log summary: version, flags, memory, CPU and
 * NUMA counts, heap layout, compressed-oops settings and GC worker counts.
 */
package com.lanmeno.log.parser.impl.g1;

import com.lanmeno.log.model.spi.LogSummary;

import java.util.List;

/**
 * All values stay as raw text and vmFlags as a list of strings; any field never assigned stays
 * null.
 */
public final class G1_Summary implements LogSummary {

    public String vmVersion;
    public List<String> vmFlags;
    public String memInfo;
    public String totalCPUs;
    public String availableCPUs;
    public String numaSupport;
    public String numaNodes;
    public String heapRegionSize;
    public String heapAddress;
    public String heapSize;
    public String heapMinCapacity;
    public String heapInitialCapacity;
    public String heapMaxCapacity;
    public String largePageSupport;
    public String preTouch;
    public String compressedOops;
    public String compressedOopsMode;
    public String oopShiftAmount;
    public String periodicGC;
    public String parallelWorkers;
    public String concurrentWorkers;
    public String concurrentRefinementWorkers;
}
