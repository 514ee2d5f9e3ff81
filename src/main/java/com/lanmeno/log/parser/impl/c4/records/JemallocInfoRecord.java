/*
 * Holds one data line of jemalloc statistics. Each annotated field is tied to its header column
 * and default units. The nested Parser only passes this class to the shared single header/data
 * parser.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;

/**
 * The jemalloc stats.* counters, from "JEMALLOCINFOH"/"JEMALLOCINFO" lines.
 */
@C4_LogDataRecord(header_marker = "JEMALLOCINFOH", data_marker = "JEMALLOCINFO")
public final class JemallocInfoRecord extends C4_LogRecord {

    /**
     * All five memory counters are in bytes.
     */
    @C4_GCLogRecordField(header = "allocated", defaultUnits = LogUnits.BYTES)
    public long allocated;

    @C4_GCLogRecordField(header = "active", defaultUnits = LogUnits.BYTES)
    public long active;

    @C4_GCLogRecordField(header = "metadata", defaultUnits = LogUnits.BYTES)
    public long metadata;

    @C4_GCLogRecordField(header = "resident", defaultUnits = LogUnits.BYTES)
    public long resident;

    @C4_GCLogRecordField(header = "mapped", defaultUnits = LogUnits.BYTES)
    public long mapped;

    /**
     * A double, so a seconds value keeps its fraction.
     */
    @C4_GCLogRecordField(header = "end(s)", defaultUnits = LogUnits.SECONDS)
    public double end_s;

    /**
     * No calculated fields here, so only the record class is given.
     */
    public static final class Parser extends C4_SingleHeaderDataParser<JemallocInfoRecord> {
        public Parser() {
            super(JemallocInfoRecord.class);
        }
    }
}
