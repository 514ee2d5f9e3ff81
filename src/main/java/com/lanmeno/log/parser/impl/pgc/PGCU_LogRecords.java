/*
 * Declares the record types built from PGCU log lines. Each class pairs a regex or separator rule
 * in its annotations with @LogLineField fields, and the parser class named in @GCLogLineData fills
 * them. Only PGCU_GCStats has its own parser. After a line is matched, that parser derives three
 * more fields from the previous PGCU_GCStats record held in PGCU_ParserState. The region and phase
 * subclasses add no fields; they give each prefix in PGCU_LogParser a distinct record type.
 */
package com.lanmeno.log.parser.impl.pgc;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogFieldTypes;
import com.lanmeno.log.parser.impl.spi.annotations.GCLogFieldsLineDataParserParams;
import com.lanmeno.log.parser.impl.spi.annotations.GCLogLineData;
import com.lanmeno.log.parser.impl.support.SingleLineRecordParser;
import com.lanmeno.log.parser.spi.annotations.LogLineField;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class PGCU_LogRecords {
    private PGCU_LogRecords() {}

    //Pause Full (Ergonomics) 631891K->32857K(1048064K), 0.0960775 secs]
    //Pause Full (Last ditch collection) 522238K->110043K(696768K), 0.1501465 secs]
    @GCLogLineData(parserClass = PGCU_GCStats.Parser.class)
    @GCLogFieldsLineDataParserParams(regex = "Pause ([^ ]*) \\(([^()]*)\\) ([^ ]*)->([^ ]*)\\(([^ ]*)\\) ([^ ]*)")
    public static final class PGCU_GCStats extends LogRecord {
        /**
         * The regex has six groups for the six fields from generation to cycleDuration. gcCycleID
         * and the two inter-cycle fields have no group and are set in Parser.postProcessRecord.
         */
        @LogLineField
        public PGCU_FieldTypes.Generation generation;
        @LogLineField
        public PGCU_FieldTypes.GCReason reason;
        @LogLineField
        public LogFieldTypes.Size useBeforeGC;
        @LogLineField
        public LogFieldTypes.Size useAfterGC;
        @LogLineField
        public LogFieldTypes.Size allocated;
        @LogLineField
        public LogFieldTypes.Duration cycleDuration;
        @LogLineField
        public int gcCycleID;
        @LogLineField
        public double interCycleAllocationRateMbps;
        @LogLineField
        public LogFieldTypes.Duration interCycleDuration;

        public static class Parser extends SingleLineRecordParser<PGCU_GCStats, PGCU_ParserState> {

            private final Map<PGCU_FieldTypes.Generation, AtomicInteger> genCounters = new HashMap<>();
            /**
             * These fields are looked up by name when Parser is constructed, so renaming any of
             * these three public fields makes the constructor throw NoSuchFieldException.
             */
            private final Field interCycleAllocationRate = PGCU_GCStats.class.getField("interCycleAllocationRateMbps");
            private final Field interCycleTime           = PGCU_GCStats.class.getField("interCycleDuration");
            private final Field gc_cycle                 = PGCU_GCStats.class.getField("gcCycleID");

            public Parser(Class<PGCU_GCStats> klass) throws NoSuchFieldException {
                super(klass);
            }

            @Override
            public void postProcessRecord(PGCU_GCStats record, PGCU_ParserState state) {
                // With no earlier PGCU_GCStats record, the inter-cycle fields are not written and
                // only the cycle counter is assigned.
                PGCU_GCStats prev = state.getLastRecordOfType(PGCU_GCStats.class);
                if (prev != null) {
                    long currentEnd_ns = state.getCurrentLineRelativeTimestamp().getInUnits(TimeUnit.NANOSECONDS);
                    long currentDuration_ns = record.cycleDuration.getNanos();
                    // The current line's timestamp is taken as the end of this cycle, so its start
                    // is found by subtracting cycleDuration. The previous record's event timestamp
                    // is likewise taken as that cycle's end.
                    long currentStart_ns = currentEnd_ns - currentDuration_ns;
                    long previousEnd_ns = prev.getEventRelativeTimestamp().getInUnits(TimeUnit.NANOSECONDS);
                    // The gap is clamped at zero, so overlapping or out-of-order cycles give 0
                    // rather than a negative duration. Example: a previous end of 10.0 s, a
                    // current line at 12.5 s and a duration of 0.5 s give a start of 12.0 s and a
                    // gap of 2.0 s.
                    long time_between_ns = Math.max(0L, currentStart_ns - previousEnd_ns);
                    double interCycleTimeSec = LogUnits.NANOSECONDS.convertTo(time_between_ns, LogUnits.SECONDS);
                    accessor.setFieldValue(record, interCycleTime, new LogFieldTypes.Duration(time_between_ns, LogUnits.NANOSECONDS));

                    long bytesAfterPreviousGC = prev.useAfterGC.getBytes();
                    long bytesBeforeCurrentGC = record.useBeforeGC.getBytes();
                    // Heap growth between collections is this cycle's useBeforeGC minus the
                    // previous cycle's useAfterGC, converted to megabytes and floored at 0.
                    double interCycleAllocatedMb = Math.max(0.0, LogUnits.BYTES.convertTo(bytesBeforeCurrentGC - bytesAfterPreviousGC, LogUnits.MEGABYTES));

                    // The rate is stored only when both growth and gap are positive, which avoids
                    // dividing by zero; otherwise this method leaves the field alone. Example: 200
                    // MB over a 2.0 s gap gives 100.
                    if (interCycleAllocatedMb > 0.0 && interCycleTimeSec > 0.0) {
                        accessor.setFieldValue(record, interCycleAllocationRate, (interCycleAllocatedMb / interCycleTimeSec) );
                    }
                }

                // Cycles are numbered from 0 for each generation key in genCounters.
                // getAndIncrement returns the count before bumping it, so the first record of a
                // generation gets 0 and the next gets 1.
                AtomicInteger gen_counter = genCounters.computeIfAbsent(record.generation, g -> new AtomicInteger(0));
                accessor.setFieldValue(record, gc_cycle, gen_counter.getAndIncrement());
            }
        }
    }

    //     [PSYoungGen: 817472K->131071K(935424K)]
    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(regex=".*: (.*)->(.*)\\((.*)\\)$")
    public static class PGCU_RegionsStats3 extends LogRecord {
        /**
         * The three groups take the text after the last ": " in the form "A->B(C)". For
         * "PSYoungGen: 817472K->131071K(935424K)" that gives 817472K, 131071K and 935424K.
         */
        @LogLineField
        public LogFieldTypes.Size beforeGC;
        @LogLineField
        public LogFieldTypes.Size afterGC;
        @LogLineField
        public LogFieldTypes.Size allocated;
    }

    public static class PGCU_PSYoungGenStats      extends PGCU_RegionsStats3 {}
    public static class PGCU_ParOldGenStats       extends PGCU_RegionsStats3 {}
    public static class PGCU_MetaspaceStats       extends PGCU_RegionsStats3 {}

    //Marking Phase 0.130357 secs
    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(regex=".* ([^ ]+)$")
    public static class PGCU_PhaseDuration extends LogRecord {
        /**
         * The regex keeps only the final token of the line that contains no spaces.
         */
        @LogLineField
        public LogFieldTypes.Duration duration;
    }
    public static class PGCU_MarkingPhaseDuration      extends PGCU_PhaseDuration {}
    public static class PGCU_SummaryPhaseDuration      extends PGCU_PhaseDuration {}
    public static class PGCU_AdjustRootsPhaseDuration  extends PGCU_PhaseDuration {}
    public static class PGCU_CompactionPhaseDuration   extends PGCU_PhaseDuration {}
    public static class PGCU_PostCompactPhaseDuration  extends PGCU_PhaseDuration {}

    // [Eden: 241.0M(4004.0M)->0.0B(4064.0M) Survivors: 5120.0K->5120.0K Heap: 948.5M(1024.0M)->715.0M(1024.0M)]
    // [ParOldGen: 1557501K->16256K(1945600K)] 1631065K->410957K(2821696K), [Metaspace: 339B->339B(1056768B)]
    //[Times: user=0.17 sys=0.01, real=0.03 secs]
    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(separators="= ")
    public static final class PGCU_CPUTimes extends LogRecord {
        /**
         * These fields are matched by prefix, with "=" and space as separators, instead of by a
         * regex. "User" is also the prefix that routes a line to this record in PGCU_LogParser.
         */
        @LogLineField(prefix="User")
        public LogFieldTypes.Duration user;
        @LogLineField(prefix="Sys")
        public LogFieldTypes.Duration sys;
        @LogLineField(prefix="Real")
        public LogFieldTypes.Duration real;
    }
}
