/*
 * Runs once for each row of kinds: each log under the /gc/ test resources goes to
 * LogParser.getParserFor and is parsed. The result is checked for its model ID, for whether a
 * LogSummary is present, and for one field of the first record of a named class, read in given
 * units. The static helpers resource, parse and firstRecord are shared with ChartSeriesTest and
 * LogParserRulesTest.
 */
package com.lanmeno.log.parser;

import com.lanmeno.log.model.api.LogFile;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.spi.LogSummary;
import com.lanmeno.log.parser.api.LogParser;
import com.lanmeno.log.parser.spi.UserInteractionHandler;
import com.lanmeno.log.utils.ProgressModel;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each kind of log is detected, parsed into records, and a value of one record comes out right.
 */
@RunWith(Parameterized.class)
public class LogParserKindsTest {

    /**
     * The name pattern puts each file name into the test's display name, so a failure points at
     * its log.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> kinds() {
        return Arrays.asList(new Object[][]{
            // file, model, has summary, record class, field, units, value of the first record
            {"c4.log", "C4", true, "MallocInfoRecord", "mallocLiveSet", LogUnits.BYTES, 2997152d},
            {"c4u.log", "C4", true, "VmaCountersRecord", "vmaCount", LogUnits.COUNT, 60d},
            {"cms.log", "CMS", true, "CMS_GCCycle", "heapUseBeforeGC", LogUnits.KILOBYTES, 17472d},
            {"cmsu.log", "CMSU", true, "CMSPauseYoungRecord", "parNewGenBeforeGC", LogUnits.KILOBYTES, 17472d},
            {"g1.log", "G1", true, "G1_CPUTimes", "user", LogUnits.SECONDS, 0.02},
            {"g1u.log", "G1U", true, "G1PauseYoungRecord", "edenBeforeGC", LogUnits.MEGABYTES, 36d},
            {"pgc.log", "PGC", false, "PGC_MinorGCCycleDetails", "user", LogUnits.SECONDS, 0.02},
            {"pgcu.log", "PGCU", true, "PGCU_CPUTimes", "user", LogUnits.SECONDS, 0.02},
            {"shenandoah.log", "Shenandoah", true, "Shenandoah_GCCycleRecord", "concurrentResetDuration", LogUnits.MILLISECONDS, 0.172},
            {"zgc.log", "ZGC", true, "ZGC_GC_Record", "gc_cycle", LogUnits.UNSPECIFIED, 3d},
            {"app.metrics", "Metrics", false, "Metrics_RecordImpl", "CPUUsage", LogUnits.PERCENT, 12.5},
        });
    }

    private final String file;
    private final String modelId;
    private final boolean hasSummary;
    private final String recordClass;
    private final String field;
    private final LogUnits units;
    /**
     * Expected value of the field after conversion to units, compared with a tolerance of 1e-9.
     */
    private final double value;

    public LogParserKindsTest(String file, String modelId, boolean hasSummary, String recordClass, String field, LogUnits units, double value) {
        this.file = file;
        this.modelId = modelId;
        this.hasSummary = hasSummary;
        this.recordClass = recordClass;
        this.field = field;
        this.units = units;
        this.value = value;
    }

    static Path resource(String name) throws Exception {
        // The resource is looked up on the class path under /gc/ and turned into a file-system
        // Path through its URI.
        return Paths.get(LogParserKindsTest.class.getResource("/gc/" + name).toURI());
    }

    static LogFile parse(String name) throws Exception {
        // The handler answers YES to every question the parser raises, so no parse waits for a
        // user.
        LogParser parser = LogParser.getParserFor(resource(name), (title, message) -> UserInteractionHandler.Response.YES);
        // A null parser means no log kind recognised the file.
        assertNotNull(name + " is not detected", parser);
        return parser.parse(new ProgressModel());
    }

    /**
     * Simple class names are compared, so the record's package does not matter; the first matching
     * class in the map wins, and its first record is returned. When no class matches, an
     * AssertionError naming the class fails the test.
     */
    static LogRecord firstRecord(LogModel model, String recordClass) {
        return model.getRecordsMap().keySet().stream()
                .filter(k -> k.getSimpleName().equals(recordClass))
                .map(k -> (LogRecord) model.getRecordsMap().get(k).get(0))
                .findFirst().orElseThrow(() -> new AssertionError("no " + recordClass));
    }

    @Test
    public void parsesRecordsAndSummary() throws Exception {
        LogFile logFile = parse(file);
        LogModel model = logFile.lookup(LogModel.class);
        assertEquals(modelId, model.getModelID());
        assertEquals(hasSummary, logFile.lookup(LogSummary.class) != null);

        LogRecord record = firstRecord(model, recordClass);
        // getField finds only public fields, so the named field must be public; getDoubleValue
        // gives its value in the requested units.
        assertEquals(value, record.getDoubleValue(record.getClass().getField(field), units), 1e-9);
    }
}
