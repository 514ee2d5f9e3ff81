/*
 * Parses G1 collector entries of a unified JVM log into per-cycle records and fills a G1_Summary
 * from the log's header lines. A single G1U_ParserState is made per parser and shared: the "heap
 * region size" extractor writes the region size into it, and the young and full pause parsers read
 * it back to turn logged region counts into megabytes. Region sizes are therefore only right once
 * that header line has been read. Each of the three cycle parsers binds regex capture groups to
 * fields of its own record type. The young pause parser then derives inter-cycle allocation rates
 * from each pair of consecutive young records.
 */
package com.lanmeno.log.parser.impl.g1;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogFieldTypes;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.g1.G1U_LogRecords.G1ConcurrentCycleRecord;
import com.lanmeno.log.parser.impl.g1.G1U_LogRecords.G1PauseFullCompactionRecord;
import com.lanmeno.log.parser.impl.g1.G1U_LogRecords.G1PauseYoungRecord;
import com.lanmeno.log.parser.impl.support.RecordsProcessingSupport.OverTimeAllocationRate;
import com.lanmeno.log.parser.impl.support.SummarySupport;
import com.lanmeno.log.parser.impl.support.UnifiedLogGCCycleParser;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
public final class G1U_LogParser extends UnifiedLogGCCycleParser<G1U_ParserState, G1_Summary> {

    /**
     * Creates a fresh state for every parser instance, so line numbers and region size are never
     * shared between logs.
     */
    public G1U_LogParser(final LogModel model) {
        this(model, new G1U_ParserState());
    }

    /**
     * The state is a parameter so that one instance reaches both the base class and the young and
     * full pause parsers. The concurrent parser gets none because it converts no region counts.
     */
    private G1U_LogParser(final LogModel model, final G1U_ParserState state) {
        super(
                model,
                state,
                new GCCycleParser[]{
                    new PauseYoungParser(state),
                    new G1ConcurrentCycleParser(),
                    new G1PauseFullCompactionParser(state),},
                new G1_Summary(),
                G1U_LogParser::initSummarySupport);
    }

    /**
     * Binds the summary fields of s and the state's region size to header-line prefixes; passed to
     * the base constructor as a method reference.
     */
    private static SummarySupport initSummarySupport(final G1_Summary s, final G1U_ParserState state) {

        // The predicate ignores its argument and turns true once the state's current line number
        // passes 50.
        final SummarySupport ss = new SummarySupport((l) -> state.getCurrentLineNumber() > 50);

        ss.addPrefixedExtractorC("version: ", (v) -> s.vmVersion = v);
        // Each comma part is split on a space and keyed by its second word, so "8 total, 8
        // available" gives total=8 and available=8. A part without a space throws
        // ArrayIndexOutOfBoundsException, and a repeated key makes toMap throw
        // IllegalStateException.
        ss.addPrefixedExtractorC("cpus:", (v) -> {
            final Map<String, String> data = Arrays.stream(v.split(","))
                    .map(String::trim)
                    .map(st -> st.split(" "))
                    .collect(Collectors.toMap(x -> x[1].trim(), y -> y[0].trim()));

            s.totalCPUs = (data.get("total"));
            s.availableCPUs = (data.get("available"));
        });
        ss.addPrefixedExtractorC("memory: ", (v) -> s.memInfo = v);
        ss.addPrefixedExtractorC("large page support: ", (v) -> s.largePageSupport = v);
        ss.addPrefixedExtractorC("numa support: ", (v) -> s.numaSupport = v);
        ss.addPrefixedExtractorC("numa nodes: ", (v) -> s.numaNodes = v);
        ss.addPrefixedExtractorC("compressed oops: ", (v) -> s.compressedOops = v);
        // The size is converted to megabytes and truncated by intValue, so "1M" gives 1 and "512K"
        // gives 0. On a ParserException the error is logged and the region size keeps its previous
        // value.
        ss.addPrefixedExtractorC("heap region size:", (v) -> {
            s.heapRegionSize = v;
            try {
                state.setRegionSize_mb(LogFieldTypes.Size.fromString(v, LogUnits.MEGABYTES).getDoubleValue(LogUnits.MEGABYTES).intValue());
            } catch (ParserException ex) {
                Logger.getLogger(G1U_LogParser.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        // The value lacks its own key because the prefix was cut off, so "Heap address: " is put
        // back before splitting on commas and then on colons. A part like "size: 256 MB" becomes
        // size=256 MB. Only the text up to a second colon in a part is kept.
        ss.addPrefixedExtractorC("heap address: ", (v) -> {
            final Map<String, String> data = Arrays.stream(("Heap address: " + v).split(","))
                    .map(String::trim)
                    .map(st -> st.split(":"))
                    .collect(Collectors.toMap(x -> x[0].trim(), y -> y[1].trim()));

            s.compressedOopsMode = data.get("Compressed Oops mode");
            s.oopShiftAmount = data.get("Oop shift amount");
            s.heapAddress = data.get("Heap address");
            s.heapSize = data.get("size");
        });
        ss.addPrefixedExtractorC("heap min capacity: ", (v) -> s.heapMinCapacity = v);
        ss.addPrefixedExtractorC("heap initial capacity: ", (v) -> s.heapInitialCapacity = v);
        ss.addPrefixedExtractorC("heap max capacity: ", (v) -> s.heapMaxCapacity = v);
        ss.addPrefixedExtractorC("pre-touch: ", (v) -> s.preTouch = v);
        ss.addPrefixedExtractorC("parallel workers: ", (v) -> s.parallelWorkers = v);
        ss.addPrefixedExtractorC("concurrent workers: ", (v) -> s.concurrentWorkers = v);
        ss.addPrefixedExtractorC("concurrent refinement workers: ", (v) -> s.concurrentRefinementWorkers = v);
        ss.addPrefixedExtractorC("periodic gc: ", (v) -> s.periodicGC = v);
        // Both the colon and the space form of this prefix write the same periodicGC field.
        ss.addPrefixedExtractorC("periodic gc ", (v) -> s.periodicGC = v);

        return ss;
    }

    /**
     * Turns a logged region count into a size, in the region size of the log that the state
     * belongs to. With 2 MB regions, "36" becomes 72 MB. A count that is not a plain integer makes
     * Long.parseLong throw NumberFormatException.
     */
    private static CharSequence regionsToSize(G1U_ParserState state, CharSequence count) {
        // If the region size is 0, as when "512K" was truncated, every count gives 0 MB.
        return LogFieldTypes.Size.of(Long.parseLong(count.toString()) * state.getRegionSize_mb(), LogUnits.MEGABYTES).toString();
    }

    /**
     * <pre>
     * [9,672s][info   ][gc,start      ] GC(10) Pause Young
     * [9,672s][info   ][gc,task       ] GC(10) Using 8 workers of 8 for evacuation
     * [9,679s][info   ][gc,phases     ] GC(10)   Pre Evacuate Collection Set: 0,3ms
     * [9,679s][info   ][gc,phases     ] GC(10)   Evacuate Collection Set: 2,1ms
     * [9,679s][info   ][gc,phases     ] GC(10)   Post Evacuate Collection Set: 0,8ms
     * [9,679s][info   ][gc,phases     ] GC(10)   Other: 3,8ms
     * [9,679s][info   ][gc,heap       ] GC(10) Eden regions: 36-&gt;0(40)
     * [9,679s][info   ][gc,heap       ] GC(10) Survivor regions: 4-&gt;4(5)
     * [9,679s][info   ][gc,heap       ] GC(10) Old regions: 25-&gt;28
     * [9,679s][info   ][gc,heap       ] GC(10) Humongous regions: 1-&gt;1
     * [9,679s][info   ][gc,metaspace  ] GC(10) Metaspace: 18284K(18816K)-&gt;18276K(18816K) NonClass: 16336K(16646K)-&gt;16332K(16646K) Class: 1948K(2170K)-&gt;1944K(2170K)
     * [9,679s][info   ][gc            ] GC(10) Pause Young (Normal) (G1 Evacuation Pause) 113M-&gt;111M(144M) 6,920ms
     * [9,679s][info   ][gc,cpu        ] GC(10) User=0,05s Sys=0,00s Real=0,01s
     * </pre>
     */
    private static final class PauseYoungParser
            extends GCCycleParser<G1PauseYoungRecord, G1U_ParserState>
            implements G1PauseYoungRecordFields {

        /**
         * Three windows of 0, 1 and 30 seconds; each one's callback writes its result into its own
         * rate field of the young record.
         */
        private final List<OverTimeAllocationRate> allocationRatesOverTime;

        public PauseYoungParser(final G1U_ParserState state) {
            super("Pause Young", G1PauseYoungRecord::new);

            // Each regExp assigns its capture groups, in order, to the listed fields. The region
            // variants first pass every group through regionsToSize, so "Eden regions: 36->0(40)"
            // with 2 MB regions stores 72 MB, 0 MB and 80 MB.
            this.lineParsers.addAll(Arrays.asList(
                regExp("Using ([0-9]+) workers of ([0-9]+) for evacuation", evacuationActiveWorkers, evacuationTotalWorkers),
                regExp("Pre Evacuate Collection Set: (.*)", preEvacuateCollectionSetDuration),
                regExp("Evacuate Collection Set: (.*)", evacuateCollectionSetDuration),
                regExp("Post Evacuate Collection Set: (.*)", postEvacuateCollectionSetDuration),
                regExp("Other: (.*)", otherDuration),
                regExp("Eden regions: (.*)->(.*)\\((.*)\\)", count -> regionsToSize(state, count),
                        new Field[]{edenBeforeGC, edenAfterGC, edenAllocated}),
                regExp("Survivor regions: (.*)->(.*)\\((.*)\\)", count -> regionsToSize(state, count),
                        new Field[]{survivorBeforeGC, survivorAfterGC, survivorAllocated}),
                regExp("Old regions: (.*)->(.*)", count -> regionsToSize(state, count),
                        new Field[]{oldBeforeGC, oldAfterGC}),
                regExp("Humongous regions: (.*)->(.*)", count -> regionsToSize(state, count),
                        new Field[]{humongousBeforeGC, humongousAfterGC}),
                regExp("Metaspace: (.*)\\((.*)\\)->(.*)\\((.*)\\) NonClass: (.*)\\((.*)\\)->(.*)\\((.*)\\) Class: (.*)\\((.*)\\)->(.*)\\((.*)\\)",
                        metaspaceUseBeforeGC, metaspaceAllocatedBeforeGC, metaspaceUseAfterGC, metaspaceAllocatedAfterGC,
                        metaspaceNonClassUseBeforeGC, metaspaceNonClassAllocatedBeforeGC, metaspaceNonClassUseAfterGC, metaspaceNonClassAllocatedAfterGC,
                        metaspaceClassUseBeforeGC, metaspaceClassAllocatedBeforeGC, metaspaceClassUseAfterGC, metaspaceClassAllocatedAfterGC),
                of("Pause Young \\((.*)\\) \\((.*)\\) ([^ ]*)->(.*)\\((.*)\\) (.*)", (r, m) -> {
                    // For the summary line "Pause Young (Normal) (G1 Evacuation Pause)
                    // 113M->111M(144M) 6,920ms" this sets type=Normal, reason=G1 Evacuation Pause,
                    // before=113M, after=111M, allocated=144M and duration=6,920ms.
                    this.set(r, m, type, reason, heapUseBeforeGC, heapUseAfterGC, heapAllocated, cycleDuration);
                    return Collections.singletonList(r);
                }),
                regExp("User=(.*) Sys=(.*) Real=(.*)", uTime, sTime, rTime))
            );

            // The callbacks write through the inherited accessor, which is why they are bound to
            // this parser instance rather than being static.
            allocationRatesOverTime = Arrays.asList(new OverTimeAllocationRate[]{
                new OverTimeAllocationRate(0L, TimeUnit.SECONDS,
                        (r, u) -> PauseYoungParser.this.accessor.setFieldValue(r, interCycleAllocationRate, u)),
                new OverTimeAllocationRate(1L, TimeUnit.SECONDS,
                        (r, u) -> PauseYoungParser.this.accessor.setFieldValue(r, interCycleAllocationRate_1, u)),
                new OverTimeAllocationRate(30L, TimeUnit.SECONDS,
                        (r, u) -> PauseYoungParser.this.accessor.setFieldValue(r, interCycleAllocationRate_30, u)),});
        }

        @Override
        public void postProcessRecord(final G1PauseYoungRecord previousRecord, final G1PauseYoungRecord currentRecord, final G1U_ParserState state) {
            // The first young record has no predecessor, so its rate fields are left untouched.
            if (previousRecord != null) {
                // The current line is the summary line, which carries the cycle's end time, so
                // subtracting the cycle duration gives its start. This only holds while the state
                // still points at that line. For example, 9.679 s minus 6.92 ms is about 9.672 s.
                final long currentStart = state.getCurrentLineRelativeTimestamp().getInUnits(TimeUnit.NANOSECONDS) - currentRecord.cycleDuration.getNanos();
                final double previousEnd = previousRecord.getEventRelativeTimestamp(TimeUnit.NANOSECONDS);

                final LogFieldTypes.Duration dur = new LogFieldTypes.Duration(currentStart - previousEnd, LogUnits.NANOSECONDS);
                // Allocation between cycles is the heap in use before this cycle minus what the
                // previous one left. With 113M before and 100M left, alloc is 13M over the gap in
                // dur.
                final LogFieldTypes.Size alloc = currentRecord.heapUseBeforeGC.subtract(previousRecord.heapUseAfterGC);

                allocationRatesOverTime.forEach((u) -> {
                    u.process(dur, alloc, currentRecord);
                });
            }
        }
    }

    /**
     * Parses "Pause Full" cycles with the same region and metaspace patterns as young pauses plus
     * the four compaction phases. It overrides no postProcessRecord, so no allocation rates are
     * derived.
     */
    private static final class G1PauseFullCompactionParser
            extends GCCycleParser<G1PauseFullCompactionRecord, G1U_ParserState>
            implements G1PauseFullCompactionRecordFields {

        public G1PauseFullCompactionParser(final G1U_ParserState state) {
            super("Pause Full", G1PauseFullCompactionRecord::new);

            this.lineParsers.addAll(Arrays.asList(
                regExp("Using (.*) workers of (.*) for full compaction", fullCompactionActiveWorkers, fullCompactionTotalWorkers),
                regExp("Cleaned string and symbol table, strings: (.*) processed, (.*) removed, symbols: (.*) processed, (.*) removed",
                        stringsProcessed, stringsRemoved, symbolsProcessed, symbolsRemoved),
                regExp("Phase 1: Mark live objects (.*)", markLiveObjectsDuration),
                regExp("Phase 2: Prepare for compaction (.*)", prepareForCompactionDuration),
                regExp("Phase 3: Adjust pointers (.*)", adjustPointersDuration),
                regExp("Phase 4: Compact heap (.*)", compactHeapDuration),
                regExp("Eden regions: (.*)->(.*)\\((.*)\\)", count -> regionsToSize(state, count),
                        new Field[]{edenBeforeGC, edenAfterGC, edenAllocated}),
                regExp("Survivor regions: (.*)->(.*)\\((.*)\\)", count -> regionsToSize(state, count),
                        new Field[]{survivorBeforeGC, survivorAfterGC, survivorAllocated}),
                regExp("Old regions: (.*)->(.*)", count -> regionsToSize(state, count),
                        new Field[]{oldBeforeGC, oldAfterGC}),
                regExp("Humongous regions: (.*)->(.*)", count -> regionsToSize(state, count),
                        new Field[]{humongousBeforeGC, humongousAfterGC}),
                regExp("Metaspace: (.*)\\((.*)\\)->(.*)\\((.*)\\) NonClass: (.*)\\((.*)\\)->(.*)\\((.*)\\) Class: (.*)\\((.*)\\)->(.*)\\((.*)\\)",
                        metaspaceUseBeforeGC, metaspaceAllocatedBeforeGC, metaspaceUseAfterGC, metaspaceAllocatedAfterGC,
                        metaspaceNonClassUseBeforeGC, metaspaceNonClassAllocatedBeforeGC, metaspaceNonClassUseAfterGC, metaspaceNonClassAllocatedAfterGC,
                        metaspaceClassUseBeforeGC, metaspaceClassAllocatedBeforeGC, metaspaceClassUseAfterGC, metaspaceClassAllocatedAfterGC),
                of("Pause Full \\((.*)\\) (.*)->(.*)\\((.*)\\) (.*)", (r, m) -> {
                    // Unlike the young summary there is a single bracket, so "Pause Full
                    // (System.gc()) 50M->20M(100M) 30ms" gives reason=System.gc(), before=50M,
                    // after=20M, allocated=100M and duration=30ms.
                    this.set(r, m, reason, heapUseBeforeGC, heapUseAfterGC, heapAllocated, cycleDuration);
                    return Collections.singletonList(r);
                }),
                regExp("User=(.*) Sys=(.*) Real=(.*)", uTime, sTime, rTime))
            );
        }
    }

    /**
     * Parses concurrent marking cycles; it needs no state because none of its lines carry region
     * counts.
     */
    private static final class G1ConcurrentCycleParser
            extends GCCycleParser<G1ConcurrentCycleRecord, G1U_ParserState>
            implements G1ConcurrentCycleRecordFields {

        public G1ConcurrentCycleParser() {
            super("Concurrent Cycle", G1ConcurrentCycleRecord::new);

            // The remark and cleanup patterns each fill four fields: the heap before, after and in
            // brackets, then the pause duration.
            this.lineParsers.addAll(Arrays.asList(
                regExp("Concurrent Clear Claimed Marks (.*)", concurrentClearClaimedMarksDuration),
                regExp("Concurrent Scan Root Regions (.*)", concurrentScanRootRegionsDuration),
                regExp("Using (.*) workers of (.*) for marking", markingActiveWorkers, markingTotalWorkers),
                regExp("Concurrent Mark From Roots (.*)", concurrentMarkFromRootsDuration),
                regExp("Concurrent Preclean (.*)", concurrentPrecleanDuration),
                regExp("Concurrent Mark \\((.*), (.*)\\) (.*)", concurrentMarkStart, concurrentMarkEnd, concurrentMarkDuration),
                regExp("Cleaned string and symbol table, strings: (.*) processed, (.*) removed, symbols: (.*) processed, (.*) removed", stringsProcessed, stringsRemoved, symbolsProcessed, symbolsRemoved),
                regExp("Pause Remark (.*)->(.*)\\((.*)\\) (.*)", remarkPauseHeapBefore, remarkPauseHeapAfter, remarkPauseHeapAllocated, remarkPauseDuration),
                regExp("Concurrent Rebuild Remembered Sets (.*)", concurrentRebuildRememberedSetsDuration),
                regExp("Pause Cleanup (.*)->(.*)\\((.*)\\) (.*)", cleanupPauseHeapBefore, cleanupPauseHeapAfter, cleanupPauseHeapAllocated, cleanupPauseDuration),
                regExp("Concurrent Cleanup for Next Mark (.*)", concurrentCleanupForNextMarkDuration),
                of("Concurrent Cycle (.*)", (r, m) -> {
                    // Only the cycle's total duration is read from this line; all phase fields
                    // come from the earlier patterns.
                    this.set(r, m, cycleDuration);
                    return Collections.singletonList(r);
                }))
            );
        }
    }
}
