package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;
import com.lanmeno.log.parser.spi.annotations.LogRecordCalculatedField;

import java.util.concurrent.TimeUnit;

import org.openide.util.Lookup;

/** An Object Creation Statistic Record
 * The record is enriched with calculated stats.
  */
@C4_LogDataRecord(header_marker="OBJCREATH",data_marker="OBJCREAT")
@C4_FieldsDescription(file="c4/ObjcreatRecord")
public final class ObjcreatRecord extends C4_LogRecord
{
    @C4_GCLogRecordField(header="newGen(kB)", defaultUnits=LogUnits.KILOBYTES)
    public double newGen_kb;         //the size of the new generation

    @C4_GCLogRecordField(header="oldGen(kB)", defaultUnits=LogUnits.KILOBYTES)
    public double oldGen_kb;         //the size of the old generation

    @C4_GCLogRecordField(header="permGen(kB)", defaultUnits=LogUnits.KILOBYTES)
    public double permGen_kb;        //the size of the permanent generation

    @C4_GCLogRecordField(header="end(s)", defaultUnits=LogUnits.SECONDS)
    public double end_s;            //end timestamp

    /// Calculated fields:
    @LogRecordCalculatedField(defaultUnits=LogUnits.RATE_MBPS,deps="newGen_kb")
    public double newGen_mbs;      //Allocation rate MB/sec relative to previous row

    @LogRecordCalculatedField(defaultUnits=LogUnits.RATE_MBPS,deps="oldGen_kb")
    public double oldGen_mbs;      //Allocation rate MB/sec relative to previous row

    @LogRecordCalculatedField(defaultUnits=LogUnits.RATE_MBPS,deps="permGen_kb")
    public double permGen_mbs;     //Allocation rate MB/sec relative to previous row

    /**
     * Static, so one previous record is shared by every Parser instance in the JVM until init_impl
     * clears it.
     */
    static private ObjcreatRecord last = null;
    /**
     * Stays null until computeCalculatedFields has run for this record.
     */
    private RelativeTimestamp eventTimestamp = null;
    /// Calculated fields^


    @Override
    public RelativeTimestamp getEventRelativeTimestampEx() {
        return eventTimestamp;
    }

    static public final class Parser extends C4_SingleHeaderDataParser<ObjcreatRecord>
    {
        public Parser() { super(ObjcreatRecord.class); }

        @Override
        protected void computeCalculatedFields(ObjcreatRecord record)
        {
            if (last != null) {
                // Rates use the difference from the previous record. For example, newGen going
                // from 2048 kB to 4096 kB over 2 s gives 2048 / 1024 / 2 = 1 MB/s. Equal end times
                // divide by zero, which yields Infinity or NaN in double arithmetic.
                double time = record.end_s - last.end_s;
                record.newGen_mbs    = (record.newGen_kb  - last.newGen_kb)  / 1024 / time;
                record.oldGen_mbs    = (record.oldGen_kb  - last.oldGen_kb)  / 1024 / time;
                record.permGen_mbs   = (record.permGen_kb - last.permGen_kb) / 1024 / time;
            } else {
                //No previous ObjcreatRecord, let this entry rate be rate relative to the beginning of log itself:
                record.newGen_mbs    = record.newGen_kb  / 1024 / record.end_s;
                // An end(s) of 0 here also gives Infinity or NaN.
                record.oldGen_mbs    = record.oldGen_kb  / 1024 / record.end_s;
                record.permGen_mbs   = record.permGen_kb / 1024 / record.end_s;
            }
            // Set here, which is why the timestamp getter returns null before this runs.
            record.eventTimestamp = RelativeTimestamp.of(record.end_s, TimeUnit.SECONDS);
            // The current record becomes the baseline for the next rate, after its own rates are
            // computed.
            last = record;
        }

        @Override
        public void init_impl(final Lookup lookup) {
            // Clears the shared previous record so the first row of a new log is rated from time
            // zero.
            last = null;
        }
    }
}
