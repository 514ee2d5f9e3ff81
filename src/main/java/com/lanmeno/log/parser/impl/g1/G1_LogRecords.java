/*
 * Defines the record types the G1 parser fills from single log lines, with one public field per
 * value. Annotations on each record name its parser class and the separators, field prefixes or
 * regex used to split the line. Most records use the generic SingleLineRecordParser, while
 * G1_GCPauseWithMemStats has a hand-written scanner for 'GC pause' lines. Its parser stores the
 * pause's cycle duration in G1_ParserState, and G1_GCHeapStats reads it back when a later
 * Eden/Survivors/Heap line is processed. Both of these parsers derive an allocation rate and the
 * gap between cycles from the previous record of their own type.
 */
package com.lanmeno.log.parser.impl.g1;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogFieldTypes.Duration;
import com.lanmeno.log.parser.api.LogFieldTypes.Size;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.cms.CMS_FieldTypes;
import com.lanmeno.log.parser.impl.spi.annotations.GCLogFieldsLineDataParserParams;
import com.lanmeno.log.parser.impl.spi.annotations.GCLogLineData;
import com.lanmeno.log.parser.impl.support.SingleLineRecordParser;
import com.lanmeno.log.parser.spi.annotations.LogLineField;
import com.lanmeno.log.parser.utils.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("PublicInnerClass")
public final class G1_LogRecords {
    
    /**
     * Private constructor: the class only groups the nested record types.
     */
    private G1_LogRecords() {
    }

    /**
     * Separators cover the colon, the comma and both brackets around the prefixed values, as in a
     * line like '[Parallel Time: 25.3 ms, GC Workers: 4]'.
     */
    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(separators = "]:,[")
    public static final class G1_ParallelPhaseStats extends LogRecord {
        
        @LogLineField(prefix = "Parallel Time")
        public Duration duration;
        @LogLineField(prefix = "GC Workers")
        public int   workers;
    }
    
    /**
     * The values after 'user=', 'sys=' and 'real=' carry no unit of their own, so defaultUnits
     * makes them seconds.
     */
    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(separators = ",= ")
    public static final class G1_CPUTimes extends LogRecord {
        
        @LogLineField(prefix = "user", defaultUnits = LogUnits.SECONDS)
        public Duration user;
        @LogLineField(prefix = "sys", defaultUnits = LogUnits.SECONDS)
        public Duration sys;
        @LogLineField(prefix = "real", defaultUnits = LogUnits.SECONDS)
        public Duration real;
    }

    /**
     * This record and the ones down to G1_FreeCSetDuration each hold one duration found after its
     * prefix, split at ':'.
     */
    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(separators = ":")
    public static final class G1_CodeRootFixupDuration extends LogRecord {
        
        @LogLineField(prefix = "Code Root Fixup")
        public Duration duration;
    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(separators = ":")
    public static final class G1_CodeRootPurgeDuration extends LogRecord {
        
        @LogLineField(prefix = "Code Root Purge")
        public Duration duration;
    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(separators = ":")
    public static final class G1_ClearCardTableDuration extends LogRecord {
        
        @LogLineField(prefix = "Clear CT")
        public Duration duration;
    }
    
    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(separators = ":")
    public static final class G1_OtherDuration extends LogRecord {
        
        @LogLineField(prefix = "Other")
        public Duration duration;
    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(separators = ":")
    public static final class G1_ChooseCSetDuration extends LogRecord {
        
        @LogLineField(prefix = "Choose CSet")
        public Duration duration;
    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(separators = ":")
    public static final class G1_RefProcDuration extends LogRecord {
        
        @LogLineField(prefix = "Ref Proc")
        public Duration duration;
    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(separators = ":")
    public static final class G1_RefEnqDuration extends LogRecord {
        
        @LogLineField(prefix = "Ref Enq")
        public Duration duration;
    }
    
    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(separators = ":")
    public static final class G1_RedirtyCardsDuration extends LogRecord {
        
        @LogLineField(prefix = "Redirty Cards")
        public Duration duration;
    }
    
    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(separators = ":")
    public static final class G1_HumongousRegisterDuration extends LogRecord {
        
        @LogLineField(prefix = "Humongous Register")
        public Duration duration;
    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(separators = ":")
    public static final class G1_HumongousReclaimDuration extends LogRecord {
        
        @LogLineField(prefix = "Humongous Reclaim")
        public Duration duration;
    }

    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(separators = ":")
    public static final class G1_FreeCSetDuration extends LogRecord {
        
        @LogLineField(prefix = "Free CSet")
        public Duration duration;
    }
    
    /**
     * Per-worker summary in which a value with no unit is read as milliseconds; the empty
     * subclasses near the end of the class reuse these fields for each worker phase.
     */
    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(separators = ":, ")
    public static class G1_GCParallelPhaseDurationStats extends LogRecord {
        
        @LogLineField(prefix = "Min", defaultUnits = LogUnits.MILLISECONDS)
        public Duration min;
        @LogLineField(prefix = "Max", defaultUnits = LogUnits.MILLISECONDS)
        public Duration max;
        @LogLineField(prefix = "Avg", defaultUnits = LogUnits.MILLISECONDS)
        public Duration avg;
        @LogLineField(prefix = "Diff", defaultUnits = LogUnits.MILLISECONDS)
        public Duration diff;
        @LogLineField(prefix = "Sum", defaultUnits = LogUnits.MILLISECONDS)
        public Duration sum;
    }

    /**
     * Same Min/Max/Avg/Diff/Sum layout but as plain numbers, for phases that report counts rather
     * than times.
     */
    @GCLogLineData(parserClass = SingleLineRecordParser.class)
    @GCLogFieldsLineDataParserParams(separators = ":, ")
    public static class G1_GCParallelPhaseStats extends LogRecord {
        
        @LogLineField(prefix = "Min")
        public double min;
        @LogLineField(prefix = "Max")
        public double max;
        @LogLineField(prefix = "Avg")
        public double avg;
        @LogLineField(prefix = "Diff")
        public double diff;
        @LogLineField(prefix = "Sum")
        public double sum;
    }

    /**
     * The fields are set by the hand-written Parser below, not by prefixes; allocationRate and
     * interCycleDuration are computed in postProcessRecord from the previous pause.
     */
    @GCLogLineData(parserClass = G1_GCPauseWithMemStats.Parser.class)
    @GCLogFieldsLineDataParserParams
    public static final class G1_GCPauseWithMemStats extends LogRecord {
        
        @LogLineField
        public G1_FieldTypes.GCPauseType    type;
        @LogLineField
        public CMS_FieldTypes.Generation    generation;
        @LogLineField
        public Size                         useBeforeGC;
        @LogLineField
        public Size                         useAfterGC;
        @LogLineField
        public Size                         allocated;
        @LogLineField
        public Duration                     cycleDuration;
        @LogLineField 
        public double                       allocationRate;
        @LogLineField
        public Duration                     interCycleDuration;
        
        /**
         * Parses the whole string as one duration and stores it through Parser's reflective
         * handle; any ParserException from Duration.fromString reaches the caller.
         */
        void setGCCycleDurationFrom(String line) throws ParserException {
            this.setFieldValue(Parser.cycleDuration, Duration.fromString(line, null));
        }
        
        @SuppressWarnings({"UseOfObsoleteCollectionType", "AssignmentToCollectionOrArrayFieldFromParameter", "NestedAssignment"})
        public static class Parser extends SingleLineRecordParser<G1_GCPauseWithMemStats, G1_ParserState> {
            
            // Reflective handles to the record's public fields, resolved once when Parser is
            // initialised; each name passed to getField must match a field exactly, or class
            // initialisation fails with InternalError.
            private static final Field 
                type, generation, useBeforeGC, useAfterGC, allocated, cycleDuration, allocationRate, interCycleDuration;
            static {
                try {
                    type = G1_GCPauseWithMemStats.class.getField("type");
                    generation = G1_GCPauseWithMemStats.class.getField("generation");
                    useBeforeGC = G1_GCPauseWithMemStats.class.getField("useBeforeGC");
                    useAfterGC = G1_GCPauseWithMemStats.class.getField("useAfterGC");
                    allocated = G1_GCPauseWithMemStats.class.getField("allocated");
                    cycleDuration = G1_GCPauseWithMemStats.class.getField("cycleDuration");
                    allocationRate = G1_GCPauseWithMemStats.class.getField("allocationRate");
                    interCycleDuration = G1_GCPauseWithMemStats.class.getField("interCycleDuration");
                } catch (NoSuchFieldException ex) {
                    throw new InternalError(ex);
                }
            }

            public Parser(Class<G1_GCPauseWithMemStats> klass) {
                super(klass);
            }

            @Override
            public List<G1_GCPauseWithMemStats> parseDataChunk(CharSequence line) {
                // Lexemes are mapped by position: 0 is the pause type, 1 the generation, and the
                // remaining lexemes are read according to their count.
                return parseGCPauseLine(line, (lexems, has_duration) -> {
                    int    size = lexems.size();
                    G1_GCPauseWithMemStats  stats = new G1_GCPauseWithMemStats();
                    stats.setFieldValue(type, G1_FieldTypes.GCPauseType.fromString(lexems.get(0).toString(), null));
                    stats.setFieldValue(generation, CMS_FieldTypes.Generation.fromString(lexems.get(1).toString(), null));
                    
                    try {
                        // Trace: '(G1 Evacuation Pause) (young) 12M->8432K(123M), 0.0273541 secs]'
                        // gives six lexemes, so useBeforeGC=12M, useAfterGC=8432K, allocated=123M,
                        // and cycleDuration is parsed from '0.0273541 secs]'.
                        if (size == 6) {
                            stats.setFieldValue(useBeforeGC, Size.fromString(lexems.get(2).toString(), null));
                            stats.setFieldValue(useAfterGC, Size.fromString(lexems.get(3).toString(), null));
                            stats.setFieldValue(allocated, Size.fromString(lexems.get(4).toString(), null));
                            stats.setFieldValue(cycleDuration, Duration.fromString(lexems.get(5).toString(), null));
                        } else if (size == 3 && has_duration) {
                            stats.setFieldValue(cycleDuration, Duration.fromString(lexems.get(2).toString(), null));
                        }
                    } catch (ParserException ex) {
                        // A bad size or duration is logged and the record is still returned,
                        // keeping the fields set before the failure.
                        Logger.getLogger(G1_LogRecords.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    return stats;
                });
            }

            @Override
            public void postProcessRecord(G1_GCPauseWithMemStats record, G1_ParserState state) {
                // Stored even when null, so a heap-stats record processed later never takes a
                // duration from an older pause.
                state.setCurrentGCCycleDuration(record.cycleDuration);
                // The state's last pause record serves as the previous cycle; if any check fails,
                // allocationRate stays 0.0 and interCycleDuration stays null.
                G1_GCPauseWithMemStats prev = state.getLastRecordOfType(G1_GCPauseWithMemStats.class);
                if (prev != null  &&  prev.useBeforeGC != null  &&  record.useBeforeGC != null  &&
                    record.cycleDuration != null) {
                    // Line timestamp minus the pause length gives the moment this pause started,
                    // in nanoseconds.
                    long    currentStart = state.getCurrentLineRelativeTimestamp().getInUnits(TimeUnit.NANOSECONDS) - 
                                            record.cycleDuration.getNanos();
                    double   previousEnd = prev.getEventRelativeTimestamp(TimeUnit.NANOSECONDS);
                    // Growth in use from the end of the previous pause to the start of this one,
                    // clamped at zero so a shrink never gives a negative rate.
                    double   allocatedMb = Math.max(0.0, LogUnits.BYTES.convertTo(record.useBeforeGC.getBytes() - prev.useAfterGC.getBytes(), LogUnits.MEGABYTES));
                    double   ms_diff = LogUnits.NANOSECONDS.convertTo((currentStart - previousEnd), LogUnits.MILLISECONDS);
                    // Gaps of 1 ms or less are skipped to avoid dividing by zero or a tiny value.
                    // Example: the previous pause ended at 2,000 ms, this one started at 3,000 ms,
                    // and use grew from 8 MB to 108 MB, so 100 MB / 1,000 ms, scaled from per
                    // millisecond to per second, gives 100 MB/s.
                    if (ms_diff > 1.0) {
                        this.accessor.setFieldValue(record, allocationRate, allocatedMb / ms_diff * LogUnits.SECONDS.convertTo(1.0, LogUnits.MILLISECONDS));
                    }
                    // Set even for short gaps, so it can be zero or negative when the previous end
                    // lies after the computed start.
                    record.setFieldValue(interCycleDuration, new Duration(currentStart - previousEnd, LogUnits.NANOSECONDS));
                }
            }

            /**
             * GC pause (G1 Evacuation Pause) (young) 12M->8432K(123M), 0.0273541 secs]
             * GC pause (Full GC) 436M->356M(444M), 2.7895771 secs
             */
            private List<G1_GCPauseWithMemStats> parseGCPauseLine(CharSequence line, BiFunction<List<CharSequence>, Boolean, G1_GCPauseWithMemStats> factory) {
                // Single-pass scan after the 9-character 'GC pause ' prefix. Outside brackets, a
                // space, '-' or '>' ends a word, each top-level bracket group becomes one lexeme,
                // and a top-level comma takes the trimmed rest of the line as the last lexeme.
                List<CharSequence> lexems = new ArrayList<>();
                int                 length = line.length();
                // A lex_start of 0 means no lexeme is open, which works because the scan starts at
                // 9. br_nesting counts open brackets, so nested ones stay inside one lexeme.
                int               br_nesting = 0, lex_start = 0;
                boolean                 in_ws = true, has_duration = false;
                for (int pos = "GC pause ".length(); pos < length; pos++) {
                    char c = line.charAt(pos);
                    if (br_nesting == 0) {
                        switch (c) {
                            case ' ':
                            case '-':
                            case '>':
                                if (lex_start > 0) {
                                    lexems.add(line.subSequence(lex_start, pos));
                                    lex_start = 0;
                                }
                                in_ws = true;
                                break;

                            // A word touching the bracket, such as '8432K(', is emitted first;
                            // lex_start then points past the bracket, so the group's text excludes
                            // it.
                            case '(':
                                if (lex_start > 0) {
                                    lexems.add(line.subSequence(lex_start, pos));
                                }
                                br_nesting++;
                                lex_start = ++pos;
                                in_ws = false;
                                break;
                                
                            // has_duration records that a comma was seen; setting pos to length
                            // makes the loop condition fail after the increment.
                            case ',':
                                lexems.add(TextUtils.trim(line.subSequence(pos+1, length)));
                                has_duration = true;
                                pos = length;  // break for-loop
                                break;
                                
                            default:
                                if (in_ws) {
                                    lex_start = pos;
                                    in_ws = false;
                                }
                                break;
                        }
                    } else {
                        switch (c) {
                            case '(':
                                br_nesting++;
                                break;
                            case ')':
                                // Only the bracket that closes the outermost group emits a lexeme,
                                // so '(a (b))' yields the single lexeme 'a (b)'.
                                if (--br_nesting == 0) {
                                    lexems.add(line.subSequence(lex_start, pos));
                                    lex_start = 0;
                                }
                                break;
                        }
                    }
                }
                // A word still open at the end of a line with no comma is added here.
                if (lex_start > 0) {
                    lexems.add(line.subSequence(lex_start, length));
                }
                // With fewer than two lexemes there is no type and generation, so null is returned
                // instead of a list.
                return lexems.size() < 2 ? null : Collections.singletonList(factory.apply(lexems, has_duration));
            }
        }
    }

    /**
     * Four capture groups in the same order as the four fields; 'GC cleanup 12M->8M(128M), 0.0012
     * secs' gives '12M', '8M', '128M' and '0.0012 secs'.
     */
    @GCLogLineData(parserClass = G1_GCCleanupStats.Parser.class)
    @GCLogFieldsLineDataParserParams(regex="GC cleanup (.*)->(.*)\\((.*)\\), (.*)")
    public static final class G1_GCCleanupStats extends LogRecord {
        
        @LogLineField
        public Size     useBeforeGC;
        @LogLineField
        public Size     useAfterGC;
        @LogLineField
        public Size     allocated;
        @LogLineField
        public Duration duration;
        
        public static class Parser extends SingleLineRecordParser<G1_GCCleanupStats, G1_ParserState> {
            public Parser(Class<G1_GCCleanupStats> klass) {
                super(klass);
            }
        }
    }
    
    /**
     * This record and the concurrent-phase records below rely on the generic parser, with one
     * regex group holding the duration.
     */
    @GCLogLineData(parserClass = G1_GCRemarkStats.Parser.class)
    @GCLogFieldsLineDataParserParams(regex = "GC remark, (.*)")
    public static final class G1_GCRemarkStats extends LogRecord {
        
        @LogLineField
        public Duration duration;
        
        public static class Parser extends SingleLineRecordParser<G1_GCRemarkStats, G1_ParserState> {
            public Parser(Class<G1_GCRemarkStats> klass) {
                super(klass);
            }
        }
    }
    
    @GCLogLineData(parserClass = G1_GCConcurrentMark.Parser.class)
    @GCLogFieldsLineDataParserParams(regex = "GC concurrent-mark-end, (.*)")
    public static final class G1_GCConcurrentMark extends LogRecord {
        
        @LogLineField
        public Duration duration;
        
        public static class Parser extends SingleLineRecordParser<G1_GCConcurrentMark, G1_ParserState> {
            public Parser(Class<G1_GCConcurrentMark> klass) {
                super(klass);
            }
        }
    }
    
    @GCLogLineData(parserClass = G1_GCConcurrentCleanup.Parser.class)
    @GCLogFieldsLineDataParserParams(regex = "GC concurrent-cleanup-end, (.*)")
    public static final class G1_GCConcurrentCleanup extends LogRecord {
        
        @LogLineField
        public Duration duration;
        
        public static class Parser extends SingleLineRecordParser<G1_GCConcurrentCleanup, G1_ParserState> {
            public Parser(Class<G1_GCConcurrentCleanup> klass) {
                super(klass);
            }
        }
    }

    @GCLogLineData(parserClass = G1_GCConcurrentRootScan.Parser.class)
    @GCLogFieldsLineDataParserParams(regex = "GC concurrent-root-region-scan-end, (.*)")
    public static final class G1_GCConcurrentRootScan extends LogRecord {
        
        @LogLineField
        public Duration duration;
        
        public static class Parser extends SingleLineRecordParser<G1_GCConcurrentRootScan, G1_ParserState> {
            public Parser(Class<G1_GCConcurrentRootScan> klass) {
                super(klass);
            }
        }
    }

    /**
     * [Eden: 12.0M(20.0M)->0.0B(28.0M) Survivors: 0.0B->4096.0K Heap: 12.0M(128.0M)->709.5K(128.0M)]
     */
    @GCLogLineData(parserClass = G1_GCHeapStats.Parser.class)
    @GCLogFieldsLineDataParserParams(regex = "Eden: (.*)\\((.*)\\)->(.*)\\((.*)\\) Survivors: (.*)->(.*) Heap: (.*)\\((.*)\\)->(.*)\\((.*)\\)")
    public static final class G1_GCHeapStats extends LogRecord {
        
        /**
         * The regex has ten groups, listed in the same order as the ten Size fields declared here.
         */
        @LogLineField
        public Size edenUseBefore, edenAllocatedBefore, edenUseAfter, edenAllocatedAfter;
        @LogLineField
        public Size survivorsUseBefore, survivorsUseAfter;
        @LogLineField
        public Size heapUseBefore, heapAllocatedBefore, heapUseAfter, heapAllocatedAfter;
        /**
         * These three fields have no regex group; postProcessRecord fills them.
         */
        @LogLineField
        public Duration     cycleDuration;
        @LogLineField 
        public double       allocationRate;
        @LogLineField
        public Duration     interCycleDuration;
        
        public static class Parser extends SingleLineRecordParser<G1_GCHeapStats, G1_ParserState> {
            
            /**
             * getField throws the checked NoSuchFieldException inside instance initialisers, so
             * every constructor must declare it, hence the throws clause below.
             */
            private final Field cycleDuration = G1_GCHeapStats.class.getField("cycleDuration");
            private final Field allocationRate = G1_GCHeapStats.class.getField("allocationRate");
            private final Field interCycleDuration = G1_GCHeapStats.class.getField("interCycleDuration");

            public Parser(Class<G1_GCHeapStats> klass) throws NoSuchFieldException {
                super(klass);
            }

            @Override
            public void postProcessRecord(G1_GCHeapStats record, G1_ParserState state) {
                // Duration stored by the most recent pause record; without one, nothing is
                // computed and the three derived fields keep their defaults.
                Duration gcCycleDuration = state.getCurrentGCCycleDuration();
                if (gcCycleDuration != null) {
                    this.accessor.setFieldValue(record, cycleDuration, gcCycleDuration);
                    G1_GCHeapStats prev = state.getLastRecordOfType(G1_GCHeapStats.class);
                    if (prev != null) {
                        long    currentStart = state.getCurrentLineRelativeTimestamp().getInUnits(TimeUnit.NANOSECONDS) - 
                                                gcCycleDuration.getNanos();
                        double   previousEnd = prev.getEventRelativeTimestamp(TimeUnit.NANOSECONDS);
                        // Same arithmetic as in the pause record, but allocation is measured from
                        // eden: eden in use before this pause minus eden in use after the previous
                        // one.
                        double   allocatedMb = Math.max(0.0, LogUnits.BYTES.convertTo(record.edenUseBefore.getBytes() - prev.edenUseAfter.getBytes(), LogUnits.MEGABYTES));
                        double   ms_diff = LogUnits.NANOSECONDS.convertTo((currentStart - previousEnd), LogUnits.MILLISECONDS);
                        if (ms_diff > 1.0) {
                            this.accessor.setFieldValue(record, allocationRate, allocatedMb / ms_diff * LogUnits.SECONDS.convertTo(1.0, LogUnits.MILLISECONDS));
                        }
                        // Set whenever a previous heap record exists, even when the rate was
                        // skipped for a gap of 1 ms or less.
                        this.accessor.setFieldValue(record, interCycleDuration, new Duration(currentStart - previousEnd, LogUnits.NANOSECONDS));
                    }
                }
            }
        }
    }
    
    /**
     * These empty subclasses add no fields; each gives one worker phase its own record type over
     * the inherited fields.
     */
    public static class G1_GCWorkerStartDurationStats extends G1_GCParallelPhaseDurationStats {
    }
    
    public static class G1_ExtRootScanningDurationStats extends G1_GCParallelPhaseDurationStats {
    }

    public static class G1_UpdateRootSetDurationStats extends G1_GCParallelPhaseDurationStats {
    }
    
    /**
     * Counted rather than timed, so it extends the plain-number stats, as
     * G1_TerminationAttemptsStats does.
     */
    public static class G1_ProcessBuffersStats extends G1_GCParallelPhaseStats {
    }
    
    public static class G1_ScanRSDurationStats extends G1_GCParallelPhaseDurationStats {
    }
    
    public static class G1_CodeRootScanningDurationStats extends G1_GCParallelPhaseDurationStats {
    }

    public static class G1_ObjectCopyDurationStats extends G1_GCParallelPhaseDurationStats {
    }
    
    public static class G1_TerminationDurationStats extends G1_GCParallelPhaseDurationStats {
    }
    
    public static class G1_TerminationAttemptsStats extends G1_GCParallelPhaseStats {
    }

    public static class G1_GCWorkerOtherDurationStats extends G1_GCParallelPhaseDurationStats {
    }

    public static class G1_GCWorkerTotalDurationStats extends G1_GCParallelPhaseDurationStats {
    }
    
    public static class G1_GCWorkerEndDurationStats extends G1_GCParallelPhaseDurationStats {
    }
    
    @GCLogLineData(parserClass = G1_ApplicationStoppedTime.Parser.class)
    @GCLogFieldsLineDataParserParams(regex = "Total time for which application threads were stopped: ([0-9.]*) seconds, Stopping threads took: ([0-9.]*) seconds")
    public static final class G1_ApplicationStoppedTime extends LogRecord {
        
        /**
         * Both regex groups accept only digits and dots, so no unit reaches these fields and
         * defaultUnits makes both values seconds.
         */
        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public Duration     stoppedTime;
        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public Duration     stoppingTime;
        
        public static class Parser extends SingleLineRecordParser<G1_ApplicationStoppedTime, G1_ParserState> {
            public Parser(Class<G1_ApplicationStoppedTime> klass) {
                super(klass);
            }
        }
    }
}
