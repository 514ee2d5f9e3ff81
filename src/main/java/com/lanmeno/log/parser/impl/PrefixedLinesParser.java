/*
 * Parses log lines whose payload starts with one of several prefixes, each paired with parsers
 * built from annotated record classes. getLogRecordsImpl tries the definitions in round-robin
 * order, starting from the one after the last match. Within a definition whose prefix matches, it
 * tries each parser in turn until one returns records, then post-processes those records with the
 * shared state. parseLogLineImpl splits a raw line into an optional absolute stamp, an optional
 * relative stamp and the index where the payload begins. prefixIdx carries over between calls, so
 * the first definition tried depends on which definition matched the previous line.
 */
package com.lanmeno.log.parser.impl;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.parser.api.LogLineWithTime;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.spi.annotations.GCLogLineData;
import com.lanmeno.log.parser.spi.LogParserImpl;
import com.lanmeno.log.parser.spi.ParserState;
import com.lanmeno.log.parser.utils.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PrefixedLinesParser<T extends ParserState> extends LogParserImpl<T> {

    private final PrefixedLineDefinition[] definitions;
    private final int definitionsSize;
    /**
     * Index of the definition to try first on the next call; after each match it moves one past
     * that match and wraps at definitionsSize.
     */
    private int prefixIdx;

    protected PrefixedLinesParser(LogModel model, T state, PrefixedLineDefinition[] definitions) {
        super(model, state);
        this.definitions = definitions;
        definitionsSize = definitions.length;
    }

    @Override
    public final List<LogRecord> getLogRecordsImpl(String data) {
        // Returning null when there are no definitions also keeps the modulo by definitionsSize
        // below from dividing by zero.
        if (data.length() == 0 || definitions.length == 0) {
            return null;
        }
        List<LogRecord> parsedRecords = null;
        // The starting index bounds the loop to one full pass; for example, with 3 definitions and
        // a start of 1, it tries 1, 2 and 0, then returns null.
        int prefix_idx = prefixIdx;
        do {
            if (TextUtils.startsWith(data, definitions[prefixIdx].prefix)) {
                for (LogLineParser<LogRecord, ParserState> lineParser : definitions[prefixIdx].parsers) {
                    // A ParserException is swallowed and handled like a null result, so the next
                    // parser of the same definition gets the chunk.
                    try {
                        // strip trailing square brace
                        if (data.endsWith("]")) {
                            data = data.substring(0, data.length() - 1);
                        }
                        parsedRecords = lineParser.parseDataChunk(data);
                        if (parsedRecords == null) {
                            continue;
                        }
                        parsedRecords.forEach(rec -> lineParser.postProcessRecord(rec, state));
                        // After a match, the next call starts at the following definition rather
                        // than the one that matched.
                        prefixIdx = (prefixIdx + 1) % definitionsSize;
                        return parsedRecords;
                    } catch (ParserException ex) {
                    }
                }
            }
            // Either the prefix did not match or none of its parsers produced records, so the next
            // definition is tried.
            prefixIdx = (prefixIdx + 1) % definitionsSize;
        }
        while (prefixIdx != prefix_idx);
        return null;
    }

    @Override
    protected LogLineWithTime parseLogLineImpl(CharSequence line) {

        final CharSequence l = TextUtils.trim(line);

        // A line that, once trimmed, is empty or starts with neither a digit nor '[' carries no
        // stamps and is returned as plain text.
        if (l.length() == 0 || (!Character.isDigit(l.charAt(0)) && l.charAt(0) != '[')) {
            return new LogLineWithTime(line);
        }

        CharSequence abs_time = null;
        CharSequence rel_time = null;
        int data_start_idx = -1;
        // space_idx stays 0 until a ": " has been read, so for "1.234: [GC" the '.' branch takes
        // the relative stamp from index 0 up to the colon, giving "1.234".
        int s, space_idx = 0;

        for (int i = 0; i < l.length(); i++) {
            char c = l.charAt(i);
            // The payload begins just after the bracket, so data_start_idx excludes the '['.
            if (c == '[') {
                for (int end = l.length(); --end > i; ) {
                    c = l.charAt(end);
                    if (Character.isWhitespace(c) || c == ']') {
                        continue;
                    }
                    break;
                }
                data_start_idx = i + 1;
                break;
            } else {
                // A '-' seen before any relative stamp is taken as part of an absolute stamp that
                // runs to the next ": ". In a line shaped as absolute stamp, ": ", relative stamp,
                // ": ", payload, both stamps are cut out here.
                if (c == '-') {
                    if (rel_time != null || (space_idx = TextUtils.indexOf(l, ": ", i)) == -1) {
                        break;
                    }
                    abs_time = l.subSequence(0, space_idx);
                    // i now points at the first character after the absolute stamp's ": ".
                    i = space_idx + 2;

                    // the elapsed-since-start time may be missing, so check that it is present first
                    if (Character.isDigit(l.charAt(i))) {
                        if ((space_idx = TextUtils.indexOf(l, ": ", i)) == -1) {
                            break;
                        }
                        rel_time = l.subSequence(i, space_idx);
                        i = space_idx + 1;
                    } else {
                        // With no relative stamp present, stepping back one lets the loop's
                        // increment return to this same character, typically '['.
                        i--;
                    }
                } else {
                    if (c == '.') {
                        s = space_idx;
                        if ((space_idx = TextUtils.indexOf(l, ": ", i)) == -1) {
                            break;
                        }
                        rel_time = l.subSequence(s, space_idx);
                        i = space_idx + 1;
                    }
                    // Once a relative stamp is known, the next non-space character decides: a '['
                    // is left to the bracket branch through i--, and anything else starts the
                    // payload right there.
                    if (rel_time != null) {
                        while (Character.isWhitespace(l.charAt(i))) {
                            i++;
                        }
                        if (l.charAt(i) != '[') {
                            data_start_idx = i;
                            break;
                        }
                        i--;
                    }
                }
            }
        }
        // data_start_idx stays -1 when no payload start was found, for example when a stamp is not
        // followed by ": ".
        return new LogLineWithTime(abs_time, rel_time, data_start_idx, line);
    }
    
    protected boolean processRawLine(CharSequence line) {
        return true;
    }

    /**
     * Pairs a prefix with parsers built from record classes. For each class, it walks the class
     * and its superclasses to the first GCLogLineData annotation and instantiates that
     * annotation's parserClass through its public constructor taking the record Class.
     */
    protected static class PrefixedLineDefinition {

        protected final String prefix;
        protected final LogLineParser<LogRecord, ParserState>[] parsers;

        public PrefixedLineDefinition(String prefix, Class... lines) {
            List<LogLineParser<LogRecord, ParserState>> ps = new ArrayList<>();
            for (Class<? extends LogRecord> lineKlass : lines) {
                Class<? extends LogLineParser> parserClass = null;
                for (Class<?> c = lineKlass; c != null; c = c.getSuperclass()) {
                    GCLogLineData annotation = c.getAnnotation(GCLogLineData.class);
                    if (annotation != null) {
                        parserClass = annotation.parserClass();
                        break;
                    }
                }
                // A record class with no annotation anywhere in its hierarchy aborts the
                // construction of the definition.
                if (parserClass == null) {
                    throw new InternalError("Cannot find GCLogLineData annotation for " + lineKlass);
                }
                try {
                    Constructor<? extends LogLineParser> constructor = parserClass.getConstructor(Class.class);
                    @SuppressWarnings("unchecked")
                    LogLineParser<LogRecord, ParserState> p = constructor.newInstance(lineKlass);
                    ps.add(p);
                } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | SecurityException | IllegalArgumentException | InvocationTargetException ex) {
                    // A parser that cannot be created is logged and left out, so parsers can hold
                    // fewer entries than lines.
                    Logger.getLogger(PrefixedLinesParser.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            this.prefix = prefix;
            // Parsers keep the order of the given classes, which is the order getLogRecordsImpl
            // tries them in.
            this.parsers = ps.toArray(new LogLineParser[0]);
        } // of constructor
    }

}
