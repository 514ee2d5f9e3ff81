/*
 * Holds one garbage-collection cycle row from a C4 log, with each annotated public field taking
 * one column named as "group#column", and derives further metrics from those values. The nested
 * Parser supplies the accepted header layouts, looks up a C4_LogHeader in init_impl, and fills the
 * calculated fields from the filled column values and that header. Static calculated fields are
 * shared by every record and are set from the header on the first record parsed after each
 * init_impl call, so init_impl must run before any record is computed. getEventPhasesImpl and
 * getEventRelativeTimestampEx turn the pause starts, durations and the parser-set end timestamp
 * into a timeline of phases. ReasonCodes maps the label text to a numeric ID and the ID back to a
 * readable description.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.model.spi.LogRecordLabelConverter;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.C4_DoubleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.C4_FieldTypes;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;
import com.lanmeno.log.parser.spi.annotations.LogRecordCalculatedField;
import com.lanmeno.log.parser.utils.TextUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.openide.util.Lookup;

@C4_LogDataRecord(header_marker = "GCH", data_marker = "GC")
@C4_FieldsDescription(file = "c4/GCRecord")
public final class GCRecord extends C4_LogRecord {
    @C4_GCLogRecordField(header = "type")
    public String type;
    @C4_GCLogRecordField(header = "label")
    public String label;
    /**
     * Text such as "12-5"; the parser parses everything after the first '-' (or the whole text if
     * there is none) into gc_count.
     */
    @C4_GCLogRecordField(header = "tot_ct-cyc_ct")
    public String cycle_id; // GC cycle id

    /**
     * Serves as the commitment baseline for both contingency values and as the Xmx fallback when
     * the header has none.
     */
    @C4_GCLogRecordField(header = "heap usage MB#max", defaultUnits = LogUnits.MEGABYTES)
    public int heap_committed_non_pause_mb; // Heap commitment level required to avoid pauses
    @C4_GCLogRecordField(header = "heap usage MB#peak", defaultUnits = LogUnits.MEGABYTES)
    public int peak_non_pause_mb_used; // Peak heap usage during GC cycle
    @C4_GCLogRecordField(header = "heap usage MB#cur", defaultUnits = LogUnits.MEGABYTES)
    public int committed_mb_used; // Java heap used at end of the collection
    @C4_GCLogRecordField(header = "heap usage MB#pcommit", defaultUnits = LogUnits.MEGABYTES)
    public int peak_committed_mb; // Peak heap committed during GC cycle
    @C4_GCLogRecordField(header = "heap usage MB#ppause", defaultUnits = LogUnits.MEGABYTES)
    public int peak_pause_mb_used; // Pause time utilization of the heap (used on last pause)
    /**
     * Added to heap_committed_non_pause_mb to give heap_committed_total_mb.
     */
    @C4_GCLogRecordField(header = "heap usage MB#upause", defaultUnits = LogUnits.MEGABYTES)
    public int unreturned_pause_mb; // How much memory could not be returned by pause utilization
    @C4_GCLogRecordField(header = "heap usage MB#rss", defaultUnits = LogUnits.MEGABYTES)
    public int off_heap_committed_mb; // Java off-heap memory used
    /**
     * When the inherited value lookup returns null for this field, getDoubleValue substitutes
     * code_cache_size_limit_mb instead.
     */
    @C4_GCLogRecordField(header = "heap usage MB#codec_cap", defaultUnits = LogUnits.MEGABYTES)
    public int code_cache_cap_mb; // Max Code cache capacity
    @C4_GCLogRecordField(header = "heap usage MB#codec", defaultUnits = LogUnits.MEGABYTES)
    public int code_cache_used_mb; // Code cache used
    @C4_GCLogRecordField(header = "heap usage MB#monitors", defaultUnits = LogUnits.MEGABYTES)
    public int monitor_cache_used_mb; // Monitors used
    @C4_GCLogRecordField(header = "heap usage MB#jsys", defaultUnits = LogUnits.MEGABYTES)
    public int java_system_memory_use_mb;
    @C4_GCLogRecordField(header = "heap usage MB#zsys", defaultUnits = LogUnits.MEGABYTES)
    public int zing_system_memory_use_mb;

    @C4_GCLogRecordField(header = "gens MB#new", defaultUnits = LogUnits.MEGABYTES)
    public int new_gen_used;       // Used in the Young generation
    @C4_GCLogRecordField(header = "gens MB#old", defaultUnits = LogUnits.MEGABYTES)
    public int old_gen_used;       // Used in Old generation
    @C4_GCLogRecordField(header = "gens MB#perm", defaultUnits = LogUnits.MEGABYTES)
    public int perm_gen_used;      // Used in Metaspace
    @C4_GCLogRecordField(header = "gens MB#internal", defaultUnits = LogUnits.MEGABYTES)
    public int internal_used;
    @C4_GCLogRecordField(header = "gens MB#gen-peak", defaultUnits = LogUnits.MEGABYTES)
    public int gen_peak;           // Peak heap usage after GC

    /**
     * Reduced by twice norelocate and floored at zero to give gen_known_live.
     */
    @C4_GCLogRecordField(header = "heap info MB#live", defaultUnits = LogUnits.MEGABYTES)
    public int gen_live;
    @C4_GCLogRecordField(header = "heap info MB#frag", defaultUnits = LogUnits.MEGABYTES)
    public int gen_frag;
    @C4_GCLogRecordField(header = "heap info MB#found", defaultUnits = LogUnits.MEGABYTES)
    public int garbage_mb_found;
    @C4_GCLogRecordField(header = "heap info MB#cllctd", defaultUnits = LogUnits.MEGABYTES)
    public int garbage_collected;
    @C4_GCLogRecordField(header = "heap info MB#lmtd", defaultUnits = LogUnits.MEGABYTES)
    public int sideband_limited;

    @C4_GCLogRecordField(header = "pages#prom", defaultUnits = LogUnits.PAGES)
    public int promoted_to_old;
    @C4_GCLogRecordField(header = "pages#reloc", defaultUnits = LogUnits.PAGES)
    public int relocated;
    @C4_GCLogRecordField(header = "pages#noreloc", defaultUnits = LogUnits.PAGES)
    public int norelocate;
    @C4_GCLogRecordField(header = "pages#rspike", defaultUnits = LogUnits.PAGES)
    public int reloc_spike;
    @C4_GCLogRecordField(header = "pages#sm", defaultUnits = LogUnits.PAGES)
    public int small_space_count;
    @C4_GCLogRecordField(header = "pages#md", defaultUnits = LogUnits.PAGES)
    public int mid_space_count;
    @C4_GCLogRecordField(header = "pages#lg", defaultUnits = LogUnits.PAGES)
    public int large_space_count;

    /**
     * With intra_seconds this gives percent_time_in_gc.
     */
    @C4_GCLogRecordField(header = "intercycle#sec", defaultUnits = LogUnits.SECONDS)
    public double inter_seconds;
    @C4_GCLogRecordField(header = "intercycle#alloc-rate", defaultUnits = LogUnits.RATE_MBPS)
    public double inter_gen_alloc_rate;
    @C4_GCLogRecordField(header = "intercycle#perm-rate", defaultUnits = LogUnits.RATE_MBPS)
    public double inter_perm_alloc_rate;

    /**
     * Also added to start to estimate the cycle end used by reloc_time.
     */
    @C4_GCLogRecordField(header = "intracycle#sec", defaultUnits = LogUnits.SECONDS)
    public double intra_seconds;
    @C4_GCLogRecordField(header = "intracycle#alloc-rate", defaultUnits = LogUnits.RATE_MBPS)
    public double intra_gen_alloc_rate;
    @C4_GCLogRecordField(header = "intracycle#perm-rate", defaultUnits = LogUnits.RATE_MBPS)
    public double intra_perm_alloc_rate;

    @C4_GCLogRecordField(header = "gc#thrds", defaultUnits = LogUnits.THREADS)
    public int thread_count;
    @C4_GCLogRecordField(header = "gc#md")
    public String mode;   // real column header is "md", however "mode" looks better
    /**
     * A '1' as the fourth character marks a pure full GC; isPureFullGC reads this, so the value
     * must be non-null when those checks run.
     */
    @C4_GCLogRecordField(header = "gc#diag")
    public String diag;
    @C4_GCLogRecordField(header = "threads#tot", defaultUnits = LogUnits.THREADS)
    public int threads;
    // Real column header is "threads#delayed". But at some point it was changed tp "delay_count"
    // Lets handle both variants
    @C4_GCLogRecordField(header = "threads#delayed", defaultUnits = LogUnits.THREADS, alias = "delay_count")
    public int delay_count_oldfmt;

    /**
     * Kept apart from delay_count_oldfmt, which reads the older "threads" group column.
     */
    @C4_GCLogRecordField(header = "delay#cnt", defaultUnits = LogUnits.THREADS)
    public int delay_count;
    @C4_GCLogRecordField(header = "delay#avg", defaultUnits = LogUnits.SECONDS)
    public double avg_thread_delay;
    @C4_GCLogRecordField(header = "delay#max", defaultUnits = LogUnits.SECONDS)
    public double max_thread_delay;
    @C4_GCLogRecordField(header = "failed#cnt", defaultUnits = LogUnits.THREADS)
    public int failed_delays;
    @C4_GCLogRecordField(header = "failed#avg", defaultUnits = LogUnits.SECONDS)
    public double failed_avg_thread_delay;
    @C4_GCLogRecordField(header = "failed#max", defaultUnits = LogUnits.SECONDS)
    public double failed_max_thread_delay;
    @C4_GCLogRecordField(header = "paced#cnt", defaultUnits = LogUnits.THREADS)
    public int paced_delays;
    @C4_GCLogRecordField(header = "paced#avg", defaultUnits = LogUnits.SECONDS)
    public double paced_avg_thread_delay;
    @C4_GCLogRecordField(header = "paced#max", defaultUnits = LogUnits.SECONDS)
    public double paced_max_thread_delay;

    /**
     * If the column reads zero, the parser replaces it with pause1_start.
     */
    @C4_GCLogRecordField(header = "gc#start", defaultUnits = LogUnits.SECONDS)
    public double start;

    /**
     * A start of zero or less means the pause did not happen; the same rule applies to pauses 2 to
     * 4 in both the parser and getEventPhasesImpl.
     */
    @C4_GCLogRecordField(header = "pause 1#start", defaultUnits = LogUnits.SECONDS)
    public double pause1_start;
    @C4_GCLogRecordField(header = "pause 1#dur", defaultUnits = LogUnits.SECONDS)
    public double pause1_duration;

    @C4_GCLogRecordField(header = "pause 2#start", defaultUnits = LogUnits.SECONDS)
    public double pause2_start;
    @C4_GCLogRecordField(header = "pause 2#dur", defaultUnits = LogUnits.SECONDS)
    public double pause2_duration;

    @C4_GCLogRecordField(header = "pause 3#start", defaultUnits = LogUnits.SECONDS)
    public double pause3_start;
    @C4_GCLogRecordField(header = "pause 3#dur", defaultUnits = LogUnits.SECONDS)
    public double pause3_duration;

    @C4_GCLogRecordField(header = "pause 4#start", defaultUnits = LogUnits.SECONDS)
    public double pause4_start;
    @C4_GCLogRecordField(header = "pause 4#dur", defaultUnits = LogUnits.SECONDS)
    public double pause4_duration;

    /**
     * If this is not positive, the end timestamp falls back to the end of pause 4.
     */
    @C4_GCLogRecordField(header = "end#end", defaultUnits = LogUnits.SECONDS)
    public double end;

    // --- Calculated and derived fields ---

    //@formatter:off
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES)
    public int                                                                          code_cache_size_limit_mb;
    /**
     * Both cache size limits are copied from the header on each record only when the header holds
     * a value; otherwise they keep the field's existing value.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES)
    public int                                                                          monitor_cache_size_limit_mb;

    // These fields are specific for ZMM logs
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES,
                              deps = {"peak", "heap_committed_non_pause_mb"})
    public int                                                                          peak_contingency_use_mb;

    /**
     * The two contingency values are set only when the header's use_zmm is TRUE, each floored at
     * zero.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES,
                deps = {"used_after_gc_mb", "heap_committed_non_pause_mb"})
    public int                                                                          after_gc_contingency_use_mb;

    /**
     * Each gap time is the distance from one pause end, or from the cycle start, to the next pause
     * start, and is set only when both bounding pauses are present.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.SECONDS,
                              deps = {"pause1_start", "start"})
    public double                                                                       premark_time;
    @LogRecordCalculatedField(defaultUnits = LogUnits.SECONDS,
                              deps = {"pause2_start", "pause1_start", "pause1_duration"})
    public double                                                                       mark_time;
    @LogRecordCalculatedField(defaultUnits = LogUnits.SECONDS,
                              deps = {"pause3_start", "pause2_start", "pause2_duration"})
    public double                                                                       ref_proc_time;
    @LogRecordCalculatedField(defaultUnits = LogUnits.SECONDS,
                              deps = {"pause4_start", "pause3_start", "pause3_duration"})
    public double                                                                       mcar_setup_time;

    /**
     * Estimated as (start + intra_seconds) minus the end of pause 4, floored at zero; set only
     * when pause 4 is present.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.SECONDS,
                deps = {"start", "intra_seconds", "pause4_start", "pause4_duration"})
    public double                                                                       reloc_time;

    /**
     * Parsed from cycle_id; a cycle_id that cannot be parsed makes the whole record fail.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.GCCYCLES,
                              deps = "cycle_id")
    public int                                                                          gc_count;
    /**
     * Share of intra-cycle time in the total of inter and intra seconds, times 100; a zero or
     * infinite-result denominator gives 0.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.PERCENT,
                              deps = {"inter_seconds", "intra_seconds", "intra_seconds"})
    public double                                                                       percent_time_in_gc;

    /**
     * peak_non_pause_mb_used plus the shared java_system_max, so it includes Java system memory.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES,
                              deps = "peak_non_pause_mb_used")
    public int                                                                          peak;
    /**
     * committed_mb_used plus the shared java_system_max.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES,
                              deps = "committed_mb_used")
    public int                                                                          used_after_gc_mb;
    /**
     * heap_committed_non_pause_mb plus unreturned_pause_mb.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES,
                              deps = "heap_committed_non_pause_mb")
    public int                                                                          heap_committed_total_mb;
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES,
                              deps = {"heap_committed_total_mb", "off_heap_committed_mb"})
    public int                                                                          total_process_memory_mb;
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES,
                              deps = {"gen_live", "norelocate"})
    public int                                                                          gen_known_live;

    /**
     * Holds the ordinal of the ReasonCodes constant whose name equals label, or the ordinal of
     * Unknown.
     */
    @LogRecordCalculatedField(deps = "label")
    public int                                                                          reason_code;

    /**
     * Static calculated fields hold one value for the whole class, overwritten from the header on
     * the first record after each parser init, so every record reports the same value.
     */
    @LogRecordCalculatedField
    public static C4_FieldTypes.CacheLocation                                           code_cache_location;
    @LogRecordCalculatedField
    public static C4_FieldTypes.CacheLocation                                           monitor_cache_location;

    // Filled from header info
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES)
    public static int                                                                   java_system_max;
    /**
     * Set to 0 when the header has no value.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES)
    public static int                                                                   code_cache_initial_size_mb;
    /**
     * An Integer so it can stay null when the header has no value, unlike the code cache size
     * which falls back to 0.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES)
    public static Integer                                                               monitor_cache_initial_size_mb;

    /**
     * Copied directly from the header's virtual use limits.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES)
    public static int                                                                   new_gen_virtual_use_limit_mb;
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES)
    public static int                                                                   old_and_perm_gen_virtual_use_limit_mb;
    /**
     * Both physical soft limits fall back to java_heap_Xmx_mb when the header value is zero or
     * negative.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES)
    public static int                                                                   new_gen_physical_use_soft_limit_mb;
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES)
    public static int                                                                   old_and_perm_gen_physical_use_soft_limit_mb;

    /**
     * Taken from the header, or from the first record's heap_committed_non_pause_mb when the
     * header has none.
     */
    @LogRecordCalculatedField(defaultUnits = LogUnits.MEGABYTES)
    public static int                                                                   java_heap_Xmx_mb;
    //@formatter:on

    private RelativeTimestamp endTimestamp = null;

    /**
     * Guards the one-time copy of header values into the static fields; reset to false by
     * init_impl so each parse run copies again.
     */
    private static final AtomicBoolean static_fields_initialized = new AtomicBoolean(false);
    /**
     * Reflective handle for code_cache_cap_mb, compared by equals in getDoubleValue to pick out
     * that one field.
     */
    private static final Field code_cache_cap_field = getField(GCRecord.class, "code_cache_cap_mb");

    /**
     * Delegates to the base lookup and only for code_cache_cap_mb with a null result converts
     * code_cache_size_limit_mb from megabytes into the requested units.
     */
    @Override
    public Double getDoubleValue(Field fld, LogUnits targetUnits) {
        Double value = super.getDoubleValue(fld, targetUnits);
        if (value == null && fld.equals(code_cache_cap_field)) {
            value = LogUnits.MEGABYTES.convertTo(code_cache_size_limit_mb, targetUnits);
        }
        return value;
    }

    /**
     * Any type other than exactly "Old" counts as new, including "NTO" and a null type.
     */
    public boolean isNew() {
        return !isOld();
    }

    public boolean isNto() {
        return "NTO".equals(type);
    }

    public boolean isOld() {
        return "Old".equals(type);
    }

    /**
     * Requires diag to be non-null; a diag of three characters or fewer is never a pure full GC,
     * e.g. "0001" is one and "0000" is not.
     */
    private boolean isPureFullGC() {
        return diag.length() > 3 && diag.charAt(3) == '1';
    }

    public boolean isNewPureFullGC() {
        return isNew() && isPureFullGC();
    }

    /**
     * Complements isNewPureFullGC among new cycles; both are false for an Old cycle.
     */
    public boolean isNewNotPureFullGC() {
        return isNew() && !isPureFullGC();
    }

    /**
     * Builds the phase list from up to four pauses and the gaps between them, e.g. start 10, pause
     * 1 at 10.5 for 0.01 and pause 2 at 12.0 give Pre-Mark 10 to 10.5, Pause 1 10.5 to 10.51 and
     * Marking 10.51 to 12.0.
     */
    @Override
    public PhaseInfoList getEventPhasesImpl() {
        // The title uses gc_count, so computeCalculatedFields must have run for the cycle number
        // to be meaningful.
        PhaseInfoList result = new PhaseInfoList(type + " [" + label + "] GC Cycle #" + this.gc_count, TimeUnit.SECONDS);

        // start is the cycle start after the parser's substitution of pause1_start for a zero
        // value.
        RelativeTimestamp cycle_start = RelativeTimestamp.of(start, TimeUnit.SECONDS);

        RelativeTimestamp p1_start = null;
        RelativeTimestamp p1_end = null;
        RelativeTimestamp p2_start = null;
        RelativeTimestamp p2_end = null;
        RelativeTimestamp p3_start = null;
        RelativeTimestamp p3_end = null;
        RelativeTimestamp p4_start = null;
        RelativeTimestamp p4_end = null;
        // A non-positive start leaves both bounds of that pause null, which suppresses the pause
        // and every gap touching it.
        if (pause1_start > 0) {
            p1_start = RelativeTimestamp.of(pause1_start, TimeUnit.SECONDS);
            p1_end = p1_start.shift(pause1_duration, TimeUnit.SECONDS);
        }
        if (pause2_start > 0) {
            p2_start = RelativeTimestamp.of(pause2_start, TimeUnit.SECONDS);
            p2_end = p2_start.shift(pause2_duration, TimeUnit.SECONDS);
        }
        if (pause3_start > 0) {
            p3_start = RelativeTimestamp.of(pause3_start, TimeUnit.SECONDS);
            p3_end = p3_start.shift(pause3_duration, TimeUnit.SECONDS);
        }
        if (pause4_start > 0) {
            p4_start = RelativeTimestamp.of(pause4_start, TimeUnit.SECONDS);
            p4_end = p4_start.shift(pause4_duration, TimeUnit.SECONDS);
        }

        // Pre-Mark runs from the cycle start to the first pause; with no pause 1 it is omitted.
        if (p1_start != null) {
            result.add(new LogRecord.PhaseInfo(cycle_start, p1_start, "Pre-Mark"));
        }
        if (p1_start != null) {
            result.add(new LogRecord.PhaseInfo(p1_start, p1_end, "Pause 1"));
        }
        // A gap phase is added only when the pauses on both sides exist, so a missing pause 2
        // drops both Marking and Refs Processing.
        if (p1_end != null && p2_start != null) {
            result.add(new LogRecord.PhaseInfo(p1_end, p2_start, "Marking"));
        }
        if (p2_start != null) {
            result.add(new LogRecord.PhaseInfo(p2_start, p2_end, "Pause 2"));
        }
        if (p2_end != null && p3_start != null) {
            result.add(new LogRecord.PhaseInfo(p2_end, p3_start, "Refs Processing"));
        }
        if (p3_start != null) {
            result.add(new LogRecord.PhaseInfo(p3_start, p3_end, "Pause 3"));
        }
        if (p3_end != null && p4_start != null) {
            result.add(new LogRecord.PhaseInfo(p3_end, p4_start, "Mark Cleanup And Relocation Setup"));
        }
        if (p4_start != null) {
            result.add(new LogRecord.PhaseInfo(p4_start, p4_end, "Pause 4"));
        }
        // The final phase ends at endTimestamp, which the parser sets from end or, failing that,
        // from the end of pause 4.
        if (p4_end != null) {
            result.add(new LogRecord.PhaseInfo(p4_end, endTimestamp, "Relocation and Fixup"));
        }
        return result;
    }

    /**
     * Returns the end of the cycle rather than its start; null until computeCalculatedFields has
     * set it.
     */
    @Override
    public RelativeTimestamp getEventRelativeTimestampEx() {
        // Relative end of event
        return endTimestamp;
    }

    /**
     * Parses GC rows into GCRecord objects and, per record, fills the derived fields and the
     * class-wide static fields from the looked-up header.
     */
    public static final class Parser extends C4_DoubleHeaderDataParser<GCRecord> {
        /**
         * Four groups of three lines, each a column-name line between two group-title lines; the
         * column lines differ in the heap usage and gens columns (codec_cap, monitors, jsys, zsys,
         * gen-peak).
         */
        private static final String[] firstLineFixupMatrix = new String[]{
                "                         : heap usage MB                                                : gens MB               : heap info MB                : pages                              : intercycle               intracycle               : gc            : threads     delay   : gc    pause 1   pause 2   pause 3   pause 4   : end",
                "type label tot_ct-cyc_ct : max peak cur ppause upause rss codec_cap codec monitors jsys : new old perm internal gen-peak : live frag found cllctd lmtd : prom reloc noreloc rspike sm md lg : sec alloc-rate perm-rate sec alloc-rate perm-rate : thrds md diag : tot delayed avg max : start start dur start dur start dur start dur : end",
                "                         : heap usage MB                                                : gens MB                        : heap info MB                : pages                              : intercycle               intracycle               : gc            : threads     delay   : gc    pause 1   pause 2   pause 3   pause 4   : end",
                "                         :               heap usage MB               :        gens MB        :        heap info MB         :              pages                 :        intercycle               intracycle        :      gc       :    threads  delay   :  gc    pause 1   pause 2   pause 3   pause 4  : end",
                "type label tot_ct-cyc_ct : max peak cur ppause upause rss codec jsys : new old perm internal : live frag found cllctd lmtd : prom reloc noreloc rspike sm md lg : sec alloc-rate perm-rate sec alloc-rate perm-rate : thrds md diag : tot delayed avg max : start start dur start dur start dur start dur : end",
                "                         : heap usage MB                             : gens MB               : heap info MB                : pages                              : intercycle               intracycle               : gc            : threads     delay   : gc    pause 1   pause 2   pause 3   pause 4   : end",
                "                         :            heap usage MB                  :        gens MB        :        heap info MB         :              pages                 :        intercycle               intracycle        :      gc       :    threads  delay   :  gc    pause 1   pause 2   pause 3   pause 4  : end",
                "type label tot_ct-cyc_ct : max peak cur ppause upause rss codec zsys : new old perm internal : live frag found cllctd lmtd : prom reloc noreloc rspike sm md lg : sec alloc-rate perm-rate sec alloc-rate perm-rate : thrds md diag : tot delayed avg max : start start dur start dur start dur start dur : end",
                "                         : heap usage MB                             : gens MB               : heap info MB                : pages                              : intercycle               intracycle               : gc            : threads     delay   : gc    pause 1   pause 2   pause 3   pause 4   : end",
                "                         :               heap usage MB               :        gens MB        :        heap info MB         :              pages                 :        intercycle               intracycle        :      gc       :    threads  delay   :  gc    pause 1   pause 2   pause 3   pause 4  : end",
                "type label tot_ct-cyc_ct : max peak cur ppause upause rss codec zsys : new old perm internal : live frag found cllctd lmtd : prom reloc noreloc rspike sm md lg : sec alloc-rate perm-rate sec alloc-rate perm-rate : thrds md diag : tot delayed avg max : start start dur start dur start dur start dur : end",
                "                         : heap usage MB                             : gens MB               : heap info MB                : pages                              : intercycle               intracycle               : gc            : threads     delay   : gc    pause 1   pause 2   pause 3   pause 4   : end"
        };

        /**
         * Set by init_impl from the lookup; computeCalculatedFields dereferences it on every
         * record, so init_impl must be called first.
         */
        private C4_LogHeader header;

        public Parser() {
            super(GCRecord.class);
        }

        /**
         * Returns the shared array itself, not a copy.
         */
        @Override
        protected String[] getFirstLineFixupMatrix() {
            return firstLineFixupMatrix;
        }

        //@formatter:off
        @Override
        protected void computeCalculatedFields(GCRecord record) throws ParserException {
            // Derives every calculated field of one record, e.g. cycle_id "12-5" gives gc_count 5,
            // and throws ParserException when that number cannot be parsed; a null from parseInt
            // is treated as failure.
            CharSequence gc_count = record.cycle_id.subSequence(record.cycle_id.indexOf('-') + 1, record.cycle_id.length());
            Integer val = TextUtils.parseInt(gc_count);
            if (val == null) {
                throw new ParserException("Unable to parse gc cycle id ->" + gc_count + "<-");
            }
            record.gc_count = val;

            // With no cycle start, the first pause start stands in, so premark_time then comes out
            // as 0.
            if (record.start == 0) {
                record.start = record.pause1_start;
            }
            // premark_time, e.g. pause1_start 10.5 minus start 10 gives 0.5 seconds.
            if (record.pause1_start > 0) {
                record.premark_time = record.pause1_start - record.start;
            }
            // mark_time, e.g. pause 1 at 10.5 lasting 0.01 and pause 2 at 12.0 give 12.0 - 10.51 =
            // 1.49 seconds.
            if (record.pause1_start > 0 && record.pause2_start > 0) {
                record.mark_time = record.pause2_start - (record.pause1_start + record.pause1_duration);
            }
            if (record.pause2_start > 0 && record.pause3_start > 0) {
                record.ref_proc_time = record.pause3_start - (record.pause2_start + record.pause2_duration);
            }
            if (record.pause3_start > 0 && record.pause4_start > 0) {
                record.mcar_setup_time = record.pause4_start - (record.pause3_start + record.pause3_duration);
            }
            // The cycle end is estimated as start + intra_seconds, e.g. 10 + 3 - (12.8 + 0.01) =
            // 0.19 seconds.
            if (record.pause4_start > 0) {
                record.reloc_time = (record.start + record.intra_seconds) - (record.pause4_start + record.pause4_duration);
                // Floored at zero because the estimated end can fall before the end of pause 4.
                record.reloc_time = Math.max(0, record.reloc_time);
            }
            // E.g. inter 9 and intra 1 seconds give 0.1; both zero give NaN and a zero denominator
            // with positive intra gives infinity.
            double ratio = record.intra_seconds / (record.inter_seconds + record.intra_seconds);
            // NaN and infinity fail the comparison with Double.MAX_VALUE and become 0 before
            // scaling to percent, so 0.1 becomes 10.
            ratio = (Math.abs(ratio) <= Double.MAX_VALUE ? ratio : 0) * 100;
            record.percent_time_in_gc = ratio;

            // Init static fields from the header once
            if (static_fields_initialized.compareAndSet(false, true)) {
                // Only the first record after init_impl runs this block; a missing Xmx is filled
                // from that record and written back into the header for later use.
                if (header.java_heap_Xmx_mb == null) {
                    // Seems header has no java_heap_Xmx_mb
                    // Lets use the heap commitment level
                    header.java_heap_Xmx_mb = record.heap_committed_non_pause_mb;
                }
                // Class variables. Assign once
                final int xmx = header.java_heap_Xmx_mb;

                // The header value is read after the fallback above, so it is never null here.
                java_heap_Xmx_mb = header.java_heap_Xmx_mb;
                new_gen_virtual_use_limit_mb               = header.new_gen_virtual_use_limit;
                old_and_perm_gen_virtual_use_limit_mb      = header.old_and_perm_gen_virtual_use_limit;
                // A soft limit of zero or less in the header is replaced by the Xmx value.
                new_gen_physical_use_soft_limit_mb         = header.new_gen_physical_use_soft_limit > 0         ? header.new_gen_physical_use_soft_limit          : xmx;
                old_and_perm_gen_physical_use_soft_limit_mb= header.old_and_perm_gen_physical_use_soft_limit > 0? header.old_and_perm_gen_physical_use_soft_limit : xmx;

                // Copied as is, including null.
                code_cache_location                = header.code_cache_location;
                // When the header has no value, the static is reset to its class default.
                if (header.code_cache_initial_size_mb != null) { // if it's null use class default(0)
                    code_cache_initial_size_mb             = header.code_cache_initial_size_mb;
                } else {
                    code_cache_initial_size_mb             = 0;
                }

                monitor_cache_location             = header.monitor_cache_location;
                // Null is kept as null here, unlike the code cache size.
                if (header.monitor_cache_initial_size_mb != null) { // if it's null use class default(null)
                    monitor_cache_initial_size_mb          = header.monitor_cache_initial_size_mb;
                } else {
                    monitor_cache_initial_size_mb          = null;
                }

                // Non-zero only for logs whose header reports a Java system maximum; it is added
                // to peak and used_after_gc_mb of every record.
                java_system_max                    = header.javaSystemMax_mb;

                // The java system max memory == 0 for the old impl an the field did not exist(
                // for the mapping we can assume that zsys_max > 0 means new impl zsys_max == 0 old impl
                if ((header.use_zmm == null) && (java_system_max > 0)) {
                    // Only an unset use_zmm is inferred; an explicit value in the header is kept.
                    header.use_zmm = true;
                }
            }

            // Uses the static java_system_max set above, so the first record already sees the
            // header value.
            record.peak                        = record.peak_non_pause_mb_used + java_system_max;
            record.used_after_gc_mb            = record.committed_mb_used + java_system_max;
            // Total commitment is the non-pause commitment plus memory not returned after pauses,
            // e.g. 1000 + 50 = 1050, then plus off-heap 200 gives 1250.
            record.heap_committed_total_mb     = record.heap_committed_non_pause_mb + record.unreturned_pause_mb;
            record.total_process_memory_mb     = record.heap_committed_total_mb + record.off_heap_committed_mb;
            // A null limit in the header leaves the record's field unchanged.
            if (header.code_cache_size_limit_mb != null) {
                record.code_cache_size_limit_mb    = header.code_cache_size_limit_mb;
            }
            if (header.monitor_cache_size_limit_mb != null) {
                record.monitor_cache_size_limit_mb = header.monitor_cache_size_limit_mb;
            }
            // E.g. gen_live 100 and norelocate 30 give 40; gen_live 50 and norelocate 30 give 0.
            record.gen_known_live              = Math.max(0, record.gen_live - 2 * record.norelocate);

            // Boolean.TRUE.equals also treats a null use_zmm as false.
            if (Boolean.TRUE.equals(header.use_zmm)) {
                // E.g. peak 1200 against commitment 1000 gives 200; a peak below the commitment
                // gives 0.
                record.peak_contingency_use_mb     = Math.max(0, record.peak - record.heap_committed_non_pause_mb);
                record.after_gc_contingency_use_mb = Math.max(0, record.used_after_gc_mb - record.heap_committed_non_pause_mb);
            }

            // valueOf matches the constant name exactly and case-sensitively, e.g. "Alo" gives ID
            // 2.
            try {
                // Any label that names no constant falls into the catch and is stored as Unknown's
                // ID 0.
                ReasonCodes code = ReasonCodes.valueOf(record.label);
                record.reason_code = code.toID();
            } catch (IllegalArgumentException ex) {
                // Ignore - unexpected reason code
                record.reason_code = ReasonCodes.Unknown.toID();
            }

            // A non-positive end uses the end of pause 4, e.g. 20 + 0.005 = 20.005 seconds.
            record.endTimestamp = (record.end > 0) ?
                    RelativeTimestamp.of(record.end, TimeUnit.SECONDS):
                    RelativeTimestamp.of(record.pause4_start + record.pause4_duration, TimeUnit.SECONDS);
        }
        //@formatter:on

        @Override
        public void init_impl(Lookup lookup) {
            // Resetting the flag makes the next record copy this header's values into the shared
            // static fields.
            static_fields_initialized.set(false);
            // Later code dereferences this without a null check, so the lookup must contain a
            // C4_LogHeader.
            header = lookup.lookup(C4_LogHeader.class);
        }
    }

    /**
     * The ordinal is the stored numeric ID, so inserting or reordering constants changes what
     * earlier IDs decode to; Unknown must stay first because it maps to 0.
     */
    public enum ReasonCodes {
        Unknown("Unknown"),
        Max("Heuristic Trigger"),
        Alo("Allocation Failure"),
        Res("System Res Limit"),
        Mem("System Java Limit"),
        Sys("System.gc()"),
        TI("JVMTI Force GC"),
        HI("Heap Inspection"),
        TIIOH("JVMTI Heap Iter"),
        TIIOR("JVMTI Obj Iter"),
        RNI("RNImage Force GC"),
        HD("Heap Dump");

        /**
         * Cached once because values() returns a new array on every call.
         */
        private final static ReasonCodes[] codes = ReasonCodes.values();
        /**
         * Descriptions in ordinal order, so index i holds the description for ID i.
         */
        private final static String[] labels = Arrays.stream(codes).map(c -> c.descr).collect(Collectors.toList()).toArray(new String[0]);

        private final String descr;

        ReasonCodes(String descr) {
            this.descr = descr;
        }

        public String getDescr() {
            return descr;
        }

        /**
         * Out-of-range IDs, negative or too large, return Unknown instead of throwing.
         */
        public static ReasonCodes fromID(int id) {
            return (id >= 0 && id < codes.length) ? codes[id] : Unknown;
        }

        /**
         * The inverse of fromID, e.g. HD returns 11.
         */
        public int toID() {
            return ordinal();
        }

        /**
         * Turns a numeric reason_code value back into its description for display.
         */
        public static class GCInfoLabelConverter implements LogRecordLabelConverter {
            @Override
            public String convert(double value) {
                // The cast truncates toward zero, e.g. 2.7 becomes 2 and gives "Allocation
                // Failure"; values that map outside the range give "Unknown".
                return ReasonCodes.fromID((int)value).getDescr();
            }
            @Override
            public String[] getLabels() {
                return labels;
            }
        }
    }
}
