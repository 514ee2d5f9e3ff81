/*
 * Holds one row of heap-management statistics from a C4 log: the HMSPH header line names the
 * columns, and each HMSP data line fills the annotated fields by matching those header names. The
 * nested Parser hands this class to the single-header parser base, and the row's time comes from
 * its end(s) column.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;

import java.util.concurrent.TimeUnit;

@C4_LogDataRecord(
        header_marker = "HMSPH",
        data_marker   = "HMSP"
)
@C4_FieldsDescription(file="c4/HeapManagementPStatsRecord")
public class HeapManagementPStatsRecord extends C4_LogRecord {

    @C4_GCLogRecordField(header="maps", defaultUnits = LogUnits.COUNT)
    public int maps ;

    @C4_GCLogRecordField(header="mapped", defaultUnits = LogUnits.MEGABYTES)
    public int mapped ;

    @C4_GCLogRecordField(header="unmapped", defaultUnits = LogUnits.MEGABYTES)
    public int unmapped ;

    @C4_GCLogRecordField(header="end(s)", defaultUnits = LogUnits.SECONDS)
    public double end_s;


    @Override
    public RelativeTimestamp getEventRelativeTimestampEx() {
        // end_s is read as seconds, so a value of 12.5 yields a relative timestamp of 12.5
        // seconds.
        return RelativeTimestamp.of(end_s, TimeUnit.SECONDS);
    }

    public static final class Parser extends C4_SingleHeaderDataParser<HeapManagementPStatsRecord>{

        public Parser() {
            super(HeapManagementPStatsRecord.class);
        }

    }
}
