/*
 * Holds log header values set by the parser's summary extractors; each field stays null until its
 * line is seen, and list fields hold comma-split, trimmed items.
 */
package com.lanmeno.log.parser.impl.shenandoah;

import com.lanmeno.log.model.spi.LogSummary;

import java.util.List;

public class Shenandoah_Summary implements LogSummary {

    public List<String> initialHeap;
    public List<String> ergoFlags;
    public List<String> gcThreads;
    public String safepointingMode;
    public String regions;
    public String humongousObjThreshold;
    public String maxTLABSize;
    public String referenceProcessingMode;
    public String heuristicsMode;
}
