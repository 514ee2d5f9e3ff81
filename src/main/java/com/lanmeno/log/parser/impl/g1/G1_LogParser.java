/*
 * Parses G1 garbage-collection logs by handing the base PrefixedLinesParser a table that maps line
 * prefixes to G1_LogRecords classes, all sharing one G1_ParserState. processRawLine sends every
 * line it receives to a SummarySupport, which fills a G1_Summary with the VM version, command-line
 * flags and memory text. It then handles a line starting with "," while no cycle duration is set
 * in state, reading it as the cycle duration of the most recent pause record. That duration is
 * also stored in state, so later comma lines are not joined while it stays set.
 */
package com.lanmeno.log.parser.impl.g1;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.PrefixedLinesParser;
import com.lanmeno.log.parser.impl.support.SummarySupport;
import com.lanmeno.log.parser.utils.TextUtils;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class G1_LogParser extends PrefixedLinesParser<G1_ParserState> {

    private final SummarySupport summarySupport;
    /**
     * Mutable and filled in by the summary extractors as lines arrive, so the same object placed
     * in ic gains its values during parsing.
     */
    private final G1_Summary summary = new G1_Summary();

    public G1_LogParser(LogModel model) {
        super(
                model,
                new G1_ParserState(),
                new PrefixedLineDefinition[]{
                    new PrefixedLineDefinition("GC pause", G1_LogRecords.G1_GCPauseWithMemStats.class),
                    // Per-Cycle:
                    new PrefixedLineDefinition("GC cleanup", G1_LogRecords.G1_GCCleanupStats.class),
                    new PrefixedLineDefinition("GC remark", G1_LogRecords.G1_GCRemarkStats.class),
                    new PrefixedLineDefinition("GC concurrent-mark-end", G1_LogRecords.G1_GCConcurrentMark.class),
                    new PrefixedLineDefinition("GC concurrent-cleanup-end", G1_LogRecords.G1_GCConcurrentCleanup.class),
                    new PrefixedLineDefinition("GC concurrent-root-region-scan-end", G1_LogRecords.G1_GCConcurrentRootScan.class),
                    // Per-Hotspot-Phase:
                    new PrefixedLineDefinition("Parallel Time", G1_LogRecords.G1_ParallelPhaseStats.class),
                    new PrefixedLineDefinition("GC Worker Start (ms)", G1_LogRecords.G1_GCWorkerStartDurationStats.class),
                    new PrefixedLineDefinition("Ext Root Scanning (ms)", G1_LogRecords.G1_ExtRootScanningDurationStats.class),
                    new PrefixedLineDefinition("Update RS (ms)", G1_LogRecords.G1_UpdateRootSetDurationStats.class),
                    new PrefixedLineDefinition("Processed Buffers", G1_LogRecords.G1_ProcessBuffersStats.class),
                    new PrefixedLineDefinition("Scan RS (ms)", G1_LogRecords.G1_ScanRSDurationStats.class),
                    new PrefixedLineDefinition("Code Root Scanning (ms)", G1_LogRecords.G1_CodeRootScanningDurationStats.class),
                    new PrefixedLineDefinition("Object Copy (ms)", G1_LogRecords.G1_ObjectCopyDurationStats.class),
                    new PrefixedLineDefinition("Termination (ms)", G1_LogRecords.G1_TerminationDurationStats.class),
                    new PrefixedLineDefinition("Termination Attempts", G1_LogRecords.G1_TerminationAttemptsStats.class),
                    new PrefixedLineDefinition("GC Worker Other (ms)", G1_LogRecords.G1_GCWorkerOtherDurationStats.class),
                    new PrefixedLineDefinition("GC Worker Total (ms)", G1_LogRecords.G1_GCWorkerTotalDurationStats.class),
                    new PrefixedLineDefinition("GC Worker End (ms)", G1_LogRecords.G1_GCWorkerEndDurationStats.class),
                    // Pause:
                    new PrefixedLineDefinition("Code Root Fixup", G1_LogRecords.G1_CodeRootFixupDuration.class),
                    new PrefixedLineDefinition("Code Root Purge", G1_LogRecords.G1_CodeRootPurgeDuration.class),
                    new PrefixedLineDefinition("Clear CT", G1_LogRecords.G1_ClearCardTableDuration.class),
                    new PrefixedLineDefinition("Other", G1_LogRecords.G1_OtherDuration.class),
                    new PrefixedLineDefinition("Choose CSet", G1_LogRecords.G1_ChooseCSetDuration.class),
                    new PrefixedLineDefinition("Ref Proc", G1_LogRecords.G1_RefProcDuration.class),
                    new PrefixedLineDefinition("Ref Enq", G1_LogRecords.G1_RefEnqDuration.class),
                    new PrefixedLineDefinition("Redirty Cards", G1_LogRecords.G1_RedirtyCardsDuration.class),
                    new PrefixedLineDefinition("Humongous Register", G1_LogRecords.G1_HumongousRegisterDuration.class),
                    new PrefixedLineDefinition("Humongous Reclaim", G1_LogRecords.G1_HumongousReclaimDuration.class),
                    new PrefixedLineDefinition("Free CSet", G1_LogRecords.G1_FreeCSetDuration.class),
                    new PrefixedLineDefinition("Eden", G1_LogRecords.G1_GCHeapStats.class),
                    new PrefixedLineDefinition("Times", G1_LogRecords.G1_CPUTimes.class),
                    new PrefixedLineDefinition("Total time for which application threads were stopped", G1_LogRecords.G1_ApplicationStoppedTime.class),
                }
        );
        // Built only after super() returns, because its extractors capture the inherited state and
        // this summary field.
        summarySupport = initSummarySupport();
        ic.add(summary);
    }

    @Override
    protected boolean processRawLine(CharSequence line) {
        // Summary extraction runs on every line before, and independent of, the comma-line join
        // below.
        summarySupport.process(line);
        // join record and GCTime info:
        if (state.getCurrentGCCycleDuration() == null && TextUtils.startsWith(line, ",")) {
            G1_LogRecords.G1_GCPauseWithMemStats stats = state.getLastRecordOfType(G1_LogRecords.G1_GCPauseWithMemStats.class);
            if (stats != null) {
                try {
                    // Skips the comma and the next character, e.g. ", 0.0123 secs]" passes "0.0123
                    // secs]" to the last pause record, then copies the parsed duration into state.
                    stats.setGCCycleDurationFrom(line.subSequence(2, line.length()).toString());
                    state.setCurrentGCCycleDuration(stats.cycleDuration);
                } catch (ParserException ex) {
                    // A duration that fails to parse is logged at SEVERE and the line is still
                    // treated as processed.
                    Logger.getLogger(G1_LogParser.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return true;
    }

    private SummarySupport initSummarySupport() {
        SummarySupport ss = new SummarySupport(l -> state.getCurrentLineNumber() > 10);
        // HotSpot (TM) 64-Bit Server VM (1.8.0_172-b12) for fullnix-amd64 JRE (1.8.0_172-b12), built on Jun 21 2018 07:49:07 with gcc 4.8.2 20140120 (Red Hat 4.8.2-15)
        // OpenJDK 64-Bit Server VM (11.0.1+12) for linux-amd64 JRE (11.0.1+12), built on Oct 22 2018 18:52:09 with gcc 7.3.0
        ss.addExtractor(l -> {
            // " VM " must occur after the first character; the version is everything before ",
            // built on", e.g. the OpenJDK line above yields "OpenJDK 64-Bit Server VM (11.0.1+12)
            // for linux-amd64 JRE (11.0.1+12)".
            int p1 = TextUtils.indexOf(l, " VM ", 0);
            if (p1 > 0) {
                // The search starts at the " VM " match, so ", built on" only counts when it comes
                // after it.
                int p2 = TextUtils.indexOf(l, ", built on", p1);
                if (p2 > 0) {
                    summary.vmVersion = l.subSequence(0, p2).toString();
                    // Reports a match only when both markers were found and vmVersion was set; any
                    // other line returns false.
                    return true;
                }
            }
            return false;
        });
        // A leading space is added so the first flag also matches the space-dash split; pieces are
        // trimmed, empties dropped and the dash restored, e.g. "-Xmx1g -XX:+UseG1GC" gives
        // ["-Xmx1g", "-XX:+UseG1GC"].
        ss.addPrefixedExtractorC(
                "CommandLine flags: ",
                s -> summary.vmFlags = Arrays.stream((" " + s).split("[ ]+-")).map(String::trim)
                        .filter(f -> !f.isEmpty()).map(f -> "-" + f).collect(Collectors.toList()));
        // memInfo receives whatever text SummarySupport passes for a line starting with "Memory:
        // ".
        ss.addPrefixedExtractorC("Memory: ", v -> summary.memInfo = v);
        return ss;
    }
}
