/*
 * Each test gets a parser from LogParser.getParserFor, on a /gc/ resource or a temporary file, and
 * checks one rule through the parsed LogModel. The rules cover which kind detection picks when
 * several match or none does, and that state left by one file or parser does not leak into the
 * next. Others cover how timestamps and the log digest are read, and how handlers decide whether a
 * malformed line stops the parse. Where a test parses a log first or creates an extra parser, that
 * earlier call is what sets up the case being checked.
 */
package com.lanmeno.log.parser;

import com.lanmeno.log.model.api.AbsoluteTimestamp;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogRecordsList;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogParser;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.records.VmaCountersRecord;
import com.lanmeno.log.utils.ProgressModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static com.lanmeno.log.parser.LogParserKindsTest.firstRecord;
import static com.lanmeno.log.parser.LogParserKindsTest.parse;
import static com.lanmeno.log.parser.LogParserKindsTest.resource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The rules the parse jobs rest on: which factory wins, replay of C4 data lines, C4 field
 * descriptions, Metrics units and the exception handlers.
 */
public class LogParserRulesTest {

    /**
     * Gives null both when no kind matches and when the match is ambiguous, which the detection
     * test depends on.
     */
    private static String detect(String name) throws Exception {
        LogParser parser = LogParser.getParserFor(resource(name), null);
        return parser == null ? null : parser.getModel().getModelID();
    }

    @Test
    public void detection() throws Exception {
        // no factory matches
        assertNull(detect("unknown.log"));
        // two HIGH factories match
        assertNull(detect("two-kinds.log"));
        // G1 (HIGH) beats PGC (LOW), which matches "[GC " too
        assertEquals("G1", detect("g1.log"));
        // G1 needs "[GC pause" as well as "G1 Evacuation Pause": only PGC is left
        assertEquals("PGC", detect("g1-no-pause.log"));
        // PGCU needs "PSYoungGen:" or "ParOldGen:", and "[info]"
        assertEquals("PGCU", detect("pgcu-oldgen.log"));
    }

    @Test
    public void c4DataLineBeforeItsHeaderIsReplayed() throws Exception {
        LogModel model = parse("c4replay.log").lookup(LogModel.class);
        // Both records are kept, and the first keeps the number of the line it was read from, 3.
        assertEquals(2, model.getRecordsMap().get(VmaCountersRecord.class).size());
        assertEquals(3, model.getRecordsMap().get(VmaCountersRecord.class).get(0).getLogLineNumber());
    }

    @Test
    public void c4FieldDescriptionComesFromItsBundle() throws Exception {
        LogRecord record = parse("c4u.log").lookup(LogModel.class).getRecordsMap().get(VmaCountersRecord.class).get(0);
        assertEquals("VMA max", record.getFieldDescription(VmaCountersRecord.class.getField("vmaMax")).shortDescription());
    }

    @Test
    public void metricsColumnsCarryTheirUnits() throws Exception {
        LogRecord record = firstRecord(parse("app.metrics").lookup(LogModel.class), "Metrics_RecordImpl");
        // getFieldUnits is static, so the units belong to the field of the record class rather
        // than to one record.
        assertEquals(LogUnits.PERCENT, LogRecord.getFieldUnits(record.getClass().getField("CPUUsage")));
        assertEquals(LogUnits.COUNT, LogRecord.getFieldUnits(record.getClass().getField("Requestscount")));
        assertEquals(0.25, record.getDoubleValue(record.getClass().getField("ResponseTime"), LogUnits.SECONDS), 1e-9);
    }

    @Test
    public void metricsTimestampShorterThanThePreviousOne() throws Exception {
        // "10.5,1,2" has a comma where "10.125," had its timestamp delimiter
        LogRecordsList<?> records = parse("sec.metrics").lookup(LogModel.class).getRecordsMap().values().iterator().next();
        // Both data lines must become records, and the second one's field A must read 1.
        assertEquals(2, records.size());
        assertEquals(1.0, records.get(1).getDoubleValue(records.get(1).getClass().getField("A"), LogUnits.UNSPECIFIED), 1e-9);
    }

    @Test
    public void shenandoahCyclesReadTheLinesOfTheirOwnLog() throws Exception {
        // This parser is parsed only after a second getParserFor call on the same file, so its
        // cycles must still be built from its own lines.
        LogParser parser = LogParser.getParserFor(resource("shenandoah.log"), null);
        // a second log is opened before the first one is parsed
        LogParser.getParserFor(resource("shenandoah.log"), null);
        LogRecord cycle = firstRecord(parser.parse(new ProgressModel()).lookup(LogModel.class), "Shenandoah_GCCycleRecord");
        // Trigger at 1.000 s, cleanup at 1.445 s
        assertEquals(445.0, cycle.getDoubleValue(cycle.getClass().getField("cycleDuration"), LogUnits.MILLISECONDS), 1e-9);
    }

    @Test
    public void g1RegionsAreOfTheSizeThatTheirOwnLogGives() throws Exception {
        // The complete log is parsed first, so any region size left behind by that parse would be
        // seen by the rotated copy.
        parse("g1u.log");
        // a rotated log, whose region size line went to the first file: regions are of 2 MB
        Path file = Files.createTempFile("rotated", ".log");
        List<String> lines = Files.readAllLines(resource("g1u.log"));
        // All lines but the first go to the temporary file. The expected 72 MB differs from the 36
        // MB that LogParserKindsTest reads from the full log, so the check tells the two region
        // sizes apart.
        Files.write(file, lines.subList(1, lines.size()));
        LogRecord record = firstRecord(LogParser.getParserFor(file, null).parse(null).lookup(LogModel.class), "G1PauseYoungRecord");
        assertEquals(72.0, record.getDoubleValue(record.getClass().getField("edenBeforeGC"), LogUnits.MEGABYTES), 1e-9);
        Files.delete(file);
    }

    @Test
    public void dateAfterAShorterOneKeepsItsMillisecondsAndZone() throws Exception {
        // A date without milliseconds or zone is parsed first, so the next two calls show that
        // nothing learned from it is reused.
        AbsoluteTimestamp.parse("2020-01-01 10:00:00");
        // 2020-01-01 00:00 UTC is 1577836800000 ms; adding 10 h and 1.5 s gives 1577872801500, so
        // a date without a zone is read as UTC here.
        assertEquals(1577872801500L, AbsoluteTimestamp.parse("2020-01-01 10:00:01.500").toEpochTime());
        // 10:00 at +02:00 is 08:00 UTC, which is 1577836800000 plus 28800000.
        assertEquals(1577865600000L, AbsoluteTimestamp.parse("2020-01-01T10:00:00.000+02:00").toEpochTime());
    }

    @Test
    public void lastLineWithoutLineEndCountsInTheDigest() throws Exception {
        Path file = Files.createTempFile("digest", ".metrics");
        // The two writes differ only in the final newline, and the log's UID must come out the
        // same for both.
        Files.writeString(file, "timestamp,Requests (count)\n1577872800000,100\n");
        String withLineEnd = LogParser.getParserFor(file, null).parse(null).lookup(LogModel.class).getLogUID();
        Files.writeString(file, "timestamp,Requests (count)\n1577872800000,100");
        assertEquals(withLineEnd, LogParser.getParserFor(file, null).parse(null).lookup(LogModel.class).getLogUID());
        Files.delete(file);
    }

    @Test
    public void malformedLineReachesTheHandlers() throws Exception {
        List<Integer> lines = new ArrayList<>();
        LogParser parser = LogParser.getParserFor(resource("bad.metrics"), null);
        // The handler returns what ArrayList.add returns, which is true, so the parse goes on past
        // the bad line.
        parser.addParserExceptionHandler(ex -> lines.add(ex.getLineNumber()));
        LogModel model = parser.parse(new ProgressModel()).lookup(LogModel.class);
        assertEquals(List.of(3), lines);
        assertEquals(2, model.getRecordsMap().values().iterator().next().size());

        parser = LogParser.getParserFor(resource("bad.metrics"), null);
        // A handler that returns false stops the parse with a ParserException.
        parser.addParserExceptionHandler(ex -> false);
        try {
            parser.parse(null);
            fail("the parse goes on after a handler returned false");
        } catch (ParserException ex) {
            // aborted
        }
    }
}
