/*
 * Holds one data line of C heap statistics, one field per header column, plus one derived value.
 * The nested Parser's computeCalculatedFields sets mallocLiveSet from two of the read fields. The
 * deps of that field name exactly those two columns.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;
import com.lanmeno.log.parser.spi.annotations.LogRecordCalculatedField;

/**
 * The glibc mallinfo counters of the C heap, from "MALLOCINFOH"/"MALLOCINFO" lines.
 */
@C4_LogDataRecord(header_marker = "MALLOCINFOH", data_marker = "MALLOCINFO")
public final class MallocInfoRecord extends C4_LogRecord {

    /**
     * Byte sizes and block counts alternate among the columns, so each field carries its own unit.
     */
    @C4_GCLogRecordField(header = "arena", defaultUnits = LogUnits.BYTES)
    public long arena;

    /**
     * Counts of blocks, not sizes.
     */
    @C4_GCLogRecordField(header = "ordblks", defaultUnits = LogUnits.COUNT)
    public long ordblks;

    @C4_GCLogRecordField(header = "smblks", defaultUnits = LogUnits.COUNT)
    public long smblks;

    @C4_GCLogRecordField(header = "hblks", defaultUnits = LogUnits.COUNT)
    public long hblks;

    @C4_GCLogRecordField(header = "hblkhd", defaultUnits = LogUnits.BYTES)
    public long hblkhd;

    @C4_GCLogRecordField(header = "usmblks", defaultUnits = LogUnits.BYTES)
    public long usmblks;

    @C4_GCLogRecordField(header = "fsmblks", defaultUnits = LogUnits.BYTES)
    public long fsmblks;

    @C4_GCLogRecordField(header = "uordblks", defaultUnits = LogUnits.BYTES)
    public long uordblks;

    @C4_GCLogRecordField(header = "fordblks", defaultUnits = LogUnits.BYTES)
    public long fordblks;

    @C4_GCLogRecordField(header = "keepcost", defaultUnits = LogUnits.BYTES)
    public long keepcost;

    @C4_GCLogRecordField(header = "end(s)", defaultUnits = LogUnits.SECONDS)
    public double end_s;

    /**
     * Used heap plus the huge allocations mapped off the heap.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.BYTES, deps = {"uordblks", "hblkhd"})
    public long mallocLiveSet;

    /**
     * Adds only the derived field to what the base parser does.
     */
    public static final class Parser extends C4_SingleHeaderDataParser<MallocInfoRecord> {
        public Parser() {
            super(MallocInfoRecord.class);
        }

        @Override
        protected void computeCalculatedFields(MallocInfoRecord record) throws ParserException {
            // Example: uordblks 3,000,000 and hblkhd 1,048,576 give 4,048,576 bytes. Both parts
            // are bytes, so the sum is too.
            record.mallocLiveSet = record.uordblks + record.hblkhd;
        }
    }
}
