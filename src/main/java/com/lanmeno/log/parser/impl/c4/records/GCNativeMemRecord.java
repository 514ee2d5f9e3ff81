/*
 * Describes one GC native memory line of a C4 log, with data marker GCNATIVEMEM and header marker
 * GCNATIVEMEMH. It holds kilobyte counts for four native memory areas plus an end time, and the
 * nested Parser binds it to the single-header base parser.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;

@C4_LogDataRecord(header_marker = "GCNATIVEMEMH", data_marker = "GCNATIVEMEM")
@C4_FieldsDescription(file = "c4/GCNativeMemRecord")
public class GCNativeMemRecord extends C4_LogRecord {

    /**
     * The four area sizes are whole kilobytes held in ints.
     */
    @C4_GCLogRecordField(header = "markStacks(kB)", defaultUnits = LogUnits.KILOBYTES)
    public int markStacks_kb;

    @C4_GCLogRecordField(header = "pageStats(kB)", defaultUnits = LogUnits.KILOBYTES)
    public int pageStats_kb;

    @C4_GCLogRecordField(header = "mapped(kB)", defaultUnits = LogUnits.KILOBYTES)
    public int mapped_kb;

    @C4_GCLogRecordField(header = "memoryManager(kB)", defaultUnits = LogUnits.KILOBYTES)
    public int memoryManager_kb;

    /**
     * The end time is read in seconds from the end(s) column; this class does not override the
     * event timestamp with it.
     */
    @C4_GCLogRecordField(header = "end(s)", defaultUnits = LogUnits.SECONDS)
    public double end_s;

    /**
     * Registers this class with the base parser and derives no fields.
     */
    static public final class Parser extends C4_SingleHeaderDataParser<GCNativeMemRecord> {
        public Parser() {
            super(GCNativeMemRecord.class);
        }
    }
}
