/*
 * Maps one heap-management virtual-memory statistics row from a C4 log onto fields. The HMSVH
 * header line names the columns, and HMSV data lines supply counts of maps, stomps, reuses, cache
 * hits, misses and flushes, plus megabyte sizes for the watermark and the cache. The nested Parser
 * rejects any header starting with gen and leaves those rows to the multi-space subclass, which
 * shares these markers. Every other header goes to the single-header parser base. The row's event
 * time comes from its end(s) column.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;

import java.util.concurrent.TimeUnit;

@C4_LogDataRecord(
        header_marker = "HMSVH",
        data_marker = "HMSV"
)
@C4_FieldsDescription(file="c4/HeapManagementVStatsRecord")
public class HeapManagementVStatsRecord extends C4_LogRecord {

    @C4_GCLogRecordField(header= "maps", defaultUnits = LogUnits.COUNT)
    public int maps;

    @C4_GCLogRecordField(header = "mapStomps", defaultUnits = LogUnits.COUNT)
    public int map_stomps;

    @C4_GCLogRecordField(header = "mapReuses", defaultUnits = LogUnits.COUNT)
    public int map_reuses;

    @C4_GCLogRecordField(header = "cacheHits", defaultUnits = LogUnits.COUNT)
    public int cache_hits;

    @C4_GCLogRecordField(header = "cacheMisses", defaultUnits = LogUnits.COUNT)
    public int cache_misses;

    @C4_GCLogRecordField(header = "cachePartFlushes", defaultUnits = LogUnits.COUNT)
    public int cache_part_flushes;

    @C4_GCLogRecordField(header = "cacheFullFlushes", defaultUnits = LogUnits.COUNT)
    public int cache_full_flushes;

    @C4_GCLogRecordField(header = "watermark", defaultUnits = LogUnits.MEGABYTES)
    public int watermark;

    @C4_GCLogRecordField(header = "cached", defaultUnits = LogUnits.MEGABYTES)
    public int cached;

    @C4_GCLogRecordField(header = "cachedMin", defaultUnits = LogUnits.MEGABYTES)
    public int cachedMin;

    @C4_GCLogRecordField(header = "cachedMax", defaultUnits = LogUnits.MEGABYTES)
    public int cachedMax;


    /**
     * This is the only field used for the event time, through getEventRelativeTimestampEx.
     */
    @C4_GCLogRecordField(header="end(s)", defaultUnits = LogUnits.SECONDS)
    public double end_s;

    @Override
    public RelativeTimestamp getEventRelativeTimestampEx() {
        // Seconds are taken as they stand, so an end(s) value of 3.25 becomes a relative timestamp
        // of 3.25 seconds.
        return RelativeTimestamp.of(end_s, TimeUnit.SECONDS);
    }

    public static final class Parser extends C4_SingleHeaderDataParser<HeapManagementVStatsRecord>{
        public Parser() {
            super(HeapManagementVStatsRecord.class);
        }

        @Override
        protected boolean parseHeaderImpl(String header) throws ParserException {
            // The gen test runs first, so a gen-prefixed header returns false without reaching the
            // base parser. That leaves the header for HeapManagementVStatsMultiSpaceRecord.Parser,
            // which requires the opposite.
            return !header.startsWith("gen") && super.parseHeaderImpl(header);
        }
    }
}
