/*
 * Holds one checkpoint line of a C4 log as public fields. Data lines carry the CPS marker and
 * header lines the CPSH marker, and each field is tagged with the name of its header column and
 * its default units. The nested Parser, built on the single-header base parser, fills a record. It
 * then derives three calculated fields from the parsed ones in computeCalculatedFields. The
 * record's timestamp comes from the end(s) column, and two predicates classify a record by its
 * promotion stall count and by its VM operation name.
 */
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

@C4_LogDataRecord(header_marker = "CPSH", data_marker = "CPS")
@C4_FieldsDescription(file = "c4/CheckpointRecord")
public final class CheckpointRecord extends C4_LogRecord {

    /**
     * Lock and notify durations are held as doubles, so fractional milliseconds are kept.
     */
    @C4_GCLogRecordField(header = "lock", defaultUnits = LogUnits.MILLISECONDS)
    public double threads_lock_ms;

    @C4_GCLogRecordField(header = "notify", defaultUnits = LogUnits.MILLISECONDS)
    public double notify_ms;

    /**
     * threads_total includes threads_self; the parser subtracts the second from the first to count
     * the other threads.
     */
    @C4_GCLogRecordField(header = "threads_total", defaultUnits = LogUnits.THREADS)
    public int threads_total;

    @C4_GCLogRecordField(header = "threads_self", defaultUnits = LogUnits.THREADS)
    public int threads_self;

    @C4_GCLogRecordField(header = "thread_closure", defaultUnits = LogUnits.MILLISECONDS)
    public double thread_closure_dur;

    @C4_GCLogRecordField(header = "total_closure", defaultUnits = LogUnits.MILLISECONDS)
    public double total_closure_dur;

    @C4_GCLogRecordField(header = "spin_cnt", defaultUnits = LogUnits.COUNT)
    public int spin_cnt;

    @C4_GCLogRecordField(header = "promo_stall_threads", defaultUnits = LogUnits.COUNT)
    public int promo_stall_threads;

    @C4_GCLogRecordField(header = "promo_start_iteration", defaultUnits = LogUnits.COUNT)
    public int promo_start_iteration;

    /**
     * The three load columns carry no default units, so they stay plain numbers.
     */
    @C4_GCLogRecordField(header = "promo_load1")
    public double promo_load1;

    @C4_GCLogRecordField(header = "promo_load5")
    public double promo_load5;

    @C4_GCLogRecordField(header = "promo_load15")
    public double promo_load15;

    @C4_GCLogRecordField(header = "promo_notify", defaultUnits = LogUnits.MILLISECONDS)
    public double promo_notify_ms;

    @C4_GCLogRecordField(header = "promo_time", defaultUnits = LogUnits.MILLISECONDS)
    public double promo_time_ms;

    @C4_GCLogRecordField(header = "promo_wakeup", defaultUnits = LogUnits.MILLISECONDS)
    public double promo_wakeup_ms;

    @C4_GCLogRecordField(header = "extended_cnt", defaultUnits = LogUnits.COUNT)
    public int extended_cnt;

    @C4_GCLogRecordField(header = "extended_reason")
    public String extended_reason;

    @C4_GCLogRecordField(header = "boosted_after", defaultUnits = LogUnits.MILLISECONDS)
    public double boosted_after_ms;

    @C4_GCLogRecordField(header = "checkpoint_time", defaultUnits = LogUnits.MILLISECONDS)
    public double checkpoint_time_ms;

    @C4_GCLogRecordField(header = "total_time", defaultUnits = LogUnits.MILLISECONDS)
    public double total_time_ms;

    @C4_GCLogRecordField(header = "op_name")
    public String vm_op_name;

    @C4_GCLogRecordField(header = "end(s)", defaultUnits = LogUnits.SECONDS)
    public double checkpoint_end_time;

    /**
     * A record counts as promoted when at least one thread stalled on promotion; a count of zero
     * or less gives false.
     */
    public boolean isPromoted() {
        return promo_stall_threads > 0;
    }

    /**
     * Calculated fields are not read from the log; each one is set in
     * Parser.computeCalculatedFields, and deps names the parsed fields its value is built from.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.MILLISECONDS, deps = { "threads_total", "thread_closure_dur", "threads_self" })
    public double avg_thread_closure_dur;

    @LogRecordCalculatedField(defaultUnits = LogUnits.MILLISECONDS, deps = { "total_closure_dur", "thread_closure_dur", "threads_self" })
    public double avg_self_closure_dur;

    @LogRecordCalculatedField(defaultUnits = LogUnits.MILLISECONDS, deps = { "promo_notify_ms", "promo_time_ms", "promo_wakeup_ms" })
    public double promo_pause_time_ms;

    @Override
    public RelativeTimestamp getEventRelativeTimestampEx() {
        return RelativeTimestamp.of(checkpoint_end_time, TimeUnit.SECONDS);
    }

    /**
     * Returns false only for the listed closure names, matched exactly and with case, and true for
     * any other name. vm_op_name must be set, because a switch on a null String throws
     * NullPointerException.
     */
    public boolean isUnknownOp() {
        switch (vm_op_name) {
            case "DeflationThreadClosure":
            case "GPGC_FixupJavaThreadsClosure":
            case "GPGC_NMTClearClosure":
            case "GPGC_NMTFlushClosure":
            case "GPGC_NewGC_CleanDirtyThreadsClosure":
            case "GPGC_NewGC_FixupJavaThreadsClosure":
            case "GPGC_OldGC_FixupJavaThreadsClosure":
            case "GPGC_SaveObjectInitStatsThreadClosure":
            case "GPGC_UnshatteredPageTrapCountClosure":
            case "NopThreadClosure":
                return false;
            default:
                return true;
        }
    }

    /**
     * Registers CheckpointRecord as the type this parser fills.
     */
    static public final class Parser extends C4_SingleHeaderDataParser<CheckpointRecord> {
        public Parser() {
            super(CheckpointRecord.class);
        }

        /**
         * Overwrites the three calculated fields using only parsed fields, so it gives correct
         * values only after those fields are set.
         */
        @Override
        protected void computeCalculatedFields(CheckpointRecord record) {
            // Counts the threads other than the self ones, e.g. a total of 10 with 2 self threads
            // gives 8.
            int threads_thread = record.threads_total - record.threads_self;
            // Average closure time per other thread, e.g. 4.0 ms over 8 threads gives 0.5 ms. With
            // no other threads the result is set to 0, since dividing a double by zero would give
            // Infinity or NaN instead.
            record.avg_thread_closure_dur = threads_thread == 0 ? 0 : record.thread_closure_dur / threads_thread;
            // Self closure time is the part of the total not spent in other threads, e.g. 6.0 -
            // 4.0 = 2.0 ms, which over 2 self threads averages 1.0 ms; zero self threads again
            // gives 0.
            double self_closure_dur = record.total_closure_dur - record.thread_closure_dur;
            record.avg_self_closure_dur = record.threads_self == 0 ? 0 : self_closure_dur / record.threads_self;
            // The promotion pause is the plain sum of its notify, time and wakeup phases.
            record.promo_pause_time_ms = record.promo_notify_ms + record.promo_time_ms + record.promo_wakeup_ms;
        }
    }

}
