/*
 * Parses a C4 GC log in two stages. Each raw line is split into timestamps and data by a line
 * format guessed from the first line that either unified or legacy format accepts. The data part,
 * shaped like "[PREFIX fields ]", becomes a DataLine that is handed to every line parser
 * registered for that prefix. Records go to the summary. A line whose prefix has parsers but that
 * none of them accepts is queued with C4_ParseReplaySupport. The format and parse function are
 * static and so shared by all instances, which is why create resets them. The header gathers JVM
 * start time, process id and host, and these build the log UID at teardown.
 */
package com.lanmeno.log.parser.impl.c4;

import com.lanmeno.log.model.api.AbsoluteTimestamp;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.api.LogLineWithTime;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.records.C4_LogHeader;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogLineFormat;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogLineParser;
import com.lanmeno.log.parser.spi.LogParserImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * The actual parser of an C4_LogModel.
 */
public final class C4_LogParser extends LogParserImpl<C4_ParserState> {

    /**
     * Null until a guess succeeds, and set back to null when the guessed format fails to parse a
     * line.
     */
    private static C4_LogLineFormat lineFormat;
    /**
     * Starts as the guessing function and switches to the known-format function after the first
     * successful parse.
     */
    private static Function<CharSequence, LogLineWithTime> parseFunction;

    private final C4_LogHeader header  = new C4_LogHeader();
    private final C4_Summary   summary = new C4_Summary();

    private C4_LogParser(C4_LogModel model) {
        super(model, new C4_ParserState());
        ic.add(header);
        ic.add(summary);
        ic.add(new C4_LogRecordFieldsProvider());
        // Rebuilds the static prefix-to-parser map, which is cleared first, and passes this
        // parser's lookup to each line parser's init.
        C4_LogLineParserProvider.init(this.getLookup());
    }

    static C4_LogParser create(C4_LogModel model) {
        C4_LogParser parser = new C4_LogParser(model);
        C4_ParseReplaySupport.init(parser);
        // Forgets any format guessed for an earlier log, because a new log may use a different
        // line format.
        lineFormat = null;
        parseFunction = C4_LogParser::parseRawStringGuessFormat;
        return parser;
    }

    /**
     * Builds a parser over no files only for the constructor's side effects, chiefly filling the
     * prefix-to-parser map; it leaves the format state as it was.
     */
    public static void dummyInit() {
        C4_LogModel dummyModel = new C4_LogModel(Collections.emptyList());
        new C4_LogParser(dummyModel);
    }

    public static LogLineWithTime parseRawString(CharSequence line) {
        return parseFunction.apply(line);
    }

    public static LogLineWithTime parseRawStringKnownFormat(CharSequence line) {
        // Only installed after lineFormat has parsed a line, so it is non-null here.
        return lineFormat.parse(line);
    }

    public static LogLineWithTime parseRawStringGuessFormat(CharSequence line) {
        // Empty lines cannot be used to guess the format
        if (line.length() == 0) {
            return null;
        }

        if (lineFormat == null) {
            lineFormat = C4_UnifiedGCLogLineFormat.guess(line);
            if (lineFormat == null) {
                lineFormat = C4_LegacyGCLogLineFormat.guess(line);
                if (lineFormat == null) {
                    return null;
                }
            }
        }

        // A guessed format that cannot parse this line is dropped so the next line is guessed
        // again. A success fixes the format, and every later line skips guessing until create is
        // called again.
        LogLineWithTime res = lineFormat.parse(line);
        if (res == null) {
            lineFormat = null;
        } else {
            parseFunction = C4_LogParser::parseRawStringKnownFormat;
        }
        return res;
    }

    @Override
    protected LogLineWithTime parseLogLineImpl(CharSequence line) {
        LogLineWithTime logLineWithTime = parseRawString(line);
        // A line no format can parse is kept as a plain line without timestamps.
        if (logLineWithTime == null) return new LogLineWithTime(line);

        // Infer the missing timestamp when we have just one.
        AbsoluteTimestamp abs = logLineWithTime.getAbsoluteTimestamp();
        RelativeTimestamp rel = logLineWithTime.getRelativeTimestamp();
        if (abs == null && rel == null) {
            return logLineWithTime;
        }

        // The JVM start is fixed once, from the first line with an absolute time, as absolute
        // minus relative. Example: absolute 10:00:05 with relative 5 s gives a start of 10:00:00.
        if (header.jvm_start_time == null && abs != null) {
            header.jvm_start_time = (rel == null) ? abs : abs.shift(-rel.getInUnits(LogUnits.NANOSECONDS), LogUnits.NANOSECONDS);
        }
        if (header.jvm_start_time != null) {
            if (abs == null) {
                // Here rel is non-null because both cannot be null. Example: start 10:00:00 and
                // relative 2 s give an absolute time of 10:00:02.
                logLineWithTime.setAbsoluteTimestamp(header.jvm_start_time.shift(rel.getInUnits(LogUnits.NANOSECONDS), LogUnits.NANOSECONDS));
            }
            if (rel == null) {
                // Relative time is the absolute time minus the JVM start, in nanoseconds.
                logLineWithTime.setRelativeTimestamp(RelativeTimestamp.of(AbsoluteTimestamp.delta(abs, header.jvm_start_time, TimeUnit.NANOSECONDS), TimeUnit.NANOSECONDS));
            }
        }

        return logLineWithTime;
    }

    @Override
    protected List<? extends LogRecord> getLogRecordsImpl(final String data) throws ParserException {
        // Null for data that is not a bracketed "[PREFIX ...]" line, and then null is returned.
        DataLine dataLine = DataLine.parse(data);
        List<LogRecord> records = null;
        if (dataLine != null) {
            if ((records = parseLine(dataLine)) != null) {
                records.forEach(summary::processRecord);
            }
        }
        return records;
    }

    private List<LogRecord> parseLine(DataLine dataLine) throws ParserException {
        ArrayList<LogRecord> records = new ArrayList<>();
        // Null when no parser is registered for the prefix; the line then gives null and is not
        // queued for replay.
        Set<C4_LogLineParser> parsers = C4_LogLineParserProvider.getParsers(dataLine);
        if (parsers != null) {
            boolean processed = false;
            C4_LogLineParser.DataLineParseResult result;
            for(C4_LogLineParser parser : parsers){
                result = parser.parseDataLine(state, dataLine);
                if(result != null) {
                    processed = true;
                    // Every parser for the prefix sees the line, so one line can yield several
                    // records. DUMMY_RESULT counts as handled but adds no record.
                    if(result != C4_LogLineParser.DataLineParseResult.DUMMY_RESULT) records.add(result.record);
                }
            }
            // A handled line may return an empty list.
            if(processed) return records;
            // Queued under its prefix so the raw line can be processed again later with its
            // original line number.
            C4_ParseReplaySupport.push(state.getCurrentLineNumber(), state.getCurrentLine(), dataLine.prefix);
        }
        return null;
    }

    @Override
    public void teardown() {
        // Queued lines left over are tried with fallback headers or reported as a warning before
        // the queue is emptied.
        C4_ParseReplaySupport.teardown();
        // Calculate the LogUID.
        ((C4_LogModel)this.model).setLogUID(calculateLogUID());
    }

    private String calculateLogUID() {
        // The ID is derived from the JVM start time, the process id and the host name.
        String hostName = header.machine_name;
        Integer pid = header.current_process_id;
        AbsoluteTimestamp jvm_start_time = header.jvm_start_time;
        String ts = jvm_start_time == null ? "null" : Long.toString(jvm_start_time.toEpochTime());

        // Example: epoch value "1600000000000", pid 1234 and host "h1" hash the string
        // "16000000000001234h1". A null pid or host adds the text "null", so equal header values
        // always give the same UID.
        return Integer.toHexString((ts + pid + hostName).hashCode());
    }


    /**
     * A bracketed data line split into its prefix and the rest of its text.
     */
    public static final class DataLine {

        public final String prefix;
        public final String data;

        public DataLine(String prefix, String data) {
            this.prefix = prefix;
            this.data = data;
        }

        /**
         * Example: "[GCHH a b  ]" has its first space at index 5 and ']' at 11. end_idx moves back
         * from 10 over spaces to 8, so the prefix is "GCHH" and the data is "a b". A bracketed
         * line with no space gives null.
         */
        public static DataLine parse(final String dataLine) {
            if(dataLine.startsWith("[") && dataLine.endsWith("]")) {
                int start_idx = dataLine.indexOf(' ');
                int end_idx = dataLine.length() - 2;
                while(end_idx > start_idx && dataLine.charAt(end_idx) == ' ') --end_idx;
                return (start_idx > 0) ? new DataLine(dataLine.substring(1, start_idx), dataLine.substring(start_idx + 1,end_idx + 1)) : null;
            }
            return null;
        }
    }

}
