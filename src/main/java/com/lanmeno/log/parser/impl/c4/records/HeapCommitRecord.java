/*
 * Describes one heap commit line of a C4 log, with data marker HEAPCOMMIT and header marker
 * HEAPCOMMITH. It holds the heap size, the megabytes committed and uncommitted with the time each
 * took, and the number, average and maximum of delays. An end time completes it. The nested Parser
 * binds it to the single-header base parser and adds no calculated fields.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;

@C4_LogDataRecord(header_marker = "HEAPCOMMITH", data_marker = "HEAPCOMMIT")
@C4_FieldsDescription(file = "c4/HeapCommitRecord")
public final class HeapCommitRecord extends C4_LogRecord {

    /**
     * Sizes are whole megabytes in ints, while the times are doubles that keep fractional
     * milliseconds.
     */
    @C4_GCLogRecordField(header = "heap(mb)", defaultUnits = LogUnits.MEGABYTES)
    public int heap_mb;

    @C4_GCLogRecordField(header = "commit(mb)", defaultUnits = LogUnits.MEGABYTES)
    public int commit_mb;

    @C4_GCLogRecordField(header = "commitTime(ms)", defaultUnits = LogUnits.MILLISECONDS)
    public double commit_ms;

    @C4_GCLogRecordField(header = "uncommit(mb)", defaultUnits = LogUnits.MEGABYTES)
    public int uncommit_mb;

    @C4_GCLogRecordField(header = "uncommitTime(ms)", defaultUnits = LogUnits.MILLISECONDS)
    public double uncommit_ms;

    @C4_GCLogRecordField(header = "numDelays", defaultUnits = LogUnits.COUNT)
    public double num_delays;

    @C4_GCLogRecordField(header = "avgDelay(ms)", defaultUnits = LogUnits.MILLISECONDS)
    public double avg_delay_ms;

    @C4_GCLogRecordField(header = "maxDelay(ms)", defaultUnits = LogUnits.MILLISECONDS)
    public double max_delay_ms;

    /**
     * The end time is read in seconds from the end(s) column.
     */
    @C4_GCLogRecordField(header = "end(s)", defaultUnits = LogUnits.SECONDS)
    public double end_s;

    /**
     * Registers HeapCommitRecord as the type this parser fills.
     */
    static public final class Parser extends C4_SingleHeaderDataParser<HeapCommitRecord> {
        public Parser() {
            super(HeapCommitRecord.class);
        }
    }
}
