/*
 * Turns a comma-separated metrics log into records, one per data line. The first line that is not
 * a '#' comment must be the header: its first column fixes the timestamp format, and the remaining
 * columns are handed to Metrics_ParserSupport, which compiles a record class and its parser. After
 * the header, lineParser switches from parseHeader to parseData, so every later line becomes one
 * record. parseLogLineImpl reads the text before the first comma of each line as the timestamp.
 * Relative times come from the format itself or are measured from the first absolute timestamp
 * seen.
 */
package com.lanmeno.log.parser.impl.metrics;

import com.lanmeno.log.model.api.AbsoluteTimestamp;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.api.LogLineWithTime;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.LogLineParser;
import com.lanmeno.log.parser.spi.LogParserImpl;
import com.lanmeno.log.parser.utils.TextUtils;
import com.lanmeno.log.utils.ThrowingFunction;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class Metrics_Parser extends LogParserImpl<Metrics_ParserState> {

    private static final String TIMESTAMP = "timestamp";
    private static final String TIME_DATE = "time(date)";
    private static final String TIME      = "time";

    /**
     * The identifier is matched against the text inside the parentheses of a header such as
     * "timestamp(epoch_ms)".
     */
    private enum TimestampFormat {
        GUESS(""),
        SECONDS("sec"),
        EPOCH_SEC("epoch"),
        EPOCH_MILLIS("epoch_ms"),
        DATE("date"),
        TIME("time");
        private final String identifier;
        TimestampFormat(String identifier) {
            this.identifier = identifier;
        }
    }
    /**
     * Set by parseHeader from the generated class, and used by parseData for every data line.
     */
    private LogLineParser<Metrics_Record, Metrics_ParserState> recordParser;
    /**
     * Starts as parseHeader and is swapped to parseData once the header is read, so the header is
     * consumed exactly once.
     */
    private ThrowingFunction<CharSequence, List<Metrics_Record>, ParserException> lineParser;
    /**
     * Stays null until the header is read; GUESS is replaced by a concrete format on the first
     * data line.
     */
    private TimestampFormat timestampFormat;
    private int timestampDelimiter = 0;
    /**
     * First absolute timestamp seen, the origin for relative times; it stays null while the format
     * is SECONDS.
     */
    private AbsoluteTimestamp ts = null;

    Metrics_Parser(LogModel model) {
        super(model, new Metrics_ParserState());
        lineParser = this::parseHeader;
    }

    private List<Metrics_Record> parseHeader(CharSequence line) throws ParserException {
        final String header = line.toString();
        final String[] columns = header.split(",");
        // The character class keeps parentheses and underscores, so " Timestamp (epoch_ms)"
        // becomes "timestamp(epoch_ms)".
        final String c0 = columns[0].toLowerCase().replaceAll("[^(A-Za-z0-9_)]", "");
        if (TIMESTAMP.equals(c0)) {
            timestampFormat = TimestampFormat.GUESS;
        } else if (TIME_DATE.equals(c0)) {
            timestampFormat = TimestampFormat.DATE;
        } else if (c0.startsWith(TIMESTAMP)) {
            final int open = c0.indexOf('(');
            final int close = c0.indexOf(')');
            // close < open also rejects a missing ')' (indexOf gives -1) and a ')' placed before
            // '('.
            if (open < 0 || close < open) {
                throw new ParserException("Unknown timestamp format");
            }
            final String format = c0.substring(open + 1, close);
            timestampFormat = Arrays.stream(TimestampFormat.values())
                    .filter(f -> f.identifier.equals(format)).findAny()
                    .orElseThrow(() -> new ParserException("Unknown timestamp format"));
        } else if (c0.equals(TIME)) {
            timestampFormat = TimestampFormat.TIME;
        } else {
            throw new ParserException("This is not a metrics file");
        }

        // The raw, uncleaned header columns are passed on; the generated class skips column 0.
        recordParser = Metrics_ParserSupport.generateMetricsRecordClass(columns);
        lineParser = this::parseData;
        // The header itself produces no records.
        return null;
    }

    private List<Metrics_Record> parseData(CharSequence dataChunk) throws ParserException {
        return recordParser.parseDataChunk(dataChunk);
    }

    @Override
    protected LogLineWithTime parseLogLineImpl(CharSequence line) throws ParserException {
        // Before a header has been read, lines carry no time.
        if (timestampFormat == null) {
            return new LogLineWithTime(line);
        }
        // The comma position is found anew for each line, since timestamps can differ in length.
        // A line with no comma at all returns null.
        timestampDelimiter = TextUtils.indexOf(line, ',', 0);
        if (timestampDelimiter < 0) {
            return null;
        }

        final String timestamp = TextUtils.trim(line.subSequence(0, timestampDelimiter)).toString();

        // The guess is made once, from the first data line, and then holds for all later lines.
        if (timestampFormat == TimestampFormat.GUESS) {
            timestampFormat = guessTimestampFormat(timestamp);
        }

        AbsoluteTimestamp absoluteTimestamp = null;
        RelativeTimestamp relativeTimestamp = null;
        switch (timestampFormat) {
            case DATE: {
                try {
                    absoluteTimestamp = AbsoluteTimestamp.parse(timestamp);
                } catch (ParseException ex) {
                    // A date that cannot be parsed gives a line without time instead of an error.
                    return new LogLineWithTime(line);
                }
                break;
            }
            // TIME is read the same way as epoch milliseconds; a non-numeric value makes parseLong
            // throw NumberFormatException.
            case EPOCH_MILLIS:
            case TIME: {
                final long time = Long.parseLong(timestamp);
                absoluteTimestamp = AbsoluteTimestamp.of(time, LogUnits.MILLISECONDS);
                break;
            }
            case EPOCH_SEC: {
                final long time = Long.parseLong(timestamp);
                absoluteTimestamp = AbsoluteTimestamp.of(time, LogUnits.SECONDS);
                break;
            }
            // Only a relative time is produced here, so absoluteTimestamp stays null.
            case SECONDS: {
                final double time = Double.parseDouble(timestamp);
                relativeTimestamp = RelativeTimestamp.of(time, LogUnits.SECONDS);
                break;
            }
            default:
                throw new InternalError("Unsupported timestampFormat");
        }
        if (ts == null) {
            ts = absoluteTimestamp;
        }
        if (relativeTimestamp == null) {
            relativeTimestamp = RelativeTimestamp.delta(ts, absoluteTimestamp);
        }
        // The offset just past the comma marks where the data columns start.
        return new LogLineWithTime(absoluteTimestamp, relativeTimestamp, timestampDelimiter + 1, line);
    }

    private TimestampFormat guessTimestampFormat(String timestamp) throws ParserException {
        // A decimal point also fails this test, so "12.5" cannot be guessed.
        if (!timestamp.chars().allMatch(Character::isDigit)) {
            throw new ParserException("Unable to guess format of the timestamp " + timestamp);
        }
        final int l = timestamp.length();
        // By digit count: 13 digits gives EPOCH_MILLIS, 10 gives EPOCH_SEC, 3 gives SECONDS.
        return l > 10 ? TimestampFormat.EPOCH_MILLIS : l > 5 ? TimestampFormat.EPOCH_SEC : TimestampFormat.SECONDS;
    }

    @Override
    protected List<Metrics_Record> getLogRecordsImpl(String data) {
        // '#' lines are skipped in both phases, so a comment above the header does not get taken
        // as the header.
        if (data.startsWith("#")) {
            return null;
        }
        return lineParser.apply(data);
    }

    /**
     * Base type for the generated record classes, with no fields of its own.
     */
    public static class Metrics_Record extends LogRecord {
    }

    public static class Metrics_LogLineParser<T extends Metrics_Record> extends LogLineParser<T, Metrics_ParserState> {

        private final Field[] fields;
        private final Constructor<T> constructor;

        public Metrics_LogLineParser(final Class<T> klass) {
            try {
                // Values are assigned by position in getDeclaredFields order, so the Nth value
                // goes to the Nth declared field.
                this.fields = klass.getDeclaredFields();
                constructor = klass.getDeclaredConstructor();
            } catch (final NoSuchMethodException e) {
                throw new InternalError(e);
            }
        }

        @Override
        public List<T> parseDataChunk(CharSequence dataChunk) throws ParserException {
            try {
                final T record = constructor.newInstance();
                // A mutable counter the lambda can advance; more values than fields makes the
                // array index fail, and that failure is reported as a ParserException.
                final AtomicInteger fldIndex = new AtomicInteger();
                TextUtils.split(dataChunk, ',',
                        data -> accessor.setFieldValueFromString(record, fields[fldIndex.getAndIncrement()],
                                TextUtils.trim(data).toString()));
                return Collections.singletonList(record);
            } catch (Exception ex) {
                // Any reflection or conversion failure becomes a ParserException that keeps only
                // the original message.
                throw new ParserException(ex.getMessage());
            }
        }
    }
}
