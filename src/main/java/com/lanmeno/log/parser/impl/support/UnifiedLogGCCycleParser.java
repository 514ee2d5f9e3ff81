/*
 * Groups unified GC log lines by their GC cycle ID and sends each cycle's lines to one cycle
 * parser chosen by prefix. parseLogLineImpl resets the shared state and stores the line's cycle
 * ID. getLogRecordsImpl then feeds the line to the summary support and to parseLineData.
 * parseLineData uses the parser already bound to that cycle, or binds the first parser whose
 * prefix matches and replays lines buffered for the cycle. Each cycle parser keeps one record
 * across lines and tries its regexes in rotation. Its postProcessRecord derives interCycleDuration
 * from the previous record of the same class.
 */
package com.lanmeno.log.parser.impl.support;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.spi.LogSummary;
import com.lanmeno.log.parser.api.LogFieldTypes;
import com.lanmeno.log.parser.api.LogLineWithTime;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.LogLineParser;
import com.lanmeno.log.parser.impl.UnifiedParserState;
import com.lanmeno.log.parser.spi.LogParserImpl;
import com.lanmeno.log.parser.spi.annotations.LogRecordCalculatedField;
import com.lanmeno.log.parser.spi.annotations.LogRecordField;
import com.lanmeno.log.parser.utils.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles parsing of the Unified GC log lines with tags [gc,start ] and [gc,info ] similar to:
 *
 * <pre>
 * {@code
 * [2.900s][info][gc,start     ] GC(3) Pause Init Mark
 * [2.901s][info][gc,marking   ] GC(3) Thread 12 terminated after 0 steps with max queue overflow
 * [2.908s][info][gc,marking   ] GC(3) Concurrent Marking 8M (23M) 18ms 462.527MB/s
 * [2.908s][info][gc,ref       ] GC(3) Concurrent Process Non-Strong References
 * [2.913s][info][gc,ref       ] GC(3) Concurrent Process Non-Strong References 5.192ms
 * }
 * </pre>
 */
public abstract class UnifiedLogGCCycleParser <
                        StateType extends UnifiedParserState,
                        SummaryType extends LogSummary
                                              > extends LogParserImpl<StateType> {

    /**
     * Pairs a compiled regex with a callback that fills the cycle's shared record from a match. A
     * null result means nothing is emitted for that line; a non-null list holds records to emit.
     */
    public static final class GCCycleLineParser <R extends GCCycleRecord> {
        private final Pattern pattern;
        private final BiFunction<R, Matcher, List<R>> consumer;

        /**
         * The regex is compiled once here, so a bad pattern fails with PatternSyntaxException when
         * the parser is built, not while lines are read.
         */
        private GCCycleLineParser(String pattern, BiFunction<R, Matcher, List<R>> consumer) {
            this.pattern = Pattern.compile(pattern);
            this.consumer = consumer;
        }

        /**
         * Only creates the matcher; the caller runs matches(), which needs the whole line to
         * match, not just a part of it.
         */
        private Matcher matches(CharSequence line) {
            return pattern.matcher(line);
        }

        private List<R> process(R r, Matcher m) {
            return consumer.apply(r, m);
        }
    }

    /**
     * Parses the lines of one kind of cycle. patternIdx and record carry over between lines, so an
     * instance serves one cycle at a time, and reset() must run before it is reused for another.
     */
    public static abstract class GCCycleParser <R extends GCCycleRecord, S extends UnifiedParserState>
                                    extends LogLineParser<R, S> {
        /**
         * Filled by subclasses; the order of registration is the order the rotation in process
         * follows.
         */
        protected final List<GCCycleLineParser<R>>  lineParsers = new ArrayList<>();
        private final String                        prefix;
        private final Function<Integer, R>          recordInit;
        /**
         * Index of the last line parser tried. reset() sets it to -1, so the next line starts at
         * index 0.
         */
        private       int                           patternIdx;
        /**
         * Record being filled for the current cycle. It is created on the first matching line,
         * kept after records are emitted, and cleared only by reset().
         */
        private       R                             record;

        public GCCycleParser(String prefix, Function<Integer, R> init) {
            this.prefix    = prefix;
            this.recordInit = init;
        }

        public static <R extends GCCycleRecord> GCCycleLineParser<R> of(String pattern, BiFunction<R, Matcher, List<R>> consumer) {
            return new GCCycleLineParser<>(pattern, consumer);
        }

        @Override
        public List<R> parseDataChunk(CharSequence dataChunk) {
            // Lines reach this parser only through process, so the generic chunk entry point
            // throws.
            throw new InternalError("Should not be called");
        }

        public boolean canParse(CharSequence data) {
            return TextUtils.startsWith(data, prefix);
        }

        /**
         * Each call tries every line parser at most once, starting just after the last one used
         * and wrapping around, so lines that arrive in registered order usually match on the first
         * try. With 3 parsers and patternIdx 0 the order is 1, 2, 0. A match whose callback
         * returns null does not stop the loop. If no parser yields a list, an empty list is
         * returned.
         */
        public List<R> process(S state, Integer cycleID, CharSequence line) {
            for (int i = 0; i < lineParsers.size(); i++) {
                patternIdx = (patternIdx + 1) % lineParsers.size();
                GCCycleLineParser<R> p = lineParsers.get(patternIdx);
                Matcher m = p.matches(line);
                if (m.matches()) {
                    if (record == null) {
                        record = recordInit.apply(cycleID);
                    }
                    List<R> records = p.process(record, m);
                    if (records != null) {
                        records.forEach(r -> postProcessRecord(record, state));
                        return records;
                    }
                }
            }
            return Collections.emptyList();
        }

        /**
         * Final, so subclasses extend it only through the three-argument hook. The previous record
         * is looked up by the record's concrete class, so cycles of different kinds do not affect
         * each other.
         */
        @Override
        public final void postProcessRecord(R record, S state) {
            R prev = (R) state.getLastRecordOfType(record.getClass());
            if (prev != null) {
                // if we have previous cycle, update this cycle's interCycleDuration
                long currentStart = state.getCurrentLineRelativeTimestamp()
                                         .getInUnits(TimeUnit.NANOSECONDS) - record.cycleDuration.getNanos();
                long previousEnd = (long) prev.getEventRelativeTimestamp(TimeUnit.NANOSECONDS);
                record.interCycleDuration = new LogFieldTypes.Duration(currentStart - previousEnd, LogUnits.NANOSECONDS);
            }
            // prev is null for the first record of its class, so the hook must allow that.
            postProcessRecord(prev, record, state);
            accessor.resolveDefinedFields(record);
        }

        protected void postProcessRecord(R previousRecord, R currentRecord, S state) {} // ignored by default

        /**
         * Called by the outer parser each time this instance is bound to a new cycle ID.
         */
        public void reset() {
            patternIdx = -1;
            record = null;
        }

        // Helpers
        protected final void set(R record, Matcher m, Field... fields) {
            for (int i = 0; i < Math.min(fields.length, m.groupCount()); i++) {
                accessor.setFieldValueFromString(record, fields[i], m.group(i + 1));
            }
        }

        /**
         * Same mapping, but each captured text passes through the convertor before the accessor
         * parses it.
         */
        protected final void set(R record, Matcher m, Function<CharSequence, CharSequence> convertor, Field... fields) {
            for (int i = 0; i < Math.min(fields.length, m.groupCount()); i++) {
                accessor.setFieldValueFromString(record, fields[i], convertor.apply(m.group(i + 1)));
            }
        }

        /**
         * The callback fills fields and returns null, so a line handled this way never emits a
         * record by itself.
         */
        protected final GCCycleLineParser<R> regExp(String pattern, Field... fields) {
            return GCCycleParser.of(pattern, (r, m) -> { set(r, m, fields); return null; });
        }

        protected final GCCycleLineParser<R> regExp(String pattern, Function<CharSequence, CharSequence> convertor, Field... fields) {
            return GCCycleParser.of(pattern, (r, m) -> { set(r, m, convertor, fields); return null; });
        }
    }

    /**
     * Base class for GC cycle records
     */
    public static abstract class GCCycleRecord extends LogRecord {
        /**
         * Cycle number passed in by recordInit from the cycle ID of the line that created the
         * record.
         */
        private final int                   id;

        @LogRecordField          public LogFieldTypes.Duration cycleDuration;
        /**
         * Set in postProcessRecord from the previous record of the same class; stays null for the
         * first one.
         */
        @LogRecordCalculatedField(deps="cycleDuration")
                                 public LogFieldTypes.Duration interCycleDuration;

        protected GCCycleRecord(int id) {
            this.id = id;
        }
    }

    // ====================================================================================================

    private final UnifiedLogFormatSupport ufs;
    /**
     * Active binding of cycle ID to parser; parserToCycleId is its reverse, so each parser
     * instance is bound to at most one cycle.
     */
    private final Map<Integer, GCCycleParser>    cycleIdToParser   = new HashMap<>();
    /**
     * Lines of cycles that no parser has claimed yet, kept in arrival order.
     */
    private final Map<Integer, List<CharSequence>> cycleIdToUnparsed = new HashMap<>();
    private final Map<GCCycleParser, Integer>    parserToCycleId   = new HashMap<>();
    /**
     * Tried in array order by parseLineData; the first parser whose prefix matches wins.
     */
    private final GCCycleParser[]                cycleParsers;
    private final SummarySupport                summarySupport;

    // ====================================================================================================

    protected UnifiedLogGCCycleParser(LogModel model,
                                      StateType state,
                                      GCCycleParser[] cycleParsers,
                                      SummaryType summary,
                                      BiFunction<SummaryType, StateType, SummarySupport> summarySupportInit) {
        super(model, state);
        this.cycleParsers = cycleParsers;
        // initialize supports
        this.ufs            = UnifiedLogFormatSupport.get();
        this.summarySupport = summarySupportInit.apply(summary, state);
        // init<->build internal connections
        ic.add(summary);
    }

    @Override
    protected LogLineWithTime parseLogLineImpl(CharSequence line) {
        // Reset comes first for every line, and the cycle ID is set only when the line carries one
        // (a non-negative value).
        state.reset();
        UnifiedLogFormatSupport.GCCycleLogLineWithTime llt = ufs.rawLineToGCCycleLogLine(line);
        int gc_cycle = llt.getGCCycleID();
        if (gc_cycle >= 0) {
            state.setGCCycleID(gc_cycle);
        }
        return llt;
    }

    @Override
    protected List<? extends LogRecord> getLogRecordsImpl(String data) throws ParserException {
        // The summary support sees every line before record parsing, even lines that yield no
        // records.
        summarySupport.process(data);
        return parseLineData(data);
    }

    protected List<? extends LogRecord> parseLineData(CharSequence data) throws ParserException {
        Integer cycleID = state.getGCCycleID();
        // Lines outside any GC cycle produce no records.
        if (cycleID == null) {
            return null;
        }
        GCCycleParser cycleParser = getGCCycleParser(cycleID);
        if (cycleParser == null) {
            for (GCCycleParser cp : cycleParsers) {
                if (cp.canParse(data)) {
                    cycleParser = cp;
                    break;
                }
            }
            if (cycleParser == null) {
                addUnparsedData(cycleID, data);
                return null;
            } else {
                // Reset before binding, so the rotation index and half-filled record from the
                // parser's last cycle are dropped.
                cycleParser.reset();
                setGCCycleParser(cycleID, cycleParser);
                List<? extends LogRecord> result = new ArrayList<>();
                // Buffered lines of this cycle are replayed in arrival order before the current
                // line, so records come out in log order.
                List<CharSequence> unparsed = cycleIdToUnparsed.remove(cycleID);
                if (unparsed != null) {
                    // process 'unparsed' data that belongs to the 'this' cycle parser
                    for (CharSequence d : unparsed) {
                        Optional.ofNullable(cycleParser.process(state, cycleID, d)).ifPresent(result::addAll);
                    }
                }
                result.addAll(cycleParser.process(state, cycleID, data));
                return result;
            }
        } else {
            return cycleParser.process(state, cycleID, data);
        }
    }

    protected GCCycleParser getGCCycleParser(Integer cycleID) {
        return cycleIdToParser.get(cycleID);
    }

    protected void setGCCycleParser(Integer cycleID, GCCycleParser cycleParser) {
        cycleIdToParser.put(cycleID, cycleParser);
        // If the parser was bound to another cycle, that binding is removed. Example: P bound to
        // cycle 3, then cycle 4 claims P, so later lines of cycle 3 go through prefix lookup
        // again.
        Integer prevCycleId = parserToCycleId.put(cycleParser, cycleID);
        // deal with the case when the same instance of parser gets assigned to a different cycleID
        if (prevCycleId != null) {
            cycleIdToParser.remove(prevCycleId);
        }
    }

    protected void addUnparsedData(Integer cycleID, CharSequence data) {
        // Buffers stay until a parser claims the cycle; lines of a cycle that is never claimed
        // stay in the map.
        cycleIdToUnparsed.computeIfAbsent(cycleID, id -> new ArrayList<>()).add(data);
    }
}
