/*
 * Record classes for ZGC log lines. Each class's annotations name its parser class and a regex,
 * and the capture groups line up with the fields marked LogLineField. Base classes such as
 * ZGC_DurationRecord and ZGC_RefCount hold the fields and annotations, and their empty subclasses
 * exist only so each line prefix maps to its own record type. Unit annotations give plain numeric
 * fields their units.
 */
package com.lanmeno.log.parser.impl.zgc;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogFieldTypes;
import com.lanmeno.log.parser.impl.spi.annotations.GCLogFieldsLineDataParserParams;
import com.lanmeno.log.parser.impl.spi.annotations.GCLogLineData;
import com.lanmeno.log.parser.impl.support.SingleLineRecordParser;
import com.lanmeno.log.parser.spi.annotations.LogLineField;

import java.lang.reflect.Field;

public final class ZGC_LogRecords {

    /**
     * Only a holder for nested record classes.
     */
    private ZGC_LogRecords() {
        // prevent instantiation
    }

    // ========================
    // Log Records
    // ========================

    @GCLogLineData(parserClass = ZGC_GC_Record.Parser.class)
    @GCLogFieldsLineDataParserParams(regex="Garbage Collection (.*) ([0-9]+.*)\\(([0-9]+)%\\)->([0-9]+.*)\\(([0-9]+)%\\)")
    public static final class ZGC_GC_Record extends LogRecord {
        /**
         * Example: "Garbage Collection (Warmup) 10M(5%)->4M(2%)" gives reason "(Warmup)", before
         * "10M", before_percent 5, after "4M", after_percent 2. The greedy first group stops at
         * the last space that is followed by a digit.
         */
        @LogLineField public String reason;
        @LogLineField public LogFieldTypes.Size before;
        @LogLineField public int before_percent;
        @LogLineField public LogFieldTypes.Size after;
        @LogLineField public int after_percent;

        // taken from the parser state's current GC cycle ID
        @LogLineField public int gc_cycle;

        public static class Parser extends SingleLineRecordParser<ZGC_GC_Record, ZGC_ParserState> {
            private final Field gc_cycle;

            /**
             * The reflective lookup runs once per parser instance and throws NoSuchFieldException
             * if the field is renamed.
             */
            public Parser(Class<ZGC_GC_Record> klass) throws NoSuchFieldException {
                super(klass);
                this.gc_cycle = ZGC_GC_Record.class.getField("gc_cycle");
            }

            @Override
            public void postProcessRecord(ZGC_GC_Record record, ZGC_ParserState state) {
                // Copies the cycle ID that parseLogLineImpl-style line handling stored in the
                // shared state for the current line.
                accessor.setFieldValue(record, gc_cycle, state.getGCCycleID());
            }
        }
    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(regex="Allocation Stall \\((.*)\\) (.*)")
    public static final class ZGC_AllocationStallRecord extends LogRecord {
        /**
         * Example: "Allocation Stall (main) 12.345ms" gives reason "main" and duration "12.345ms";
         * the first group runs to the last ") ".
         */
        @LogLineField public String reason;
        @LogLineField public LogFieldTypes.Duration duration;
    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(regex=".* (.*)")
    public static class ZGC_DurationRecord extends LogRecord {
        /**
         * The regex keeps the text after the last space. "Concurrent Relocate 5.192ms" gives
         * "5.192ms". The six subclasses below differ only by class.
         */
        @LogLineField public LogFieldTypes.Duration duration;
    }

    public static final class ZGC_CProcessNonStrongRefs extends ZGC_DurationRecord {

    }

    public static final class ZGC_CResetRelocationSet extends ZGC_DurationRecord {

    }

    public static final class ZGC_CDestroyDetachedPages extends ZGC_DurationRecord {

    }

    public static final class ZGC_CSelectRelocationSet extends ZGC_DurationRecord {

    }

    public static final class ZGC_CPrepareRelocationSet extends ZGC_DurationRecord {

    }

    public static final class ZGC_CRelocate extends ZGC_DurationRecord {

    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(regex=".*: ([0-9]+) encountered, ([0-9]+) discovered, ([0-9]+) enqueued")
    public static class ZGC_RefCount extends LogRecord {
        /**
         * Example: "Soft: 100 encountered, 5 discovered, 0 enqueued" gives 100, 5 and 0. The four
         * subclasses below share this regex.
         */
        @LogLineField public int encountered;
        @LogLineField public int discovered;
        @LogLineField public int enqueued;
    }

    public static final class ZGC_SoftRefCount extends ZGC_RefCount {

    }

    public static final class ZGC_WeakRefCount extends ZGC_RefCount {

    }

    public static final class ZGC_FinalRefCount extends ZGC_RefCount {

    }

    public static final class ZGC_PhantomRefCount extends ZGC_RefCount {

    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(regex="Pause (.*) ([0-9.]+)ms")
    public static final class ZGC_Pause extends LogRecord {
        /**
         * Example: "Pause Mark Start 0.123ms" gives reason "Mark Start" and duration 0.123, read
         * as milliseconds.
         */
        @LogLineField public String reason;
        @LogLineField(defaultUnits = LogUnits.MILLISECONDS) public double duration;
    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(regex="Safepoint \"(.*)\", Time since last: ([0-9]+) ns, Reaching safepoint: ([0-9]+) ns, At safepoint: ([0-9]+) ns, .*")
    public static final class ZGC_Safepoint extends LogRecord {
        /**
         * kind is the quoted name. The three counts are whole nanoseconds, and the trailing ", .*"
         * means text after "At safepoint" is required but ignored.
         */
        @LogLineField public String kind;
        @LogLineField(defaultUnits = LogUnits.NANOSECONDS) public long since_last_ns;
        @LogLineField(defaultUnits = LogUnits.NANOSECONDS) public long ttsp_ns;
        @LogLineField(defaultUnits = LogUnits.NANOSECONDS) public long duration_ns;
    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(regex=".*: ([0-9.]*)/([0-9.]*)/([0-9.]*)")
    public static final class ZGC_SystemLoadAverage extends LogRecord {
        /**
         * Example: "Load: 1.50/0.80/0.40" gives 1.5, 0.8 and 0.4 for the 1, 5 and 15 averages.
         */
        @LogLineField public double avg1;
        @LogLineField public double avg5;
        @LogLineField public double avg15;
    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(regex=".*: ([0-9]*) registered, ([0-9]*) unregistered")
    public static final class ZGC_NMethods extends LogRecord {
        /**
         * Example: "NMethods: 120 registered, 8 unregistered" gives 120 and 8.
         */
        @LogLineField public int registered;
        @LogLineField public int unregistered;
    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(regex=".*: ([0-9]*)M used, ([0-9]*)M capacity, ([0-9]*)M committed, ([0-9]*)M reserved")
    public static final class ZGC_Metaspace extends LogRecord {
        /**
         * The regex drops the "M" suffix, so the numbers are whole megabytes and carry that unit
         * through defaultUnits.
         */
        @LogLineField(defaultUnits = LogUnits.MEGABYTES) public int used_mb;
        @LogLineField(defaultUnits = LogUnits.MEGABYTES) public int capacity_mb;
        @LogLineField(defaultUnits = LogUnits.MEGABYTES) public int committed_mb;
        @LogLineField(defaultUnits = LogUnits.MEGABYTES) public int reserved_mb;
    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(regex=".*: 2ms/([0-9.]*)%, 5ms/([0-9.]*)%, 10ms/([0-9.]*)%, 20ms/([0-9.]*)%, 50ms/([0-9.]*)%, 100ms/([0-9.]*)%")
    public static final class ZGC_MinMutatorUtilization extends LogRecord {
        /**
         * Window sizes are fixed in the regex, so each field always takes the percentage of the
         * window in its name.
         */
        @LogLineField public double mmu2ms;
        @LogLineField public double mmu5ms;
        @LogLineField public double mmu10ms;
        @LogLineField public double mmu20ms;
        @LogLineField public double mmu50ms;
        @LogLineField public double mmu100ms;
    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(regex=".*: .*, ([0-9]*)M relocated")
    public static final class ZGC_Relocation extends LogRecord {
        /**
         * Only the count just before "M relocated" is kept; everything between the colon and the
         * last comma is skipped.
         */
        @LogLineField(defaultUnits = LogUnits.MEGABYTES) public int relocated_mb;
    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(regex=".*: ([0-9]*) stripe\\(s\\), ([0-9]*) proactive flush\\(es\\), ([0-9]*) terminate flush\\(es\\), ([0-9]*) completion\\(s\\), ([0-9]*) continuation\\(s\\)")
    public static final class ZGC_MarkDetails extends LogRecord {
        /**
         * The five counts are taken in line order: stripes, proactive flushes, terminate flushes,
         * completions, continuations.
         */
        @LogLineField public int stripes;
        @LogLineField public int proactive_flushes;
        @LogLineField public int terminate_flushes;
        @LogLineField public int completions;
        @LogLineField public int continuations;
    }
}
