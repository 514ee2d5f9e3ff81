/*
 * Holds one compiler statistics line of a C4 log, with data marker COMPSTATS and header marker
 * COMPSTATSH, as public fields. Their header names join a group label and a column label with '#'.
 * The nested Parser sits on the double-header base parser, which takes a group line and a column
 * line. Its parseHeaderImpl turns each known header layout into lines that the base parser can
 * match against these names. The two single-line layouts are swapped for a fixed pair of group and
 * column lines. Any other line is passed on after one label rewrite.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.C4_DoubleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;

@C4_LogDataRecord(header_marker = "COMPSTATSH", data_marker = "COMPSTATS")
@C4_FieldsDescription(file = "c4/CompstatsRecord")
public final class CompstatsRecord extends C4_LogRecord {

    // --- Common values
    @C4_GCLogRecordField(header = "Tier")
    public String tier;

    /**
     * Unlike Tier above, which has no group part, these headers are Group#Column pairs. A column
     * label that repeats across groups, such as Peak or Active, is told apart only by its group.
     */
    @C4_GCLogRecordField(header = "Threads#Total", defaultUnits = LogUnits.THREADS)
    public int threads_total;

    @C4_GCLogRecordField(header = "Threads#Active", defaultUnits = LogUnits.THREADS)
    public int threads_active;

    /**
     * Belongs to the CompileCounts group. The fallback branch of parseHeaderImpl rewrites a '
     * Counts' group label that is followed by seven spaces to CompileCounts, so such lines reach
     * these fields too.
     */
    @C4_GCLogRecordField(header = "CompileCounts#FullMethodCompiles", defaultUnits = LogUnits.METHODS)
    public long comp_fullMethodCompiles;

    @C4_GCLogRecordField(header = "CompileCounts#OSRMethodCompiles", defaultUnits = LogUnits.METHODS)
    public long comp_osrMethodCompiles;

    @C4_GCLogRecordField(header = "CompileCounts#MethodFailToInstall", defaultUnits = LogUnits.METHODS)
    public long comp_methodFailToInstall;

    @C4_GCLogRecordField(header = "CompileCounts#OSRFailToInstall", defaultUnits = LogUnits.METHODS)
    public long comp_osrFailToInstall;

    @C4_GCLogRecordField(header = "CompileCounts#FullMethodEvicted", defaultUnits = LogUnits.METHODS)
    public long comp_fullMethodEvicted;

    @C4_GCLogRecordField(header = "CompileCounts#OSRMethodEvicted", defaultUnits = LogUnits.METHODS)
    public long comp_osrMethodEvicted;

    @C4_GCLogRecordField(header = "CompileCounts#HotRankMethodCompiles", defaultUnits = LogUnits.METHODS)
    public long comp_hotRankMethodCompiles;

    @C4_GCLogRecordField(header = "CompileCounts#WarmRankMethodCompiles", defaultUnits = LogUnits.METHODS)
    public long comp_warmRankMethodCompiles;

    @C4_GCLogRecordField(header = "CompileCounts#SkippedMethodPromotions", defaultUnits = LogUnits.METHODS)
    public long comp_promotionSkippedMethods;

    /**
     * StashCounts headers keep the log's own labels, such as MethodStashCompiles, while the field
     * names copy the pattern of the matching CompileCounts fields.
     */
    @C4_GCLogRecordField(header = "StashCounts#MethodStashCompiles", defaultUnits = LogUnits.METHODS)
    public long stash_fullMethodCompiles;

    @C4_GCLogRecordField(header = "StashCounts#OSRStashCompiles", defaultUnits = LogUnits.METHODS)
    public long stash_osrMethodCompiles;

    @C4_GCLogRecordField(header = "StashCounts#MethodStashFailed", defaultUnits = LogUnits.METHODS)
    public long stash_methodFailToInstall;

    @C4_GCLogRecordField(header = "StashCounts#OSRStashFailed", defaultUnits = LogUnits.METHODS)
    public long stash_osrFailToInstall;

    @C4_GCLogRecordField(header = "StashCounts#MethodStashEvicted", defaultUnits = LogUnits.METHODS)
    public long stash_fullMethodEvicted;

    @C4_GCLogRecordField(header = "StashCounts#OSRStashEvicted", defaultUnits = LogUnits.METHODS)
    public long stash_osrMethodEvicted;

    /**
     * Total times are held as whole milliseconds in longs. The older single-line layout supplies
     * only CPUTime and WallClockTime, so it gives waitInQueueTime no column.
     */
    @C4_GCLogRecordField(header = "TotalTimes ms#CPUTime", defaultUnits = LogUnits.MILLISECONDS)
    public long cpuTime;

    @C4_GCLogRecordField(header = "TotalTimes ms#WallClockTime", defaultUnits = LogUnits.MILLISECONDS)
    public long wallClockTime;

    @C4_GCLogRecordField(header = "TotalTimes ms#WaitInQueueTime", defaultUnits = LogUnits.MILLISECONDS)
    public long waitInQueueTime;

    /**
     * Each histogram field is named after the exclusive upper bound of its bucket. waitTimes_10
     * holds the 0-9 bucket, waitTimes_100 the 10-99 bucket, and waitTimes_10000000 the open
     * 1000000-INF bucket.
     */
    @C4_GCLogRecordField(header = "WaitTimes Histogram#0-9", defaultUnits = LogUnits.METHODS)
    public long waitTimes_10;

    @C4_GCLogRecordField(header = "WaitTimes Histogram#10-99", defaultUnits = LogUnits.METHODS)
    public long waitTimes_100;

    @C4_GCLogRecordField(header = "WaitTimes Histogram#100-999", defaultUnits = LogUnits.METHODS)
    public long waitTimes_1000;

    @C4_GCLogRecordField(header = "WaitTimes Histogram#1000-9999", defaultUnits = LogUnits.METHODS)
    public long waitTimes_10000;

    @C4_GCLogRecordField(header = "WaitTimes Histogram#10000-99999", defaultUnits = LogUnits.METHODS)
    public long waitTimes_100000;

    @C4_GCLogRecordField(header = "WaitTimes Histogram#100000-999999", defaultUnits = LogUnits.METHODS)
    public long waitTimes_1000000;

    @C4_GCLogRecordField(header = "WaitTimes Histogram#1000000-INF", defaultUnits = LogUnits.METHODS)
    public long waitTimes_10000000;

    /**
     * Uses the same bucket naming as the wait histogram. In the older single-line layout this is
     * the only histogram.
     */
    @C4_GCLogRecordField(header = "CompileTimes Histogram#0-9", defaultUnits = LogUnits.METHODS)
    public long compileTimes_10;

    @C4_GCLogRecordField(header = "CompileTimes Histogram#10-99", defaultUnits = LogUnits.METHODS)
    public long compileTimes_100;

    @C4_GCLogRecordField(header = "CompileTimes Histogram#100-999", defaultUnits = LogUnits.METHODS)
    public long compileTimes_1000;

    @C4_GCLogRecordField(header = "CompileTimes Histogram#1000-9999", defaultUnits = LogUnits.METHODS)
    public long compileTimes_10000;

    @C4_GCLogRecordField(header = "CompileTimes Histogram#10000-99999", defaultUnits = LogUnits.METHODS)
    public long compileTimes_100000;

    @C4_GCLogRecordField(header = "CompileTimes Histogram#100000-999999", defaultUnits = LogUnits.METHODS)
    public long compileTimes_1000000;

    @C4_GCLogRecordField(header = "CompileTimes Histogram#1000000-INF", defaultUnits = LogUnits.METHODS)
    public long compileTimes_10000000;

    /**
     * Each queue has a Peak column and an Active column, and both are held as ints, unlike the
     * long counters above.
     */
    @C4_GCLogRecordField(header = "CompQueue#Peak", defaultUnits = LogUnits.METHODS)
    public int comp_queue_peak;

    @C4_GCLogRecordField(header = "CompQueue#Active", defaultUnits = LogUnits.METHODS)
    public int comp_queue_active;

    @C4_GCLogRecordField(header = "StashQueue#Peak", defaultUnits = LogUnits.METHODS)
    public int stash_queue_peak;

    @C4_GCLogRecordField(header = "StashQueue#Active", defaultUnits = LogUnits.METHODS)
    public int stash_queue_active;

    @C4_GCLogRecordField(header = "CNC Queue#Peak", defaultUnits = LogUnits.METHODS)
    public int cnc_queue_peak;

    @C4_GCLogRecordField(header = "CNC Queue#Active", defaultUnits = LogUnits.METHODS)
    public int cnc_queue_active;

    @C4_GCLogRecordField(header = "CompQueueByHotRank#Peak", defaultUnits = LogUnits.METHODS)
    public int comp_queue_by_hot_rank_peak;

    @C4_GCLogRecordField(header = "CompQueueByHotRank#Active", defaultUnits = LogUnits.METHODS)
    public int comp_queue_by_hot_rank_active;

    @C4_GCLogRecordField(header = "CompQueueByWarmRank#Peak", defaultUnits = LogUnits.METHODS)
    public int comp_queue_by_warm_rank_peak;

    @C4_GCLogRecordField(header = "CompQueueByWarmRank#Active", defaultUnits = LogUnits.METHODS)
    public int comp_queue_by_warm_rank_active;

    /*
      Majority of compiler stats record contains single-line header:
        Tier FullMethodCompiles OSRMethodCompiles MethodFailToInstall OSRFailToInstall TotalAcutalTimeMS TotalWallClockTimeMS : 0ms 10ms 100ms 1000ms 10000ms 100000ms 1000000ms

      But, in some cases, there can be double-line header:

COMPSTATSH, MaxRes(KB), AvgRes(KB), TotalTimeMS, TotalCPUTimeMS, TotalWallClockTimeMS, TotalWaitInQueueTimeMS,
  Threads#Total, Threads#Active,
  CompileCounts#FullMethodCompiles, CompileCounts#OSRMethodCompiles, CompileCounts#MethodFailToInstall, CompileCounts#OSRFailToInstall, CompileCounts#FullMethodEvicted, CompileCounts#OSRMethodEvicted, CompileCounts#HotRankMethodCompiles, CompileCounts#WarmRankMethodCompiles, CompileCounts#SkippedMethodPromotions,
  StashCounts#MethodStashCompiles, StashCounts#OSRStashCompiles, StashCounts#MethodStashFailed, StashCounts#OSRStashFailed, StashCounts#MethodStashEvicted, StashCounts#OSRStashEvicted,
  WaitTimes Histogram#0-9, WaitTimes Histogram#10-99, WaitTimes Histogram#100-999, WaitTimes Histogram#1000-9999, WaitTimes Histogram#10000-99999, WaitTimes Histogram#100000-999999, WaitTimes Histogram#1000000-INF,
  CompileTimes Histogram#0-9, CompileTimes Histogram#10-99, CompileTimes Histogram#100-999, CompileTimes Histogram#1000-9999, CompileTimes Histogram#10000-99999, CompileTimes Histogram#100000-999999, CompileTimes Histogram#1000000-INF,
  CompQueue#Peak, CompQueue#Active, StashQueue#Peak, StashQueue#Active, CNC Queue#Peak, CNC Queue#Active, CompQueueByHotRank#Peak, CompQueueByHotRank#Active, CompQueueByWarmRank#Peak, CompQueueByWarmRank#Active, OpenJDK#Holt, OpenJDK#Huge, OpenJDK#Large, OpenJDK#Medium, OpenJDK#Small, OpenJDK#Cold, OpenJDK#Destructors, OpenJDK#Nmethod, OpenJDK#StubRoutines
     Tier Count, CompileCounts, TotalTimes ms, WaitTimes Histogram, CompileTimes Histogram
     Tier FullMethodCompiles OSRMethodCompiles MethodFailToInstall OSRFailToInstall CPUTime WallClockTime WaitInQueueTime : 0-9 10-99 100-999 1000-9999 10000-99999 100000-999999 1000000-INF : 0-9 10-99 100-999 1000-9999 10000-99999 100000-999999 1000000-INF
     Tier FullMethodCompiles OSRMethodCompiles MethodFailToInstall OSRFailToInstall CPUTime WallClockTime : 0ms 10ms 100ms 1000ms 10000ms 100000ms 1000000ms

    In order to collapse all 3 possible header variants into one, a special header tokenizer is used along with re-mapping C4_GCLogRecordField.header values.
     */

    static public final class Parser extends C4_DoubleHeaderDataParser<CompstatsRecord> {
        /**
         * Binds this record class to the double-header base parser.
         */
        public Parser() {
            super(CompstatsRecord.class);
        }

        /**
         * Takes one header line and returns the base parser's result. When one input line is
         * replaced by two synthetic lines, the two results are combined with &, so the method
         * returns true only if the base parser accepted both.
         */
        @Override
        protected boolean parseHeaderImpl(String header) throws ParserException {
            boolean res;
            // Format: Tier, FullMethodCompiles, OSRMethodCompiles, MethodFailToInstall, OSRFailToInstall, TotalCPUTimeMS, TotalWallClockTimeMS, TotalWaitInQueueTimeMS:
            // WaitTimes0ms,10ms,100ms,1000ms,10000ms,100000ms,1000000ms: CompileTimes0ms,10ms,100ms,1000ms,10000ms,100000ms,1000000ms
            if (header.startsWith("Tier FullMethodCompiles OSRMethodCompiles MethodFailToInstall OSRFailToInstall TotalCPUTimeMS TotalWallClockTimeMS TotalWaitInQueueTimeMS : WaitTimes0ms 10ms 100ms 1000ms 10000ms 100000ms 1000000ms : CompileTimes0ms 10ms 100ms 1000ms 10000ms 100000ms 1000000ms")) {
                // The newer single-line layout, which has both wait and compile histograms,
                // becomes a group line naming four groups and a column line with the labels the
                // fields expect. For example, TotalCPUTimeMS becomes TotalTimes ms#CPUTime and
                // WaitTimes10ms becomes WaitTimes Histogram#10-99.
                res = super.parseHeaderImpl("     CompileCounts                                                             TotalTimes ms                         : WaitTimes Histogram                                               : CompileTimes Histogram ]");
                // The column line goes after the group line, in the group-then-column order of a
                // real double header.
                res &= super.parseHeaderImpl("Tier FullMethodCompiles OSRMethodCompiles MethodFailToInstall OSRFailToInstall CPUTime WallClockTime WaitInQueueTime : 0-9 10-99 100-999 1000-9999 10000-99999 100000-999999 1000000-INF : 0-9 10-99 100-999 1000-9999 10000-99999 100000-999999 1000000-INF ]");
            }
            // Format: Tier, FullMethodCompiles, OSRMethodCompiles, MethodFailToInstall, OSRFailToInstall, TotalAcutalTimeMS, TotalWallClockTimeMS: 0ms10ms,100ms,1000ms,10000ms,100000ms,1000000ms
            else if (header.startsWith("Tier FullMethodCompiles OSRMethodCompiles MethodFailToInstall OSRFailToInstall TotalAcutalTimeMS TotalWallClockTimeMS : 0ms 10ms 100ms 1000ms 10000ms 100000ms 1000000ms")) {
                // The older layout has TotalAcutalTimeMS and one histogram with no wait times. Its
                // synthetic group line therefore names three groups, and its column line has no
                // WaitInQueueTime or wait buckets.
                res = super.parseHeaderImpl("     CompileCounts                                                             TotalTimes ms         : CompileTimes Histogram ]");
                // Bucket labels such as 0ms and 10ms become the ranges 0-9 and 10-99, to match the
                // CompileTimes Histogram field headers.
                res &= super.parseHeaderImpl("Tier FullMethodCompiles OSRMethodCompiles MethodFailToInstall OSRFailToInstall CPUTime WallClockTime : 0-9 10-99 100-999 1000-9999 10000-99999 100000-999999 1000000-INF ]");
            } else {
                // Any other line, such as either line of a real double header, passes on with '
                // Counts' plus seven spaces replaced by ' CompileCounts'. Both strings are 14
                // characters, so the rest of the line keeps its offsets, and a line without that
                // exact text passes on unchanged.
                res = super.parseHeaderImpl(header.replace(" Counts       ", " CompileCounts"));
            }
            // Nothing here rejects a header; a line this method cannot match still goes to the
            // base parser, which decides the result.
            return res;
        }
    }
}
