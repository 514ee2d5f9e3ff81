/*
 * Maps the columns of NMT data lines, described by an NMTH header line, onto one public field per
 * column, each tagged with its header text and default unit (bytes or counts, plus seconds for the
 * end time). The nested Parser sends the header through parseHeaderImpl, which drops an mt prefix
 * from column names before the shared single-header parser sees them, so headers written with or
 * without that prefix bind to the same fields. After each data record is filled,
 * computeCalculatedFields derives one extra value from three committed-memory columns.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;
import com.lanmeno.log.parser.spi.annotations.LogRecordCalculatedField;

/** Native Memory Tracking Record
  *
  * NOTE: if the header starts with "mt", the "mt" prefix is stripped from the column names
  *       (to match C4_SingleHeaderDataParser)
  */
@C4_LogDataRecord(header_marker="NMTH",data_marker="NMT")
@C4_FieldsDescription(file="c4/NMTRecord")
public final class NMTRecord extends C4_LogRecord
{
    /**
     * Columns are matched by the header attribute rather than the field name, so the header text
     * here must equal the column name left after any mt prefix is removed; for example a raw
     * column mttotalCommittedBytes binds here.
     */
    @C4_GCLogRecordField(header="totalCommittedBytes",
            defaultUnits=LogUnits.BYTES)
    public long totalCommittedBytes;

    /**
     * Malloc columns come in pairs: a Bytes field in bytes and a Cnt field counted in units of
     * COUNT, such as totalMallocBytes with totalMallocCnt.
     */
    @C4_GCLogRecordField(header="totalMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long totalMallocBytes;

    @C4_GCLogRecordField(header="totalMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long totalMallocCnt;

    /**
     * Mmap columns come in pairs as well: Reserved and Committed are separate byte columns, and
     * only the committed ones take part in the calculated field.
     */
    @C4_GCLogRecordField(header="totalMmapReserved",
            defaultUnits=LogUnits.BYTES)
    public long totalMmapReserved;

    /**
     * Minuend of nonJavaHeapMmapMinusCodeMmapCommitted; changing its header breaks the calculated
     * value as well as this column.
     */
    @C4_GCLogRecordField(header="totalMmapCommitted",
            defaultUnits=LogUnits.BYTES)
    public long totalMmapCommitted;

    /**
     * The header starts with an upper-case letter while the field starts lower-case, so renaming
     * one does not rename the other.
     */
    @C4_GCLogRecordField(header="JavaHeapMmapReserved",
            defaultUnits=LogUnits.BYTES)
    public long javaHeapMmapReserved;

    /**
     * Subtracted from totalMmapCommitted in computeCalculatedFields together with
     * codeMmapCommitted.
     */
    @C4_GCLogRecordField(header="JavaHeapMmapCommitted",
            defaultUnits=LogUnits.BYTES)
    public long javaHeapMmapCommitted;

    @C4_GCLogRecordField(header="ClassInstanceCnt",
            defaultUnits=LogUnits.COUNT)
    public long classInstanceCnt;

    @C4_GCLogRecordField(header="ClassArrayCnt",
            defaultUnits=LogUnits.COUNT)
    public long classArrayCnt;

    @C4_GCLogRecordField(header="ClassMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long classMallocBytes;

    @C4_GCLogRecordField(header="ClassMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long classMallocCnt;

    @C4_GCLogRecordField(header="ThreadCnt",
            defaultUnits=LogUnits.COUNT)
    public long threadCnt;

    @C4_GCLogRecordField(header="ThreadStackReserved",
            defaultUnits=LogUnits.BYTES)
    public long threadStackReserved;

    @C4_GCLogRecordField(header="ThreadStackCommitted",
            defaultUnits=LogUnits.BYTES)
    public long threadStackCommitted;

    @C4_GCLogRecordField(header="ThreadMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long threadMallocBytes;

    @C4_GCLogRecordField(header="ThreadMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long threadMallocCnt;

    @C4_GCLogRecordField(header="ThreadArenaBytes",
            defaultUnits=LogUnits.BYTES)
    public long threadArenaBytes;

    @C4_GCLogRecordField(header="ThreadArenaCnt",
            defaultUnits=LogUnits.COUNT)
    public long threadArenaCnt;

    @C4_GCLogRecordField(header="CodeMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long codeMallocBytes;

    @C4_GCLogRecordField(header="CodeMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long codeMallocCnt;

    @C4_GCLogRecordField(header="CodeMmapReserved",
            defaultUnits=LogUnits.BYTES)
    public long codeMmapReserved;

    /**
     * Second value subtracted from totalMmapCommitted in computeCalculatedFields; it is listed in
     * the calculated field's deps.
     */
    @C4_GCLogRecordField(header="CodeMmapCommitted",
            defaultUnits=LogUnits.BYTES)
    public long codeMmapCommitted;

    @C4_GCLogRecordField(header="GCMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long gcMallocBytes;

    @C4_GCLogRecordField(header="GCMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long gcMallocCnt;

    @C4_GCLogRecordField(header="GCMmapReserved",
            defaultUnits=LogUnits.BYTES)
    public long gcMmapReserved;

    @C4_GCLogRecordField(header="GCMmapCommitted",
            defaultUnits=LogUnits.BYTES)
    public long gcMmapCommitted;

    @C4_GCLogRecordField(header="CompilerMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long compilerMallocBytes;

    @C4_GCLogRecordField(header="CompilerMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long compilerMallocCnt;

    @C4_GCLogRecordField(header="CompilerArenaBytes",
            defaultUnits=LogUnits.BYTES)
    public long compilerArenaBytes;

    @C4_GCLogRecordField(header="CompilerArenaCnt",
            defaultUnits=LogUnits.COUNT)
    public long compilerArenaCnt;

    @C4_GCLogRecordField(header="CompilerRuntimeMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long compilerRuntimeMallocBytes;

    @C4_GCLogRecordField(header="CompilerRuntimeMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long compilerRuntimeMallocCnt;

    @C4_GCLogRecordField(header="CompilerRuntimeArenaBytes",
            defaultUnits=LogUnits.BYTES)
    public long compilerRuntimeArenaBytes;

    @C4_GCLogRecordField(header="CompilerRuntimeArenaCnt",
            defaultUnits=LogUnits.COUNT)
    public long compilerRuntimeArenaCnt;

    @C4_GCLogRecordField(header="InternalMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long internalMallocBytes;

    @C4_GCLogRecordField(header="InternalMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long internalMallocCnt;

    @C4_GCLogRecordField(header="InternalMmapReserved",
            defaultUnits=LogUnits.BYTES)
    public long internalMmapReserved;

    @C4_GCLogRecordField(header="InternalMmapCommitted",
            defaultUnits=LogUnits.BYTES)
    public long internalMmapCommitted;

    @C4_GCLogRecordField(header="UnsafeMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long unsafeMallocBytes;

    @C4_GCLogRecordField(header="UnsafeMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long unsafeMallocCnt;

    @C4_GCLogRecordField(header="OtherMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long otherMallocBytes;

    @C4_GCLogRecordField(header="OtherMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long otherMallocCnt;

    @C4_GCLogRecordField(header="SymbolMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long symbolMallocBytes;

    @C4_GCLogRecordField(header="SymbolMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long symbolMallocCnt;

    @C4_GCLogRecordField(header="NMTMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long nmtMallocBytes;

    @C4_GCLogRecordField(header="NMTMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long nmtMallocCnt;

    /**
     * A single byte column with no count partner.
     */
    @C4_GCLogRecordField(header="NMTTrackingOverhead",
            defaultUnits=LogUnits.BYTES)
    public long nmtTrackingOverhead;

    /**
     * The only malloc byte column in this record without a matching Cnt field.
     */
    @C4_GCLogRecordField(header="ChunkMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long chunkMallocBytes;

    @C4_GCLogRecordField(header="TracingMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long tracingMallocBytes;

    @C4_GCLogRecordField(header="TracingMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long tracingMallocCnt;

    @C4_GCLogRecordField(header="LoggingMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long loggingMallocBytes;

    @C4_GCLogRecordField(header="LoggingMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long loggingMallocCnt;

    @C4_GCLogRecordField(header="ArgumentsMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long argumentsMallocBytes;

    @C4_GCLogRecordField(header="ArgumentsMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long argumentsMallocCnt;

    @C4_GCLogRecordField(header="ModuleMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long moduleMallocBytes;

    @C4_GCLogRecordField(header="ModuleMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long moduleMallocCnt;

    @C4_GCLogRecordField(header="SynchronizerMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long synchronizerMallocBytes;

    @C4_GCLogRecordField(header="SynchronizerMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long synchronizerMallocCnt;

    @C4_GCLogRecordField(header="ObjectMonitorMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long objectMonitorMallocBytes;

    @C4_GCLogRecordField(header="ObjectMonitorMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long objectMonitorMallocCnt;

    @C4_GCLogRecordField(header="StatisticsMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long statisticsMallocBytes;

    @C4_GCLogRecordField(header="StatisticsMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long statisticsMallocCnt;

    @C4_GCLogRecordField(header="ServiceabilityMallocBytes",
            defaultUnits=LogUnits.BYTES)
    public long serviceabilityMallocBytes;

    @C4_GCLogRecordField(header="ServiceabilityMallocCnt",
            defaultUnits=LogUnits.COUNT)
    public long serviceabilityMallocCnt;

    /**
     * The only parsed column held as a double, so fractional seconds such as 2.488 are kept.
     */
    @C4_GCLogRecordField(header="end(s)",
            defaultUnits=LogUnits.SECONDS)
    public double end_s;

    // Calculated fields
    @LogRecordCalculatedField(defaultUnits=LogUnits.BYTES,
            deps={"totalMmapCommitted","javaHeapMmapCommitted","codeMmapCommitted"})
    public double nonJavaHeapMmapMinusCodeMmapCommitted; //bytes

    /**
     * Parser bound to NMTRecord; it changes the header before parsing and fills the calculated
     * field after each record.
     */
    static public final class Parser extends C4_SingleHeaderDataParser<NMTRecord>
    {
        /**
         * Hands the record class to the shared single-header parser, which is then used for every
         * header and data line of this record type.
         */
        public Parser() { super(NMTRecord.class); }

        @Override
        protected boolean parseHeaderImpl(String header) throws ParserException {
            // Strip the "mt" prefix from the first column name and from every following column name
            if (header.startsWith("mt")) {
                // replaceFirst removes the leading mt, and replaceAll removes mt after each single
                // space; for example "mttotalCommittedBytes mttotalMallocBytes" becomes
                // "totalCommittedBytes totalMallocBytes". A header that does not start with mt is
                // passed on unchanged, even if later columns carry the prefix.
                header = header.replaceFirst("mt", "").replaceAll(" mt", " ");
            }
            // The rewritten header goes to the base parser, so the column names it matches against
            // the header attributes are the stripped ones.
            return super.parseHeaderImpl(header);
        }

        /**
         * The two parts are summed as longs, then the difference is stored as a double; for
         * example 1000 - (600 + 100) gives 300.0. If the two parts add up to more than the total,
         * the result is negative.
         */
        @Override
        protected void computeCalculatedFields(NMTRecord record)
                throws ParserException
        {
            // nonJavaHeapMmapMinusCodeMmapCommitted
            record.nonJavaHeapMmapMinusCodeMmapCommitted = record.totalMmapCommitted
                    - (record.javaHeapMmapCommitted + record.codeMmapCommitted);
        }
    }
}
