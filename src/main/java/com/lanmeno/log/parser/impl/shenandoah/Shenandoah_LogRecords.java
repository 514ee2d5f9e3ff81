/*
 * Holds the record of one Shenandoah GC cycle, whose public fields the cycle parser fills line by
 * line through the reflective handles in Shenandoah_GCCycleRecordFields. Fields marked
 * @LogRecordField are parsed values; start_ns is marked as calculated. Fields for phases that a
 * cycle's log lines do not mention stay null.
 */
package com.lanmeno.log.parser.impl.shenandoah;

import com.lanmeno.log.parser.api.LogFieldTypes;
import com.lanmeno.log.parser.impl.support.UnifiedLogGCCycleParser;
import com.lanmeno.log.parser.spi.annotations.LogRecordCalculatedField;
import com.lanmeno.log.parser.spi.annotations.LogRecordField;

public final class Shenandoah_LogRecords {

	private Shenandoah_LogRecords() {
	}

	/**
	 * Field names must stay in step with the name strings in Shenandoah_GCCycleRecordFields; the
	 * cycle parser creates this record through the constructor reference
	 * Shenandoah_GCCycleRecord::new.
	 */
	public static final class Shenandoah_GCCycleRecord extends UnifiedLogGCCycleParser.GCCycleRecord {

		public Shenandoah_GCCycleRecord(int id) {
			super(id);
		}

		// start of cycle line contains GC reason
		@LogRecordField public Shenandoah_FieldTypes.GCReason reason;

		/**
		 * Phase durations are parsed from lines such as "Concurrent reset 0.172ms"; a phase
		 * missing from the cycle leaves its field null.
		 */
		@LogRecordField public LogFieldTypes.Duration concurrentResetDuration;
		@LogRecordField public LogFieldTypes.Duration pauseInitMarkDuration;
		@LogRecordField public LogFieldTypes.Duration concurrentMarkingDuration;
		@LogRecordField public LogFieldTypes.Duration concurrentPrecleaningDuration;
		@LogRecordField public LogFieldTypes.Duration pauseFinalMarkDuration;

		@LogRecordField public LogFieldTypes.Duration concurrentEvacuationDuration;
		@LogRecordField public LogFieldTypes.Duration pauseInitUpdateRefsDuration;
		@LogRecordField public LogFieldTypes.Duration concurrentUpdateRefsDuration;
		@LogRecordField public LogFieldTypes.Duration pauseFinalUpdateRefsDuration;
		/**
		 * When Concurrent cleanup appears twice in a cycle, the sizes keep the last line's values,
		 * but the parser adds the durations: 19.560ms then 2.000ms gives 21.560ms.
		 */
		@LogRecordField public LogFieldTypes.Size heapUseBeforeConcurrentCleanup;
		@LogRecordField public LogFieldTypes.Size heapUseAfterConcurrentCleanup;
		@LogRecordField public LogFieldTypes.Size heapAllocAfterConcurrentCleanup;
		@LogRecordField public LogFieldTypes.Duration concurrentCleanupDuration;
		/**
		 * Filled only when the cycle reaches a Concurrent uncommit line; for triggers starting
		 * with "Explicit", that line, not cleanup, completes the record.
		 */
		@LogRecordField public LogFieldTypes.Size heapUseBeforeConcurrentUncommit;
		@LogRecordField public LogFieldTypes.Size heapUseAfterConcurrentUncommit;
		@LogRecordField public LogFieldTypes.Size heapAllocAfterConcurrentUncommit;
		@LogRecordField public LogFieldTypes.Duration concurrentUncommitDuration;

		@LogRecordField public LogFieldTypes.Size heapFreeTotal;
		@LogRecordField public LogFieldTypes.Size heapFreeMaxRegular;
		@LogRecordField public LogFieldTypes.Size heapFreeMaxHumongous;
		/**
		 * Percentages are taken from the number before the percent sign, so "0% external" stores
		 * 0.
		 */
		@LogRecordField public Double heapFragExternal;
		@LogRecordField public Double heapFragInternal;
		@LogRecordField public LogFieldTypes.Size heapReserveFreeTotal;
		@LogRecordField public LogFieldTypes.Size heapReserveFreeMaxRegular;

		@LogRecordField public LogFieldTypes.Size metaspaceUseBeforeGC;
		@LogRecordField public LogFieldTypes.Size metaspaceAllocatedBeforeGC;
		@LogRecordField public LogFieldTypes.Size metaspaceUseAfterGC;
		@LogRecordField public LogFieldTypes.Size metaspaceAllocatedAfterGC;
		@LogRecordField public LogFieldTypes.Size metaspaceNonClassUseBeforeGC;
		@LogRecordField public LogFieldTypes.Size metaspaceNonClassAllocatedBeforeGC;
		@LogRecordField public LogFieldTypes.Size metaspaceNonClassUseAfterGC;
		@LogRecordField public LogFieldTypes.Size metaspaceNonClassAllocatedAfterGC;
		@LogRecordField public LogFieldTypes.Size metaspaceClassUseBeforeGC;
		@LogRecordField public LogFieldTypes.Size metaspaceClassAllocatedBeforeGC;
		@LogRecordField public LogFieldTypes.Size metaspaceClassUseAfterGC;
		@LogRecordField public LogFieldTypes.Size metaspaceClassAllocatedAfterGC;

		@LogRecordField public LogFieldTypes.Size collectableGarbageTotalSize;
		@LogRecordField public Double collectableGarbageTotalPercent;
		@LogRecordField public LogFieldTypes.Size collectableGarbageImmediateSize;
		@LogRecordField public Double collectableGarbageImmediatePercent;
		@LogRecordField public LogFieldTypes.Size cSetSize;
		@LogRecordField public Double cSetPercent;

		/**
		 * The Trigger line's relative timestamp in nanoseconds, 0 until that line is seen; the
		 * closing line's time minus this gives cycleDuration, so 5,000,000 and then 25,000,000
		 * give 20 ms.
		 */
		@LogRecordCalculatedField public long start_ns;
	}
}
