package com.lanmeno.log.parser.impl.shenandoah;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.parser.api.LogFieldTypes;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.support.SummarySupport;
import com.lanmeno.log.parser.impl.support.UnifiedLogGCCycleParser;
import com.lanmeno.log.parser.utils.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Parses Shenandoah unified GC logs. Lines from Trigger to cleanup or uncommit become one cycle
 * record.
 */
public final class Shenandoah_LogParser extends UnifiedLogGCCycleParser<Shenandoah_ParserState, Shenandoah_Summary> {

	public Shenandoah_LogParser(LogModel m) {
		this(m,new Shenandoah_ParserState(),new Shenandoah_GCCycleParser());
	}

	private Shenandoah_LogParser(LogModel m, Shenandoah_ParserState st, Shenandoah_GCCycleParser cp) {
		super(m,st,new GCCycleParser[] { cp },
			new Shenandoah_Summary(), Shenandoah_LogParser::initSummarySupport);
		cp.parserState = st;
	}

	private static SummarySupport initSummarySupport(Shenandoah_Summary s, Shenandoah_ParserState state) {
		// The predicate is true only for lines after line 50 of the log.
		SummarySupport ss = new SummarySupport(l -> state.getCurrentLineNumber() > 50);

		// Filled by repeated "Heuristics ergonomically sets" lines and handed to the summary on
		// the "Using Shenandoah" line.
		List<String> ergoFlags = new ArrayList<>();

		ss.addPrefixedExtractorC("Regions: "			, v -> s.regions = v);
		ss.addPrefixedExtractorC("Humongous object threshold: "	, v -> s.humongousObjThreshold = v);
		ss.addPrefixedExtractorC("Max TLAB size: "		, v -> s.maxTLABSize = v);
		// Comma-separated list, each entry trimmed: "a, b" gives ["a", "b"].
		ss.addPrefixedExtractorC("GC threads: "			, v -> s.gcThreads = Arrays.stream(v.split(","))
				                                                                   .map(String::trim)
				                                                                   .collect(Collectors.toList()));
		ss.addPrefixedExtractorC("Reference processing: "	, v -> s.referenceProcessingMode = v);
		ss.addPrefixedExtractorF("Heuristics ergonomically sets ",
			v -> {ergoFlags.add(v); return false;});
		// The list is assigned by reference, so flags added after this line still appear in the
		// summary.
		ss.addPrefixedExtractorC("Using Shenandoah"		, v -> s.ergoFlags = ergoFlags);
		ss.addPrefixedExtractorC("Shenandoah heuristics: "	, v -> s.heuristicsMode = v);
		ss.addPrefixedExtractorC("Initialize Shenandoah heap: "	, v -> s.initialHeap = Arrays.stream(v.split(","))
		                                                                                     .map(String::trim)
		                                                                                     .collect(Collectors.toList()));
		ss.addPrefixedExtractorC("Safepointing mechanism: "	, v -> s.safepointingMode = v);

		return ss;
	}

	/*
	Remember the id of the cycle in progress so that parseLineData() can
	number the next cycle or continue the current one
	 */
	@Override
	protected List<? extends LogRecord> getLogRecordsImpl(String data) throws ParserException {
		Integer stateCycleId = state.getGCCycleID();
		// Null when no cycle is in progress, in which case lastCycleId is kept.
		if ( stateCycleId != null ) {
			// used by parseLineData() to uniquely identify cycle
			state.lastCycleId = stateCycleId;
		}
		return super.getLogRecordsImpl(data);
	}

	// assign a cycle id to lines that begin or continue a cycle
	@Override
	protected List<? extends LogRecord> parseLineData(CharSequence data) throws ParserException {
		// Only lines outside a cycle get an id here. Lines inside a cycle keep the current one.
		if ( state.getGCCycleID() == null) {
			if ( TextUtils.startsWith(data,"Trigger: ") ) {
				// A Trigger line opens the next cycle, for example lastCycleId 4 gives id 5.
				state.setGCCycleID(state.lastCycleId + 1);
			}
			else if ( TextUtils.startsWith(data,"Concurrent uncommit ") || TextUtils.startsWith(data,"Metaspace: ")) {
				// if cycle started on prior line propagate id to end cycle
				state.setGCCycleID(state.lastCycleId);
			}
		}
		return super.parseLineData(data);
	}

	private static final class Shenandoah_GCCycleParser extends GCCycleParser<Shenandoah_LogRecords.Shenandoah_GCCycleRecord,Shenandoah_ParserState>
		implements Shenandoah_GCCycleRecordFields {

		/**
		 * Timestamp of the current line relative to the log start, in nanoseconds.
		 */
		private long lineTime_ns() {
			return parserState.getCurrentLineRelativeTimestamp().getInUnits(TimeUnit.NANOSECONDS);
		}

		/**
		 * State of the log parser that owns this cycle parser.
		 */
		private Shenandoah_ParserState parserState;

		/**
		 * True when the current cycle's trigger text starts with "Explicit". Cleanup then leaves
		 * the record open for the uncommit line.
		 */
		private boolean cycleEndWithUncommit;

		public Shenandoah_GCCycleParser() {
			// Lines starting with "Trigger:" begin a new record.
			super("Trigger:",Shenandoah_LogRecords.Shenandoah_GCCycleRecord::new);
			lineParsers.addAll(Arrays.asList(
				// Trigger: (.*)
				of("Trigger: (.*)",
					(r,m) -> {
						String reasonText = m.group(1);
						// The prefix must be non-empty. "X is below Y" becomes "Free is below Y",
						// so all such triggers share one label.
						int idx = reasonText.indexOf(" is below ");
						if ( idx > 0 ) {
							// replace the text before " is below " with "Free"
							reasonText = "Free" + reasonText.substring(idx);
						}
						else if ( reasonText.indexOf("above the time for allocation rate") > 0 ) {
							// shorten allocation rate triggers to a single label
							reasonText = "Allocation Rate";
						}
						accessor.setFieldValueFromString(r,reason,reasonText);
						accessor.setFieldValue(r,start_ns,lineTime_ns());
						// Tested on the raw trigger text, not the shortened reason.
						cycleEndWithUncommit = m.group(1).startsWith("Explicit");
						return null; // continue parsing
					}
				),
				// Concurrent reset 0.172ms, unavailable
				regExp("Concurrent reset ([.0-9]*ms).*",concurrentResetDuration),
				// Pause Init Mark (unload classes) (normal mark) (normal reference processing) (non-parallel reference processing) 5.359ms
				regExp("Pause Init Mark.* ([.0-9]*ms)",pauseInitMarkDuration),
				// Concurrent marking (unload classes) 73.974ms, 1974 MB/s
				regExp("Concurrent marking.* ([.0-9]*ms).*",concurrentMarkingDuration),
				// Concurrent precleaning (normal reference processing) 3.507ms, unavailable
				regExp("Concurrent precleaning ([.0-9]*ms).*",concurrentPrecleaningDuration),
				// Pause Final Mark (unload classes) (normal reference processing) 10.476ms
				regExp("Pause Final Mark.* ([.0-9]*ms)",pauseFinalMarkDuration),
				// Concurrent cleanup 926M->846M(926M), 19.560ms
				of("Concurrent cleanup (.*)->(.*)\\((.*)\\) (.*)",
					(r,m) -> {
						// Read before set() overwrites the field, so a repeated cleanup line adds
						// to the earlier duration instead of replacing it.
						LogFieldTypes.Duration prevDuration = r.concurrentCleanupDuration;
						set(r,m,heapUseBeforeConcurrentCleanup,heapUseAfterConcurrentCleanup,
							heapAllocAfterConcurrentCleanup,concurrentCleanupDuration);
						// accumulate the duration when cleanup appears more than once in a cycle
						if ( prevDuration != null ) {
							r.concurrentCleanupDuration = r.concurrentCleanupDuration.add(prevDuration);
						}
						// explicit cycles are completed by the uncommit line
						if ( cycleEndWithUncommit ) {
							return null;  // continue parsing
						}
						long end_ns = lineTime_ns();
						// Nanoseconds from the Trigger line to this line, for example 1,000,000 to
						// 21,000,000 gives 20,000,000.
						LogFieldTypes.Duration gcDuration = new LogFieldTypes.Duration(end_ns - r.start_ns);
						accessor.setFieldValue(r,cycleDuration,gcDuration);
						return Collections.singletonList(r); // record info is complete
					}
				),
				// Concurrent evacuation 179.013ms, 977 MB/s
				regExp("Concurrent evacuation (.*)",concurrentEvacuationDuration),
				// Pause Init Update Refs 1.071ms
				regExp("Pause Init Update Refs (.*)",pauseInitUpdateRefsDuration),
				// Concurrent update references 142.328ms, 983 MB/s
				regExp("Concurrent update references (.*)",concurrentUpdateRefsDuration),
				// Pause Final Update Refs 0.891ms
				regExp("Pause Final Update Refs (.*)",pauseFinalUpdateRefsDuration),
				// Concurrent uncommit 27M->291M(611M), 6.030ms
				of("Concurrent uncommit (.*)->(.*)\\((.*)\\) (.*)",
					(r,m) -> {
						set(r,m,heapUseBeforeConcurrentUncommit,heapUseAfterConcurrentUncommit,
							heapAllocAfterConcurrentUncommit,concurrentUncommitDuration);
						// Same cycle length rule as cleanup, measured to the uncommit line
						// instead.
						long end_ns = lineTime_ns();
						LogFieldTypes.Duration gcDuration = new LogFieldTypes.Duration(end_ns - r.start_ns);
						accessor.setFieldValue(r,cycleDuration,gcDuration);
						return Collections.singletonList(r); // record info is complete
					}
				),
				// Metaspace: 95207K->95214K(1125376K) NonClass: 84784K->84784K(1046528K) Class: 10422K->10429K(78848K)
				regExp(
					"Metaspace: (.*)\\((.*)\\)->(.*)\\((.*)\\) NonClass: (.*)\\((.*)\\)->(.*)\\((.*)\\) Class: (.*)\\((.*)\\)->(.*)\\((.*)\\)",
					metaspaceUseBeforeGC,metaspaceAllocatedBeforeGC,metaspaceUseAfterGC,metaspaceAllocatedAfterGC,
					metaspaceNonClassUseBeforeGC,metaspaceNonClassAllocatedBeforeGC,metaspaceNonClassUseAfterGC,metaspaceNonClassAllocatedAfterGC,
					metaspaceClassUseBeforeGC,metaspaceClassAllocatedBeforeGC,metaspaceClassUseAfterGC,metaspaceClassAllocatedAfterGC
				),
				// Free: 416M, Max: 410M regular, 0M humongous, Frag: 0% external, 0% internal; Reserve: 205M, Max: 205M
				regExp(
					"Free: (.*), Max: (.*) regular, (.*) humongous, Frag: (.*)% external, (.*)% internal; Reserve: (.*), Max: (.*)",
					heapFreeTotal,heapFreeMaxRegular,heapFreeMaxHumongous,heapFragExternal,heapFragInternal,
					heapReserveFreeTotal,heapReserveFreeMaxRegular
				),
				// Collectable Garbage: 97M (15%), Immediate: 97M (15%), CSet: 526M (85%)
				regExp(
					"Collectable Garbage: (.*) \\((.*)%\\), Immediate: (.*) \\((.*)%\\), CSet: (.*) \\((.*)%\\)",
					collectableGarbageTotalSize,collectableGarbageTotalPercent,collectableGarbageImmediateSize,
					collectableGarbageImmediatePercent,cSetSize,cSetPercent
				)
			));
		}
	}
}
