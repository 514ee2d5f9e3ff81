/*
 * Declares the four record types of the PGC format: a minor and a full collection, each in two
 * forms. The plain form carries heap sizes and duration; the details form also carries per-region
 * sizes and CPU times. Each regex has as many capture groups as the class has @LogLineField
 * fields, in the same order. Each nested Parser only forwards the record class to
 * SingleLineRecordParser.
 */
package com.lanmeno.log.parser.impl.pgc;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogFieldTypes.Duration;
import com.lanmeno.log.parser.api.LogFieldTypes.Size;
import com.lanmeno.log.parser.impl.pgc.PGC_FieldTypes.GCReason;
import com.lanmeno.log.parser.impl.spi.annotations.GCLogFieldsLineDataParserParams;
import com.lanmeno.log.parser.impl.spi.annotations.GCLogLineData;
import com.lanmeno.log.parser.impl.support.SingleLineRecordParser;
import com.lanmeno.log.parser.spi.annotations.LogLineField;

public final class PGC_LogRecords {
    private PGC_LogRecords() {}

    /**
     * Two spaces are required between the reason's closing bracket and the heap figures. The five
     * groups are reason, used before, used after, total size and all text after ", ".
     */
    @GCLogLineData(parserClass = PGC_MinorGCCycle.Parser.class)
    @GCLogFieldsLineDataParserParams(regex = "GC \\((.*)\\)  (.*)->(.*)\\((.*)\\), (.*)")
    public static final class PGC_MinorGCCycle extends LogRecord {
        @LogLineField
        public GCReason reason;
        @LogLineField
        public Size heapUseBeforeGC;
        @LogLineField
        public Size heapUseAfterGC;
        @LogLineField
        public Size heapSize;
        /**
         * Seconds are declared as the default units for the text captured by the last group.
         */
        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public Duration cycleDuration;

        public static class Parser extends SingleLineRecordParser<PGC_MinorGCCycle, PGC_ParserState> {
            public Parser(Class<PGC_MinorGCCycle> klass) {
                super(klass);
            }
        }
    }

    /**
     * Has the same shape as PGC_MinorGCCycle with "Full" in front. Its line starts with "Full GC",
     * so it is reached through the "Full GC" prefix of PGC_LogParser, not through "GC".
     */
    @GCLogLineData(parserClass = PGC_FullGCCycle.Parser.class)
    @GCLogFieldsLineDataParserParams(regex = "Full GC \\((.*)\\)  (.*)->(.*)\\((.*)\\), (.*)")
    public static final class PGC_FullGCCycle extends LogRecord {
        @LogLineField
        public GCReason reason;
        @LogLineField
        public Size heapUseBeforeGC;
        @LogLineField
        public Size heapUseAfterGC;
        @LogLineField
        public Size heapSize;
        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public Duration cycleDuration;

        public static class Parser extends SingleLineRecordParser<PGC_FullGCCycle, PGC_ParserState> {
            public Parser(Class<PGC_FullGCCycle> klass) {
                super(klass);
            }
        }
    }

    /**
     * Eleven groups in order: reason, three PSYoungGen figures, three heap figures, the cycle
     * duration before "] ", and then user, sys and real from the Times block.
     */
    @GCLogLineData(parserClass = PGC_MinorGCCycleDetails.Parser.class)
    @GCLogFieldsLineDataParserParams(regex = "GC \\((.*)\\) \\[PSYoungGen: (.*)->(.*)\\((.*)\\)\\] (.*)->(.*)\\((.*)\\), (.*)\\] " +
                                            "\\[Times: user=(.*) sys=(.*), real=(.*) secs")
    public static final class PGC_MinorGCCycleDetails extends LogRecord {
        @LogLineField
        public GCReason reason;
        @LogLineField
        public Size youngGenUseBeforeGC;
        @LogLineField
        public Size youngGenUseAfterGC;
        @LogLineField
        public Size youngGenSize;
        @LogLineField
        public Size heapUseBeforeGC;
        @LogLineField
        public Size heapUseAfterGC;
        @LogLineField
        public Size heapSize;
        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public Duration cycleDuration;
        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public Duration user;
        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public Duration sys;
        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public Duration real;

        public static class Parser extends SingleLineRecordParser<PGC_MinorGCCycleDetails, PGC_ParserState> {
            public Parser(Class<PGC_MinorGCCycleDetails> klass) {
                super(klass);
            }
        }
    }

    /**
     * Seventeen groups in order: reason, three figures each for PSYoungGen, ParOldGen, the heap
     * and Metaspace, then the cycle duration and the user, sys and real times.
     */
    @GCLogLineData(parserClass = PGC_FullGCCycleDetails.Parser.class)
    @GCLogFieldsLineDataParserParams(regex = "Full GC \\((.*)\\) \\[PSYoungGen: (.*)->(.*)\\((.*)\\)\\] \\[ParOldGen: (.*)->(.*)\\((.*)\\)\\] (.*)->(.*)\\((.*)\\), " +
                                            "\\[Metaspace: (.*)->(.*)\\((.*)\\)], (.*) secs\\] \\[Times: user=(.*) sys=(.*), real=(.*) secs")
    public static final class PGC_FullGCCycleDetails extends LogRecord {
        @LogLineField
        public GCReason reason;
        @LogLineField
        public Size youngGenUseBeforeGC;
        @LogLineField
        public Size youngGenUseAfterGC;
        @LogLineField
        public Size youngGenSize;
        @LogLineField
        public Size parOldGenUseBeforeGC;
        @LogLineField
        public Size parOldGenUseAfterGC;
        @LogLineField
        public Size parOldGenSize;
        @LogLineField
        public Size heapUseBeforeGC;
        @LogLineField
        public Size heapUseAfterGC;
        @LogLineField
        public Size heapSize;
        @LogLineField
        public Size metaspaceUseBeforeGC;
        @LogLineField
        public Size metaspaceUseAfterGC;
        @LogLineField
        public Size metaspaceSize;
        /**
         * Unlike in the plain records, the regex ends this group before " secs", so only the
         * number is captured; seconds are its declared default units.
         */
        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public Duration cycleDuration;
        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public Duration user;
        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public Duration sys;
        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public Duration real;

        public static class Parser extends SingleLineRecordParser<PGC_FullGCCycleDetails, PGC_ParserState> {
            public Parser(Class<PGC_FullGCCycleDetails> klass) {
                super(klass);
            }
        }
    }
}
