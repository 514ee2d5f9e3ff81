/*
 * Tests that copy a log resource into a temporary folder, parse it with a UserInteractionHandler,
 * and check the records and graphs of the LogModel they get back. Each check goes through the same
 * helpers: copy puts the resource where the parser writes its .xlog, open parses it, records finds
 * a record list by class name through C4_CustomLineParsersSupport.getClass, and value reads a
 * public field by reflection. The xlog reuse test depends on call order: the first open writes
 * vm.log.xlog, the test then trims that file, and later opens meet it and get YES, CANCEL or NO
 * back from the handler.
 */
package com.lanmeno.log.parser.impl.c4.custom;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogRecordsList;
import com.lanmeno.log.parser.api.LogParser;
import com.lanmeno.log.parser.impl.c4.records.VmaCountersRecord;
import com.lanmeno.log.parser.spi.UserInteractionHandler;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import mjson.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Zing VM console logs and ReadyNow profile logs turned into .xlog files and charted through
 * /graphJsons, and C4 logs that load record definitions from a CUSTOM_JSON line.
 */
public class C4_CustomLogsTest {

    /**
     * Passed wherever the parser should find nothing to ask about, so any question from it fails
     * the test with the message it would have shown.
     */
    private static final UserInteractionHandler NOT_ASKED = (title, message) -> {
        throw new AssertionError("asked: " + message);
    };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Files.copy throws if the target already exists, so within one test each name can be copied
     * once; the TemporaryFolder rule gives every test a fresh folder.
     */
    private Path copy(String name) throws Exception {
        Path path = folder.getRoot().toPath().resolve(name);
        Files.copy(C4_CustomLogsTest.class.getResourceAsStream("/custom/" + name), path);
        return path;
    }

    private static LogModel open(Path path, UserInteractionHandler ui) throws Exception {
        // Passing null to parse and then looking up LogModel is how every test gets at the parsed
        // records.
        return LogParser.getParserFor(path, ui).parse(null).lookup(LogModel.class);
    }

    private static LogRecordsList<? extends LogRecord> records(LogModel model, String recordClass) throws Exception {
        // The record class is resolved from its name, so a name the log never defined gives no
        // list here.
        return model.getRecordsMap().get(C4_CustomLineParsersSupport.getClass(recordClass));
    }

    private static Object value(LogRecord record, String field) throws Exception {
        // getField sees only public fields, including inherited ones, so every field the tests
        // read must be public on the record class.
        return record.getClass().getField(field).get(record);
    }

    /**
     * Every series of the model's graphs names a record class and field the log filled.
     */
    private static void assertGraphsHaveData(LogModel model) throws Exception {
        // Collects the charts of every category under "graphs" in the custom JSON registered for
        // this model's id, as one flat list.
        List<Json> charts = C4_CustomLineParsersSupport.getCustomJson(model.getModelID()).at("graphs").asJsonList().stream()
                .flatMap(category -> category.at("charts").asJsonList().stream()).collect(Collectors.toList());
        assertFalse(charts.isEmpty());
        for (Json chart : charts) {
            for (Json series : chart.at("series").asJsonList()) {
                LogRecordsList<? extends LogRecord> list = records(model, series.at("class").asString());
                // The null check comes first, so a series naming a class that has no records fails
                // with the series JSON as its message instead of a NullPointerException.
                assertTrue(series.toString(), list != null && list.size() > 0);
                // Only the first record of each list is checked for the field the series plots.
                assertTrue(series.toString(), list.get(0).isFieldDefined(list.get(0).getClass().getField(series.at("field").asString())));
            }
        }
    }

    @Test
    public void vmConsoleLogIsChartedFromItsXlog() throws Exception {
        LogModel model = open(copy("vm.log"), NOT_ASKED);
        assertEquals("VM", model.getModelID());
        assertTrue(Files.exists(folder.getRoot().toPath().resolve("vm.log.xlog")));
        // two Zephyr starts, then a Duster and an OpenJDK one without persistent ids
        assertEquals(4, records(model, "VM_CompileStart").size());
        // The expected value is a Long, so the field must box to Long for assertEquals(Object,
        // Object) to pass.
        assertEquals(-1L, value(records(model, "VM_CompileStart").get(3), "pmid"));
        LogRecord install = records(model, "VM_CompileInstall").get(0);
        // The timestamp is read in milliseconds and divided by 1000, so 12401 ms compares as
        // 12.401 s within 1e-9.
        assertEquals(12.401, install.getLogRelativeTimestamp(TimeUnit.MILLISECONDS) / 1000.0, 1e-9);
        assertEquals(40L, value(install, "cpuCompileTimeMs"));
        assertEquals(5280L, value(install, "blobSize"));
        assertEquals("NULL_ASSERT", value(records(model, "VM_UncommonTrap").get(0), "reason"));
        assertGraphsHaveData(model);
    }

    @Test
    public void readyNowProfileLogIsChartedFromItsXlog() throws Exception {
        LogModel model = open(copy("rn.log"), NOT_ASKED);
        assertEquals("RN", model.getModelID());
        assertTrue(Files.exists(folder.getRoot().toPath().resolve("rn.log.xlog")));
        LogRecordsList<? extends LogRecord> installs = records(model, "RN_CompileInstall");
        assertEquals(2, installs.size());
        // The second install is checked, so parse order must follow log order.
        assertEquals(900000L, value(installs.get(1), "cpuCompileTimeNs"));
        assertEquals("com.example.Main", value(records(model, "RN_UncommonTrap").get(0), "klass"));
        // the second frame's method is known only from a MethodUniqueness record
        assertEquals("INVALID_KLASS_NAME", value(records(model, "RN_Repack").get(1), "klass"));
        assertGraphsHaveData(model);

        // before version 33 a compilation carries no compile options
        assertEquals(5, value(records(open(copy("rn-v32.log"), NOT_ASKED), "RN_Compile").get(0), "bci"));
    }

    @Test
    public void existingXlogIsReusedRewrittenOrNotOpened() throws Exception {
        Path log = copy("vm.log");
        Path xlog = folder.getRoot().toPath().resolve("vm.log.xlog");
        open(log, NOT_ASKED);
        // keep the headers and one of the two COMPILE_START rows
        List<String> lines = Files.readAllLines(xlog);
        // Keeps only the lines stamped 0.000, which hold the headers, and the one start row
        // stamped 12.345, so a reused file differs from a regenerated one.
        Files.write(xlog, lines.stream().filter(l -> l.startsWith("0.000:") || l.startsWith("12.345:")).collect(Collectors.toList()));

        // YES reuses the trimmed xlog, which leaves one start row.
        assertEquals(1, records(open(log, (title, message) -> UserInteractionHandler.Response.YES), "VM_CompileStart").size());
        try {
            // CANCEL must abort the parse with a CancellationException; reaching fail() means it
            // parsed anyway.
            open(log, (title, message) -> UserInteractionHandler.Response.CANCEL);
            fail();
        } catch (CancellationException expected) {
        }
        // NO rewrites the xlog from the log, so all four starts return, and the rewritten file
        // matches the lines the first open produced.
        assertEquals(4, records(open(log, (title, message) -> UserInteractionHandler.Response.NO), "VM_CompileStart").size());
        assertEquals(lines, Files.readAllLines(xlog));
    }

    @Test
    public void c4LogLoadsRecordsFromItsCustomJson() throws Exception {
        Path json = copy("custom.json");
        Path log = copy("c4custom.log");
        // The placeholder in the log is replaced with the copied JSON's file URI, so the
        // CUSTOM_JSON line points into the temporary folder.
        Files.writeString(log, Files.readString(log).replace("${json}", json.toUri().toString()), StandardCharsets.UTF_8);
        LogModel model = open(log, NOT_ASKED);
        assertEquals("C4", model.getModelID());
        assertEquals(20L, value(records(model, "MyRecord").get(0), "b"));
        // a header read before the CUSTOM_JSON line still serves the data after it
        assertEquals(1, model.getRecordsMap().get(VmaCountersRecord.class).size());
        assertGraphsHaveData(model);
    }
}
