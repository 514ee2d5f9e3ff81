/*
 * Captures one GPGC heuristics row from a C4 log. A two-line GPGC-HH header names grouped columns,
 * written group#column in the field annotations, and GPGC-H data lines fill allocation rates,
 * estimated GC times, generation sizes, heap targets, the row time and a reason code with its
 * text. The Parser first needs init_impl to fetch the log header and shared parser state from a
 * Lookup. For each record it then derives free heap, future old-generation need, new-generation
 * headroom and a time to exhaust that headroom. It also stores each reason code's text in a static
 * table that getReasonForCode and getReasonLabels read back.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.C4_DoubleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.C4_ParserState;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;
import com.lanmeno.log.parser.spi.annotations.LogRecordCalculatedField;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.openide.util.Lookup;

@C4_LogDataRecord(
        header_marker = "GPGC-HH",
        data_marker   = "GPGC-H"
)
@C4_FieldsDescription(file="c4/HeuristicsRecord")
public final class HeuristicsRecord extends C4_LogRecord {

    @C4_GCLogRecordField(header="Model MB/sec#NewGen",defaultUnits = LogUnits.RATE_MBPS)
    public double new_gen_alloc_mb_per_sec ;

    @C4_GCLogRecordField(header="Model MB/sec#OldGen",defaultUnits = LogUnits.RATE_MBPS)
    public double old_gen_alloc_mb_per_sec;

    @C4_GCLogRecordField(header="Model MB/sec#PermGen",defaultUnits = LogUnits.RATE_MBPS)
    public double perm_gen_alloc_mb_per_sec;

    @C4_GCLogRecordField(header="Model MB/sec#Direct",defaultUnits = LogUnits.RATE_MBPS)
    public double direct_memory_alloc_mb_per_sec;

    @C4_GCLogRecordField(header="KIDRate#KID/sec",defaultUnits = LogUnits.RATE_KIDSPS)
    public double klass_id_alloc_per_sec;

    @C4_GCLogRecordField(header="EstTime secs#NewGC",defaultUnits = LogUnits.SECONDS)
    public double estimated_new_gc_length_seconds;

    @C4_GCLogRecordField(header="EstTime secs#OldGC",defaultUnits = LogUnits.SECONDS)
    public double estimated_old_gc_length_seconds;

    @C4_GCLogRecordField(header="Throttled GC Threads EstTime secs#NewGC_Model1",defaultUnits = LogUnits.SECONDS)
    public double estimated_new_gc_model1_length_seconds;

    @C4_GCLogRecordField(header="Throttled GC Threads EstTime secs#OldGC_Model1",defaultUnits = LogUnits.SECONDS)
    public double estimated_old_gc_model1_length_seconds;

    @C4_GCLogRecordField(header="Throttled GC Threads EstTime secs#NewGC_Model2",defaultUnits = LogUnits.SECONDS)
    public double estimated_new_gc_model2_length_seconds;

    @C4_GCLogRecordField(header="Throttled GC Threads EstTime secs#OldGC_Model2",defaultUnits = LogUnits.SECONDS)
    public double estimated_old_gc_model2_length_seconds;


    /**
     * Columns named NewGC1, OldGC1, NewGC2 and OldGC2 fill these fields, each aliased to the
     * matching Model1 or Model2 field name.
     */
    @C4_GCLogRecordField(header="EstTime secs#NewGC1",defaultUnits = LogUnits.SECONDS, alias = "estimated_new_gc_model1_length_seconds")
    public double estimated_new_gc_model1_length_seconds_old;

    @C4_GCLogRecordField(header="EstTime secs#OldGC1",defaultUnits = LogUnits.SECONDS, alias = "estimated_old_gc_model1_length_seconds")
    public double estimated_old_gc_model1_length_seconds_old;

    @C4_GCLogRecordField(header="EstTime secs#NewGC2",defaultUnits = LogUnits.SECONDS, alias = "estimated_new_gc_model2_length_seconds")
    public double estimated_new_gc_model2_length_seconds_old;

    @C4_GCLogRecordField(header="EstTime secs#OldGC2",defaultUnits = LogUnits.SECONDS, alias = "estimated_old_gc_model2_length_seconds")
    public double estimated_old_gc_model2_length_seconds_old;

    @C4_GCLogRecordField(header="CPU EstTime secs#NewCPU",defaultUnits = LogUnits.SECONDS)
    public double estimated_new_gc_cpu_time_seconds;

    @C4_GCLogRecordField(header="CPU EstTime secs#OldCPU",defaultUnits = LogUnits.SECONDS)
    public double estimated_old_gc_cpu_time_seconds;

    @C4_GCLogRecordField(header="CPU EstTime secs#NewCPU_Model1",defaultUnits = LogUnits.SECONDS)
    public double estimated_new_gc_model1_cpu_time_seconds;

    @C4_GCLogRecordField(header="CPU EstTime secs#OldCPU_Model1",defaultUnits = LogUnits.SECONDS)
    public double estimated_old_gc_model1_cpu_time_seconds;

    @C4_GCLogRecordField(header="CPU EstTime secs#NewCPU_Model2",defaultUnits = LogUnits.SECONDS)
    public double estimated_new_gc_model2_cpu_time_seconds;

    @C4_GCLogRecordField(header="CPU EstTime secs#OldCPU_Model2",defaultUnits = LogUnits.SECONDS)
    public double estimated_old_gc_model2_cpu_time_seconds;

    @C4_GCLogRecordField(header="Pause EstTime secs#NewGC_pause1",defaultUnits = LogUnits.SECONDS)
    public double estimated_new_gc_pause1_time_seconds;

    @C4_GCLogRecordField(header="EstTime percent#NewGC_time",defaultUnits = LogUnits.PERCENT)
    public double estimated_new_gc_time_percent;

    @C4_GCLogRecordField(header="Sizes MB#New",defaultUnits = LogUnits.MEGABYTES)
    public int new_gen_used_mb ;

    @C4_GCLogRecordField(header="Sizes MB#Old",defaultUnits = LogUnits.MEGABYTES)
    public int old_gen_used_mb;

    @C4_GCLogRecordField(header="Sizes MB#Perm",defaultUnits = LogUnits.MEGABYTES)
    public int perm_gen_used_mb;

    @C4_GCLogRecordField(header="Sizes MB#Direct",defaultUnits = LogUnits.MEGABYTES)
    public int direct_memory_used_mb;


    @C4_GCLogRecordField(header="KIDCount#KID",defaultUnits = LogUnits.KIDS)
    public int number_of_kids;

    @C4_GCLogRecordField(header="Target MB#Heap",defaultUnits = LogUnits.MEGABYTES)
    public int target_mb_heap;

    @C4_GCLogRecordField(header="Target MB#NewGen",defaultUnits = LogUnits.MEGABYTES)
    public int target_mb_new_gen;


    @C4_GCLogRecordField(header="Time(secs)#Time",defaultUnits = LogUnits.SECONDS)
    public double timestamp_secs;

    @C4_GCLogRecordField(header="Heuristic#ReasonCode")
    public int reason_code;

    @C4_GCLogRecordField(header="Heuristic#ReasonString")
    public String reason_string;

    /**
     * Set only when the log header gives an Xmx size. It is Xmx minus the system maximum, the
     * latest GC internal use and the new, old and perm sizes.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES, deps = {"new_gen_used_mb","old_gen_used_mb","perm_gen_used_mb"})
    public double calculated_free_heap;

    /**
     * Old plus perm allocation rate, times the sum of the new and old GC time estimates, times 200
     * over 100. For example, 3 + 1 MB/s over 2 + 8 s gives 80 MB.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES, deps = {"old_gen_alloc_mb_per_sec","perm_gen_alloc_mb_per_sec","estimated_new_gc_length_seconds","estimated_old_gc_length_seconds"})
    public double calculated_future_oldGen_needed;

    /**
     * Free heap minus the future old-generation need; like free heap, it is set only when Xmx is
     * known.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES, deps = {"calculated_free_heap","calculated_future_oldGen_needed"})
    public double calculated_newGen_memory_available_for_allocations;

    /**
     * Headroom divided by the new-generation allocation rate, giving seconds.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.SECONDS, deps = {"calculated_newGen_memory_available_for_allocations","new_gen_used_mb","timestamp_secs"})
    public double estimated_time_to_outOfMemory_in_newGen;

    /**
     * Set by Parser.computeCalculatedFields from timestamp_secs and null before that.
     */
    private RelativeTimestamp eventTimestamp = null;


    /**
     * The table is static, so every Parser and record shares it. init_impl empties it, and each
     * computed record adds its code, so the last text seen for a code wins.
     */
    private static final Map<Integer,String> code_to_reason = new HashMap<>();

    public static String getReasonForCode(int reason_code){
        // An unseen code gives an empty string; a stored text has its underscores turned into
        // spaces.
        String result = code_to_reason.get(reason_code);
        return result == null ? "" : result.replaceAll("_", " ");
    }

    public static String[] getReasonLabels() {
        // The array is sized by the largest stored code. Codes 0, 2 and 5 give six labels, with
        // empty strings at 1, 3 and 4. An empty table gives -1 and so an empty array.
        int max_reason = code_to_reason.keySet().stream().reduce(Integer::max).orElse(-1);
        String[] labels = new String[max_reason + 1];
        for (int i = 0; i <= max_reason; i++) {
            labels[i] = getReasonForCode(i);
        }
        return labels;
    }

    @Override
    public RelativeTimestamp getEventRelativeTimestampEx() {
        return eventTimestamp;
    }

    public static final class Parser extends C4_DoubleHeaderDataParser<HeuristicsRecord>{

        /**
         * getFirstLineFixupMatrix returns these lines to the double-header base parser. The first
         * and third differ only in the spacing of the EstTime group, and the second lists each
         * group's columns, using the NewGC1 to OldGC2 names.
         */
        private static final String[] firstLineFixupMatrix = {

         "Model MB/sec                 : KIDRate : EstTime secs : Sizes MB            : KIDCount  : Time(secs) : Heuristic",
         "NewGen OldGen PermGen Direct : KID/sec : NewGC OldGC NewGC1 OldGC1 NewGC2 OldGC2 : New Old Perm Direct : KID       : Time       : ReasonCode ReasonString",

         "Model MB/sec                 : KIDRate : EstTime secs                            : Sizes MB            : KIDCount  : Time(secs) : Heuristic"
        };

        /**
         * True until the first record after init_impl is computed; that record's rate is derived
         * from size over time instead.
         */
        private boolean firstLine = true;
        /**
         * Log header that supplies Xmx and the system maximum; fetched in init_impl.
         */
        private C4_LogHeader header;
        /**
         * Shared parser state, used to find the most recent GCRecord.
         */
        private C4_ParserState state;

        public Parser() {
            super(HeuristicsRecord.class);
        }

        @Override
        protected boolean parseHeaderImpl(String header) throws ParserException {
            // Dots in the header become spaces before the base parser splits it into columns.
            return super.parseHeaderImpl(header.replace(".", " "));
        }

        @Override
        protected String[] getFirstLineFixupMatrix() {
            return firstLineFixupMatrix;
        }

        @Override
        protected void computeCalculatedFields(HeuristicsRecord record) {
            // Registers this row's reason text under its code for getReasonForCode and
            // getReasonLabels.
            code_to_reason.put(record.reason_code,record.reason_string);

            // The floor of 0.000001 MB/s keeps the later division away from zero or negative
            // rates.
            double rate = Math.max(record.new_gen_alloc_mb_per_sec, 0.000001);

            if(firstLine){
                // The first record uses the average new-generation fill since time zero instead,
                // so 600 MB at 30 s gives 20 MB/s.
                rate = record.new_gen_used_mb/record.timestamp_secs;
                firstLine = false;
            }


            record.calculated_future_oldGen_needed = ((record.old_gen_alloc_mb_per_sec + record.perm_gen_alloc_mb_per_sec)
                    * (record.estimated_new_gc_length_seconds + record.estimated_old_gc_length_seconds) * 200.0) / 100.0;

            // Without an Xmx value in the log header, free heap, headroom and time to exhaustion
            // are left unset.
            if(header.java_heap_Xmx_mb != null) {

                GCRecord gcRecord = state.getLastRecordOfType(GCRecord.class);

                // Internal use comes from the latest GCRecord, or is 0 when none has been parsed
                // yet.
                long internal_used = gcRecord == null ? 0 : gcRecord.internal_used;

                // For example, Xmx 8192 minus system 1024, internal 64, new 2000, old 3000 and
                // perm 100 leaves 2004 MB.
                record.calculated_free_heap = header.java_heap_Xmx_mb - header.javaSystemMax_mb - internal_used - record.new_gen_used_mb - record.old_gen_used_mb - record.perm_gen_used_mb;
                record.calculated_newGen_memory_available_for_allocations = record.calculated_free_heap - record.calculated_future_oldGen_needed;
                // Continuing that example, 2004 MB minus 80 MB of future old-generation need
                // leaves 1924 MB, and at 20 MB/s that gives 96.2 s.
                record.estimated_time_to_outOfMemory_in_newGen = record.calculated_newGen_memory_available_for_allocations / rate;
            }
            // This is set outside the Xmx check, so a record gets its timestamp even when the heap
            // fields stay unset.
            record.eventTimestamp = RelativeTimestamp.of(record.timestamp_secs, TimeUnit.SECONDS);
        }

        @Override
        public void init_impl(Lookup lookup) {
            // Resets per-log state: the first-line flag, the header and state lookups, and the
            // static reason table. A new log therefore starts without reasons left over from an
            // earlier one.
            firstLine = true;
            header = lookup.lookup(C4_LogHeader.class);
            state = lookup.lookup(C4_ParserState.class);
            code_to_reason.clear();
        }

    }
    
}
