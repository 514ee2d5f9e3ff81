/*
 * Record types that the G1 cycle parsers fill, one per cycle kind: young pauses, full compactions
 * and concurrent cycles. Parsed values sit in public @LogRecordField fields written through field
 * references captured by regex groups. Values computed after parsing sit in
 * @LogRecordCalculatedField fields, whose deps name the fields they are worked out from. Each
 * record is built from an integer id through its constructor, which the parsers use as a factory,
 * and inherits the cycle fields of GCCycleRecord such as cycleDuration.
 */
package com.lanmeno.log.parser.impl.g1;

import com.lanmeno.log.parser.api.LogFieldTypes.Duration;
import com.lanmeno.log.parser.api.LogFieldTypes.Size;
import com.lanmeno.log.parser.impl.g1.G1_FieldTypes.G1PauseFullCompactionReason;
import com.lanmeno.log.parser.impl.g1.G1_FieldTypes.G1PauseYoungReason;
import com.lanmeno.log.parser.impl.support.UnifiedLogGCCycleParser;
import com.lanmeno.log.parser.spi.annotations.LogRecordCalculatedField;
import com.lanmeno.log.parser.spi.annotations.LogRecordField;

public final class G1U_LogRecords {

    /**
     * Holder only: the private constructor keeps it from being instantiated.
     */
    private G1U_LogRecords() {
    }

    public static final class G1PauseYoungRecord
            extends UnifiedLogGCCycleParser.GCCycleRecord {

        /**
         * Filled from "Using 8 workers of 8 for evacuation": the first number is active workers,
         * the second the total.
         */
        @LogRecordField
        public int evacuationTotalWorkers;
        @LogRecordField
        public int evacuationActiveWorkers;
        @LogRecordField
        public Duration preEvacuateCollectionSetDuration;
        @LogRecordField
        public Duration evacuateCollectionSetDuration;
        @LogRecordField
        public Duration postEvacuateCollectionSetDuration;
        @LogRecordField
        public Duration otherDuration;
        /**
         * Region counts already multiplied by the log's region size; each Allocated field holds
         * the bracketed figure of the line.
         */
        @LogRecordField
        public Size edenBeforeGC;
        @LogRecordField
        public Size edenAfterGC;
        @LogRecordField
        public Size edenAllocated;
        @LogRecordField
        public Size survivorBeforeGC;
        @LogRecordField
        public Size survivorAfterGC;
        @LogRecordField
        public Size survivorAllocated;
        @LogRecordField
        public Size oldBeforeGC;
        @LogRecordField
        public Size oldAfterGC;
        @LogRecordField
        public Size humongousBeforeGC;
        @LogRecordField
        public Size humongousAfterGC;
        /**
         * The twelve metaspace fields come from one line, in the order used and allocated, before
         * and after GC, for the whole metaspace, then NonClass, then Class. For example,
         * "18284K(18816K)->18276K(18816K)" gives use 18284K, allocated 18816K, use after 18276K
         * and allocated after 18816K.
         */
        @LogRecordField
        public Size metaspaceUseBeforeGC;
        @LogRecordField
        public Size metaspaceAllocatedBeforeGC;
        @LogRecordField
        public Size metaspaceUseAfterGC;
        @LogRecordField
        public Size metaspaceAllocatedAfterGC;
        @LogRecordField
        public Size metaspaceNonClassUseBeforeGC;
        @LogRecordField
        public Size metaspaceNonClassAllocatedBeforeGC;
        @LogRecordField
        public Size metaspaceNonClassUseAfterGC;
        @LogRecordField
        public Size metaspaceNonClassAllocatedAfterGC;
        @LogRecordField
        public Size metaspaceClassUseBeforeGC;
        @LogRecordField
        public Size metaspaceClassAllocatedBeforeGC;
        @LogRecordField
        public Size metaspaceClassUseAfterGC;
        @LogRecordField
        public Size metaspaceClassAllocatedAfterGC;
        /**
         * First bracket of the summary line, such as Normal; kept as plain text.
         */
        @LogRecordField
        public String type;
        /**
         * Second bracket of the summary line, such as G1 Evacuation Pause.
         */
        @LogRecordField
        public G1PauseYoungReason reason;
        /**
         * From "113M->111M(144M)": the heap in use before and after, and the bracketed heap size.
         */
        @LogRecordField
        public Size heapUseBeforeGC;
        @LogRecordField
        public Size heapUseAfterGC;
        @LogRecordField
        public Size heapAllocated;
        /**
         * CPU times from "User=0,05s Sys=0,00s Real=0,01s".
         */
        @LogRecordField
        public Duration uTime;
        @LogRecordField
        public Duration sTime;
        @LogRecordField
        public Duration rTime;
        /**
         * Mutator allocation rate between previous cycle end and this cycle
         * start.
         */
        @LogRecordCalculatedField(deps = {"cycleDuration", "heapUseBeforeGC", "heapUseAfterGC"})
        public double interCycleAllocationRate;

        /**
         * Written by the 1-second window; the 30-second window below fills
         * interCycleAllocationRate_30 the same way.
         */
        @LogRecordCalculatedField(deps = {"cycleDuration", "heapUseBeforeGC", "heapUseAfterGC"})
        public double interCycleAllocationRate_1;

        @LogRecordCalculatedField(deps = {"cycleDuration", "heapUseBeforeGC", "heapUseAfterGC"})
        public double interCycleAllocationRate_30;

        /**
         * The id is passed unchanged to the base record.
         */
        public G1PauseYoungRecord(final int id) {
            super(id);
        }
    }

    public static final class G1PauseFullCompactionRecord
            extends UnifiedLogGCCycleParser.GCCycleRecord {

        /**
         * Read from "Using N workers of M for full compaction"; N is active, M the total.
         */
        @LogRecordField
        public int fullCompactionActiveWorkers;
        @LogRecordField
        public int fullCompactionTotalWorkers;

        /**
         * Counts from the "Cleaned string and symbol table" line, in the order strings processed,
         * strings removed, symbols processed, symbols removed.
         */
        @LogRecordField
        public long stringsProcessed;
        @LogRecordField
        public long stringsRemoved;
        @LogRecordField
        public long symbolsProcessed;
        @LogRecordField
        public long symbolsRemoved;
        /**
         * Durations of compaction phases 1 to 4, each taken from the text after the phase name.
         */
        @LogRecordField
        public Duration markLiveObjectsDuration;
        @LogRecordField
        public Duration prepareForCompactionDuration;
        @LogRecordField
        public Duration adjustPointersDuration;
        @LogRecordField
        public Duration compactHeapDuration;
        /**
         * Like the young record, these are region counts converted with the log's region size.
         */
        @LogRecordField
        public Size edenBeforeGC;
        @LogRecordField
        public Size edenAfterGC;
        @LogRecordField
        public Size edenAllocated;
        @LogRecordField
        public Size survivorBeforeGC;
        @LogRecordField
        public Size survivorAfterGC;
        @LogRecordField
        public Size survivorAllocated;
        @LogRecordField
        public Size oldBeforeGC;
        @LogRecordField
        public Size oldAfterGC;
        @LogRecordField
        public Size humongousBeforeGC;
        @LogRecordField
        public Size humongousAfterGC;
        @LogRecordField
        public Size metaspaceUseBeforeGC;
        @LogRecordField
        public Size metaspaceAllocatedBeforeGC;
        @LogRecordField
        public Size metaspaceUseAfterGC;
        @LogRecordField
        public Size metaspaceAllocatedAfterGC;
        @LogRecordField
        public Size metaspaceNonClassUseBeforeGC;
        @LogRecordField
        public Size metaspaceNonClassAllocatedBeforeGC;
        @LogRecordField
        public Size metaspaceNonClassUseAfterGC;
        @LogRecordField
        public Size metaspaceNonClassAllocatedAfterGC;
        @LogRecordField
        public Size metaspaceClassUseBeforeGC;
        @LogRecordField
        public Size metaspaceClassAllocatedBeforeGC;
        @LogRecordField
        public Size metaspaceClassUseAfterGC;
        @LogRecordField
        public Size metaspaceClassAllocatedAfterGC;
        /**
         * Only bracket of the "Pause Full" summary line; unlike the young record there is no type
         * field.
         */
        @LogRecordField
        public G1PauseFullCompactionReason reason;
        @LogRecordField
        public Size heapUseBeforeGC;
        @LogRecordField
        public Size heapUseAfterGC;
        @LogRecordField
        public Size heapAllocated;
        @LogRecordField
        public Duration uTime;
        @LogRecordField
        public Duration sTime;
        @LogRecordField
        public Duration rTime;

        public G1PauseFullCompactionRecord(final int id) {
            super(id);

        }
    }

    /**
     * Holds a concurrent marking cycle's phase durations, its two short pauses and the marking
     * worker counts.
     */
    public static final class G1ConcurrentCycleRecord
            extends UnifiedLogGCCycleParser.GCCycleRecord {

        @LogRecordField
        public Duration concurrentClearClaimedMarksDuration;

        @LogRecordField
        public Duration concurrentScanRootRegionsDuration;

        @LogRecordField
        public int markingActiveWorkers;
        @LogRecordField
        public int markingTotalWorkers;

        @LogRecordField
        public Duration concurrentMarkFromRootsDuration;

        @LogRecordField
        public Duration concurrentPrecleanDuration;

        /**
         * Filled from "Concurrent Mark (a, b) d": a and b, the two bracketed values, are stored as
         * durations, with d as the phase length.
         */
        @LogRecordField
        public Duration concurrentMarkStart;
        @LogRecordField
        public Duration concurrentMarkEnd;
        @LogRecordField
        public Duration concurrentMarkDuration;

        @LogRecordField
        public long stringsProcessed;
        @LogRecordField
        public long stringsRemoved;
        @LogRecordField
        public long symbolsProcessed;
        @LogRecordField
        public long symbolsRemoved;

        /**
         * From "Pause Remark before->after(size) duration".
         */
        @LogRecordField
        public Size remarkPauseHeapBefore;
        @LogRecordField
        public Size remarkPauseHeapAfter;
        @LogRecordField
        public Size remarkPauseHeapAllocated;
        @LogRecordField
        public Duration remarkPauseDuration;

        @LogRecordField
        public Duration concurrentRebuildRememberedSetsDuration;

        /**
         * From "Pause Cleanup before->after(size) duration", laid out like the remark fields.
         */
        @LogRecordField
        public Size cleanupPauseHeapBefore;
        @LogRecordField
        public Size cleanupPauseHeapAfter;
        @LogRecordField
        public Size cleanupPauseHeapAllocated;
        @LogRecordField
        public Duration cleanupPauseDuration;

        @LogRecordField
        public Duration concurrentCleanupForNextMarkDuration;

        /**
         * The id is passed unchanged to the base record.
         */
        public G1ConcurrentCycleRecord(final int id) {
            super(id);
        }
    }
}
