/*
 * Keeps raw lines whose prefix has parsers but that none of them accepted, grouped by prefix, so
 * they can be fed through the parser again with their original line numbers. The queue and target
 * parser are static, and init, called from C4_LogParser.create, sets the parser and clears the
 * queue. At teardown each remaining prefix gets one try with its parsers' fallback headers.
 * Failing that, a warning with the line count is logged, and in the end every queue is cleared.
 */
package com.lanmeno.log.parser.impl.c4;

import com.lanmeno.log.parser.api.LogLineWithTime;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogLineParser;
import com.lanmeno.log.parser.spi.LogParserImpl;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is meant to replay certain lines with missed header.<br>
 */
public final class C4_ParseReplaySupport {

    /**
     * Each prefix's lines keep file order, so replay processes them in the order they were read.
     */
    private static final Map<String, List<LogLineWithLineNumber>> map = new ConcurrentHashMap<>();
    private static LogParserImpl<?> parser;

    static void push(int lineNumber, LogLineWithTime logLineWithTime, String data_marker) {
        map.computeIfAbsent(data_marker, m -> new LinkedList<>())
           .add(new LogLineWithLineNumber(lineNumber, logLineWithTime));
    }

    static void replay(String data_marker) throws ParserException {
        // Removing the list first means any push for the same prefix during replay starts a new
        // list instead of changing the one being iterated.
        List<LogLineWithLineNumber> list = map.remove(data_marker);
        if(list != null)
            for(LogLineWithLineNumber line : list)
                parser.processLine(line.lineNumber, line.line);
    }

    static void init(LogParserImpl<?> parser) {
        C4_ParseReplaySupport.parser = parser;
        map.clear();
    }

    /**
     * Only C4_SingleHeaderDataParser instances try a fallback, and each result overwrites the
     * last, so the last such parser in set order decides. On success the prefix's queue is removed
     * and no warning is logged for it.
     */
    private static boolean replayWithKnownHeaders(String data_marker) throws ParserException {
        boolean replaySuccess = false;
        for(C4_LogLineParser c4_logLineParser : C4_LogLineParserProvider.getParsers(data_marker)) {
            if(C4_SingleHeaderDataParser.class.isAssignableFrom(c4_logLineParser.getClass()))
                replaySuccess = ((C4_SingleHeaderDataParser<?>)c4_logLineParser).applyFallbackHeader();
        }
        if(replaySuccess)
            map.remove(data_marker);

        return replaySuccess;
    }

    public static void teardown() {
        // replayWithKnownHeaders removes keys during this loop, which the ConcurrentHashMap's
        // weakly consistent key iterator tolerates.
        for(String data_marker : map.keySet()) {
            try {
                if(replayWithKnownHeaders(data_marker)) continue;
            } catch(ParserException ignored) { }
            Logger.getLogger(C4_ParseReplaySupport.class.getName()).log(Level.WARNING, "Unable to parse {0} {1} data lines - no header found", new Object[] { map.get(data_marker).size(), data_marker });
        }
        map.clear();
    }

    private static class LogLineWithLineNumber {
        private final int lineNumber;
        private final LogLineWithTime line;

        private LogLineWithLineNumber(int lineNumber, LogLineWithTime line) {
            this.lineNumber = lineNumber;
            this.line = line;
        }
    }

}
