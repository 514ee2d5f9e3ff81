/*
 * Describes one code cache flushing line of a C4 log, with data marker CCF and header marker CCFH,
 * as public fields. Each field is tagged with its header column and default units. Most columns
 * come in pairs: a count of code blobs and the matching size in bytes. The nested Parser only
 * binds this class to the single-header base parser and derives no fields.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;

@C4_LogDataRecord(header_marker = "CCFH", data_marker = "CCF")
@C4_FieldsDescription(file = "c4/CodeCacheFlushingRecord")
public final class CodeCacheFlushingRecord extends C4_LogRecord {
    /**
     * Field names do not follow the header text: queuedForFlush lands in made_not_entrant. The
     * column is named only by the header attribute, so a lookup by field name will not find the
     * header text.
     */
    @C4_GCLogRecordField(header = "queuedForFlush", defaultUnits = LogUnits.CODEBLOBS)
    public int made_not_entrant;

    @C4_GCLogRecordField(header = "queuedForFlushSize", defaultUnits = LogUnits.BYTES)
    public long made_not_entrant_size_in_bytes;

    @C4_GCLogRecordField(header = "flushed", defaultUnits = LogUnits.CODEBLOBS)
    public int flushed;

    @C4_GCLogRecordField(header = "flushedSize", defaultUnits = LogUnits.BYTES)
    public long flushed_size_in_bytes;

    /**
     * The freed total pair sits beside the queued and flushed pairs; nothing here checks that the
     * counts add up.
     */
    @C4_GCLogRecordField(header = "freedTotal", defaultUnits = LogUnits.CODEBLOBS)
    public int freed_total;

    @C4_GCLogRecordField(header = "freedTotalSize", defaultUnits = LogUnits.BYTES)
    public long freed_total_size_in_bytes;

    /**
     * Unlike the other byte columns, this one is an int, so it holds at most 2,147,483,647 bytes.
     */
    @C4_GCLogRecordField(header = "bytesAllTypes", defaultUnits = LogUnits.BYTES)
    public int used_all_types;

    @C4_GCLogRecordField(header = "c2i2cAdapters", defaultUnits = LogUnits.CODEBLOBS)
    public int c2i_adapters;

    @C4_GCLogRecordField(header = "c2i2cAdaptersBytes", defaultUnits = LogUnits.BYTES)
    public long c2i_adapters_size_in_bytes;

    @C4_GCLogRecordField(header = "methodStubs", defaultUnits = LogUnits.CODEBLOBS)
    public int methodstubs;

    @C4_GCLogRecordField(header = "methodStubsBytes", defaultUnits = LogUnits.BYTES)
    public long methodstubs_size_in_bytes;

    @C4_GCLogRecordField(header = "nativeWrappers", defaultUnits = LogUnits.CODEBLOBS)
    public int native_wrappers;

    @C4_GCLogRecordField(header = "nativeWrappersBytes", defaultUnits = LogUnits.BYTES)
    public long native_wrappers_size_in_bytes;

    /**
     * The tier1 columns fill the c1 fields, and the tier2 columns fill the c2 fields.
     */
    @C4_GCLogRecordField(header = "tier1Compiles", defaultUnits = LogUnits.CODEBLOBS)
    public int c1_compiles;

    @C4_GCLogRecordField(header = "tier1CompilesBytes", defaultUnits = LogUnits.BYTES)
    public long c1_compiles_size_in_bytes;

    @C4_GCLogRecordField(header = "tier2Compiles", defaultUnits = LogUnits.CODEBLOBS)
    public int c2_compiles;

    @C4_GCLogRecordField(header = "tier2CompilesBytes", defaultUnits = LogUnits.BYTES)
    public long c2_compiles_size_in_bytes;

    @C4_GCLogRecordField(header = "objMonitors", defaultUnits = LogUnits.CODEBLOBS)
    public int monitors;

    @C4_GCLogRecordField(header = "objMonitorsBytes", defaultUnits = LogUnits.BYTES)
    public long monitors_size_in_bytes;

    @C4_GCLogRecordField(header = "vtables", defaultUnits = LogUnits.CODEBLOBS)
    public int vtablestubs;

    @C4_GCLogRecordField(header = "vtablesBytes", defaultUnits = LogUnits.BYTES)
    public long vtablestubs_size_in_bytes;

    @C4_GCLogRecordField(header = "mhAdapters", defaultUnits = LogUnits.CODEBLOBS)
    public int mh_adapters;

    @C4_GCLogRecordField(header = "mhAdaptersBytes", defaultUnits = LogUnits.BYTES)
    public long mh_adapters_size_in_bytes;

    /**
     * Binds this record class to the single-header base parser. It has no computeCalculatedFields
     * override, so no fields are derived.
     */
    static public final class Parser extends C4_SingleHeaderDataParser<CodeCacheFlushingRecord> {
        public Parser() {
            super(CodeCacheFlushingRecord.class);
        }
    }
}
