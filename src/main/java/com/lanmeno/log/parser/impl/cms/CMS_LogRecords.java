/*
 * Turns one CMS collector log line into records: one for the whole cycle, one per memory space,
 * and CPU-time records. CMS_GCStats.Parser drives it by splitting the line at its top-level
 * brackets. It hands the text outside brackets, each bracket chunk and the trailing Times part to
 * the static single-line parsers held by CMS_GCCycle, CMS_GCSpaceStat and CMS_CPUTimes. Values
 * their regexes do not capture (collector name, space name, durations, deltas, promotion) are then
 * written through reflective field setters. Each record type carries its line regex in an
 * annotation.
 */
package com.lanmeno.log.parser.impl.cms;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogFieldTypes;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.LogLineParser;
import com.lanmeno.log.parser.impl.spi.annotations.GCLogFieldsLineDataParserParams;
import com.lanmeno.log.parser.impl.spi.annotations.GCLogLineData;
import com.lanmeno.log.parser.impl.support.SingleLineRecordParser;
import com.lanmeno.log.parser.spi.annotations.LogLineField;
import com.lanmeno.log.parser.spi.annotations.LogRecordCalculatedField;
import com.lanmeno.log.parser.utils.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holder for the nested CMS record types; the private constructor keeps it from being
 * instantiated.
 */
public final class CMS_LogRecords {

    private CMS_LogRecords() {
    }

    /**
     * Six capture groups; for the cycle text "GC (Allocation Failure) 1000K->800K(4000K) 0.5 secs"
     * they are "GC", "Allocation Failure", "1000K", "800K", "4000K" and "0.5".
     */
    @GCLogFieldsLineDataParserParams(regex = "(.*) \\((.*)\\) (.*)->(.*)\\((.*)\\) (.*) secs")
    public static final class CMS_GCCycle extends CMS_GCStats {

        /**
         * One static instance, reused by CMS_GCStats.Parser for the cycle text of every line.
         */
        private static final CMS_GCCycleParser parser = new CMS_GCCycleParser();

        @LogLineField
        public CMS_FieldTypes.Generation generation;

        @LogLineField
        public CMS_FieldTypes.GCReason reason;

        @LogLineField
        public LogFieldTypes.Size heapUseBeforeGC;

        @LogLineField
        public LogFieldTypes.Size heapUseAfterGC;

        @LogLineField
        public LogFieldTypes.Size heapSize;

        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public LogFieldTypes.Duration cycleDuration;

        /**
         * Not captured by the regex; CMS_GCStats.Parser sets it to the text before the first ':'
         * of the first bracket chunk.
         */
        @LogLineField
        public CMS_FieldTypes.GC newGenGC;

        /**
         * Besides being declared as calculated from the two heap sizes, it is assigned by
         * CMS_GCStats.Parser as after minus before, or zero bytes when either size is missing.
         */
        @LogRecordCalculatedField(deps = {"heapUseBeforeGC", "heapUseAfterGC"})
        public LogFieldTypes.Size sizeDelta;

        /**
         * Set only when the line has no bracket chunk other than the new-generation one and Times;
         * otherwise it stays unset.
         */
        @LogLineField
        public LogFieldTypes.Size newGenPromoted;

        public static class CMS_GCCycleParser extends SingleLineRecordParser<CMS_GCCycle, CMS_ParserState> {

            public CMS_GCCycleParser() {
                super(CMS_GCCycle.class);
            }
        }
    }

    /**
     * Three capture groups take the before, after and capacity sizes; for "ParNew: 300K->0K(500K),
     * 0.1 secs" they are 300K, 0K and 500K.
     */
    @GCLogFieldsLineDataParserParams(regex = ".* (.*)->(.*)\\((.*)\\).*")
    public static class CMS_GCSpaceStat extends CMS_GCStats {

        private static final CMS_GCGenStatParser parser = new CMS_GCGenStatParser();

        @LogLineField
        public LogFieldTypes.Size beforeGC;

        @LogLineField
        public LogFieldTypes.Size afterGC;

        @LogLineField
        public LogFieldTypes.Size size;

        /**
         * Set by CMS_GCStats.Parser: "New" for the first chunk, otherwise the chunk text before
         * its first ':'.
         */
        @LogLineField
        public CMS_FieldTypes.GCSpace space;

        /**
         * Set by CMS_GCStats.Parser from the text between the last ", " and the last space, or
         * from the cycle time left over.
         */
        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public LogFieldTypes.Duration duration;

        @LogRecordCalculatedField(deps = {"beforeGC", "afterGC"})
        public LogFieldTypes.Size sizeDelta;

        public static class CMS_GCGenStatParser extends SingleLineRecordParser<CMS_GCSpaceStat, CMS_ParserState> {

            public CMS_GCGenStatParser() {
                super(CMS_GCSpaceStat.class);
            }
        }
    }

    /**
     * Matched against the final chunk, which begins at "Times: " because its opening bracket is
     * skipped.
     */
    @GCLogFieldsLineDataParserParams(regex = "Times: user=([0-9.]*) sys=([0-9.]*), real=([0-9.]*) secs")
    public static final class CMS_CPUTimes extends CMS_GCStats {

        private static final Parser parser = new Parser();

        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public LogFieldTypes.Duration user;

        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public LogFieldTypes.Duration sys;

        @LogLineField(defaultUnits = LogUnits.SECONDS)
        public LogFieldTypes.Duration real;

        public static class Parser extends SingleLineRecordParser<CMS_CPUTimes, CMS_ParserState> {

            public Parser() {
                super(CMS_CPUTimes.class);
            }
        }
    }

    /**
     * Record type for a whole CMS line; its Parser is named in the annotation and returns the
     * cycle, space and CPU-time records.
     */
    @GCLogLineData(parserClass = CMS_GCStats.Parser.class)
    public static class CMS_GCStats extends LogRecord {

        public static class Parser extends LogLineParser<CMS_GCStats, CMS_ParserState> {

            public Parser(Class<CMS_GCStats> klass) throws NoSuchFieldException, NoSuchMethodException {
            }

            /**
             * Reflective setters for fields the regexes leave empty, created per Parser instance
             * in field initializers, which run before the constructor body.
             */
            private final LogRecordFieldSetter<CMS_FieldTypes.GCSpace> spaceStatSpace = fieldSetter(CMS_GCSpaceStat.class, "space");

            private final LogRecordFieldSetter<LogFieldTypes.Duration> spaceStatDuration
                    = fieldSetter(CMS_GCSpaceStat.class, "duration");

            private final LogRecordFieldSetter<CMS_FieldTypes.GC> cycleNewGenGC = fieldSetter(CMS_GCCycle.class, "newGenGC");

            private final LogRecordFieldSetter<LogFieldTypes.Size> heapSizeDelta = fieldSetter(CMS_GCCycle.class, "sizeDelta");

            private final LogRecordFieldSetter<LogFieldTypes.Size> spaceSizeDelta = fieldSetter(CMS_GCSpaceStat.class, "sizeDelta");

            private final LogRecordFieldSetter<LogFieldTypes.Size> newGenPromotion = fieldSetter(CMS_GCCycle.class, "newGenPromoted");

            /**
             * Returns records in order: cycle, new-generation space, each further space, then CPU
             * times. Returns null, not an empty list, when the line has no "[Times: " marker.
             * Reflection failures are logged and parsing goes on, except that a ParserException
             * cause in the first block is rethrown.
             */
            @Override
            public List<CMS_GCStats> parseDataChunk(CharSequence line) throws ParserException {
                List<CMS_GCStats> records = new ArrayList<CMS_GCStats>();
                StringBuilder data = new StringBuilder();
                List<String> chunks = new ArrayList<String>();
                int in_brackets = 0;
                int start = 0;

                // Everything from "[Times: " on becomes the last chunk; only the text before it is
                // scanned for brackets.
                int end = TextUtils.indexOf(line, "[Times: ", 0);
                if (end < 0) {
                    return null;
                }

                // Top-level bracketed parts become chunks; text outside brackets describes the cycle.
                for (int i = 0; i < end; ++i) {
                    char c = line.charAt(i);
                    // A '[' raises the depth and moves start, so a chunk runs from the most recent
                    // '[' to the ']' that brings the depth back to zero.
                    if (c == '[') {
                        ++in_brackets;
                        start = i + 1;
                    } else if (c == ']') {
                        if (--in_brackets == 0) {
                            chunks.add(line.subSequence(start, i).toString());
                        }
                    } else if (in_brackets <= 0 && c != ',') {
                        data.append(c);
                    }
                }
                // end + 1 skips the '[' so this chunk begins with "Times: "; chunks therefore
                // always holds at least this entry.
                chunks.add(line.subSequence(end + 1, line.length()).toString());

                // Drops each space-prefixed date or seconds stamp and then halves double spaces;
                // for example, "a 2020-01-01T10:00:01.234+0000: 1.5: b" becomes "a b". A stamp at
                // the very start has no leading space and stays.
                String cycleInfo = data.toString().replaceAll(" [0-9-]+T[0-9:.+-]+:| [0-9.]*:", "").replace("  ", " ").trim();
                // Only the first record returned by the single-line parser is kept.
                CMS_GCCycle gcCycle = CMS_GCCycle.parser.parseDataChunk(cycleInfo).get(0);

                // The first top-level bracket chunk is taken as the new generation.
                String newGen = chunks.get(0);
                CMS_GCSpaceStat newGenStat = CMS_GCSpaceStat.parser.parseDataChunk(newGen).get(0);

                // For 1000K->800K this gives -200K; zero bytes stands in when either heap size was
                // not parsed.
                LogFieldTypes.Size heapDelta = gcCycle.heapUseAfterGC != null && gcCycle.heapUseBeforeGC != null
                        ? gcCycle.heapUseAfterGC.subtract(gcCycle.heapUseBeforeGC)
                        : LogFieldTypes.Size.of(0L, LogUnits.BYTES);
                LogFieldTypes.Size newGenDelta = newGenStat.afterGC.subtract(newGenStat.beforeGC);

                try {
                    heapSizeDelta.assign(gcCycle, heapDelta);
                    spaceSizeDelta.assign(newGenStat, newGenDelta);
                    
                    // Collector name is the text before the first ':', for example "ParNew" from
                    // "ParNew: 300K->0K(500K), 0.1 secs".
                    String gc = newGen.substring(0, newGen.indexOf(':'));
                    cycleNewGenGC.assign(gcCycle, gc);
                    // The first chunk's space is labelled "New" rather than taken from its prefix.
                    spaceStatSpace.assign(newGenStat, "New");
                    
                    // In "ParNew: 300K->0K(500K), 0.1 secs", duration_start is at ", " and
                    // duration_end at the space before "secs", so the substring is "0.1".
                    int duration_start = newGen.lastIndexOf(", ");
                    int duration_end = newGen.lastIndexOf(' ');
                    String duration = newGen.substring(duration_start + 2, duration_end);
                    spaceStatDuration.assign(newGenStat, duration, LogUnits.SECONDS);
                    
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                    // A setter failure caused by a ParserException reaches the caller as that
                    // ParserException; other failures are only logged.
                    if (ex.getCause() instanceof ParserException) {
                        throw (ParserException) ex.getCause();
                    }
                    Logger.getLogger(CMS_LogRecords.class.getName()).log(Level.SEVERE, null, ex);
                }
                records.add(gcCycle);
                records.add(newGenStat);

                // Cycle time not yet claimed by a space; a 0.5 secs cycle with a 0.1 secs new
                // generation leaves 0.4.
                LogFieldTypes.Duration remaining_duration = gcCycle.cycleDuration.subtract(newGenStat.duration);
                boolean new_only = true;
                // Middle chunks only: index 0 is the new generation and the last is Times. Any
                // middle chunk clears new_only.
                for (int i = 1; i < chunks.size() - 1; i++) {
                    new_only = false;
                    String spaceInfo = chunks.get(i);
                    CMS_GCSpaceStat spaceStat = CMS_GCSpaceStat.parser.parseDataChunk(spaceInfo).get(0);
                    try {
                        spaceSizeDelta.assign(spaceStat, spaceStat.afterGC.subtract(spaceStat.beforeGC));
                        
                        String space = spaceInfo.substring(0, spaceInfo.indexOf(':'));
                        spaceStatSpace.assign(spaceStat, space);
                        
                        int duration_start = spaceInfo.lastIndexOf(", ");
                        int duration_end = spaceInfo.lastIndexOf(' ');
                        // A chunk with its own ", N secs" takes that time from the remainder; one
                        // without gets whatever remains at that point, e.g. 0.4 - 0.3 = 0.1 after
                        // a 0.3 secs space.
                        if (duration_start > 0) {
                            String duration = spaceInfo.substring(duration_start + 2, duration_end);
                            LogFieldTypes.Duration d = spaceStatDuration.assign(spaceStat, duration, LogUnits.SECONDS);
                            remaining_duration = remaining_duration.subtract(d);
                        } else {
                            spaceStatDuration.assign(spaceStat, remaining_duration);
                        }
                        // Reached only when every setter succeeded; a logged failure leaves this
                        // space out of the result.
                        records.add(spaceStat);
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                        Logger.getLogger(CMS_LogRecords.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // With only the new generation reported, the heap change it does not account for
                // is stored as promotion: heap -200K minus new generation -300K gives 100K.
                if (new_only) {
                    try {
                        newGenPromotion.assign(gcCycle, heapDelta.subtract(newGenDelta));
                    } catch (IllegalArgumentException ex) {
                        Logger.getLogger(CMS_LogRecords.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // CPU-time records go last, parsed from the final chunk.
                records.addAll(CMS_CPUTimes.parser.parseDataChunk(chunks.get(chunks.size() - 1)));

                return records;
            }
        }
    }
}
