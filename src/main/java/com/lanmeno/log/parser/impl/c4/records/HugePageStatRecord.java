/*
 * Holds one data line of huge page statistics. Each annotated field names the header column it
 * belongs to and the units its value is in. The header and data markers on the class tell the two
 * line kinds apart. The nested Parser only passes this class to the shared single header/data
 * parser, which does the column handling.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;

/**
 * Transparent and static huge page counters (/proc/vmstat and /proc/meminfo), from
 * "HUGEPAGESTATH"/"HUGEPAGESTAT" lines.
 */
@C4_LogDataRecord(header_marker = "HUGEPAGESTATH", data_marker = "HUGEPAGESTAT")
public final class HugePageStatRecord extends C4_LogRecord {

    /**
     * The thp_* counters are numbers of pages, not bytes.
     */
    @C4_GCLogRecordField(header = "thp_fault_alloc", defaultUnits = LogUnits.PAGES)
    public long thp_fault_alloc;

    @C4_GCLogRecordField(header = "thp_fault_fallback", defaultUnits = LogUnits.PAGES)
    public long thp_fault_fallback;

    @C4_GCLogRecordField(header = "thp_file_alloc", defaultUnits = LogUnits.PAGES)
    public long thp_file_alloc;

    /**
     * The three meminfo sizes are in kilobytes, as their headers say.
     */
    @C4_GCLogRecordField(header = "AnonHugePages(kB)", defaultUnits = LogUnits.KILOBYTES)
    public long anon_huge_pages;

    @C4_GCLogRecordField(header = "ShmemPmdMapped(kB)", defaultUnits = LogUnits.KILOBYTES)
    public long shmem_pmd_mapped;

    @C4_GCLogRecordField(header = "ShmemHugePages(kB)", defaultUnits = LogUnits.KILOBYTES)
    public long shmem_huge_pages;

    /**
     * The static huge page totals are given in megabytes, not in pages.
     */
    @C4_GCLogRecordField(header = "HugePagesTotal(MB)", defaultUnits = LogUnits.MEGABYTES)
    public long huge_pages_total_mb;

    @C4_GCLogRecordField(header = "HugePagesFree(MB)", defaultUnits = LogUnits.MEGABYTES)
    public long huge_pages_free_mb;

    /**
     * The compaction values are plain event counts without a size unit.
     */
    @C4_GCLogRecordField(header = "compact_stall", defaultUnits = LogUnits.COUNT)
    public long compact_stall;

    @C4_GCLogRecordField(header = "compact_success", defaultUnits = LogUnits.COUNT)
    public long compact_success;

    @C4_GCLogRecordField(header = "compact_fail", defaultUnits = LogUnits.COUNT)
    public long compact_fail;

    @C4_GCLogRecordField(header = "compact_pages_moved", defaultUnits = LogUnits.COUNT)
    public long compact_pages_moved;

    /**
     * A double, so a seconds value keeps its fraction.
     */
    @C4_GCLogRecordField(header = "end(s)", defaultUnits = LogUnits.SECONDS)
    public double end_s;

    /**
     * Supplies only the record class; it adds no per-field code.
     */
    public static final class Parser extends C4_SingleHeaderDataParser<HugePageStatRecord> {
        public Parser() {
            super(HugePageStatRecord.class);
        }
    }
}
