/*
 * Tests GulpZing's readers for console logs and LogCompilation XML. Each check collects the events
 * of one type in log order through a LogProcessor that registers just that type, formats them as
 * strings and compares the lists. Other checks cover normalize, which derives a filtered log, and
 * conversion of a console log to xlog text with compile2xlog's LogTransformer. The static resource
 * and all helpers are also used by the other Zing test classes.
 */
package com.lanmeno.zing;

import com.lanmeno.gulp.LogProcessor;
import com.lanmeno.jvm.compile.CompileEnqueued;
import com.lanmeno.jvm.compile.CompileEvicted;
import com.lanmeno.jvm.compile.CompileFailed;
import com.lanmeno.jvm.compile.CompileInstalled;
import com.lanmeno.jvm.compile.CompileMadeNotEntrant;
import com.lanmeno.jvm.compile.CompilePromoted;
import com.lanmeno.jvm.compile.CompileReplaced;
import com.lanmeno.jvm.compile.CompileReplacing;
import com.lanmeno.jvm.compile.CompileStarted;
import com.lanmeno.jvm.compile.OptLevel;
import com.lanmeno.jvm.compile.ZingInliningContext;
import com.lanmeno.jvm.deopts.UncommonTrap;
import com.lanmeno.jvm.logcompilation.VmStart;
import com.lanmeno.jvm.logcompilation.WritingThread;
import com.lanmeno.tools.compile2xlog.impl.LogTransformer;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GulpZingConsoleTest {
    /**
     * getFile gives the URL's path, so the resource must exist as a plain file on disk; a missing
     * resource makes getResource return null and this line throw.
     */
    static File resource(String name) {
        return new File(GulpZingConsoleTest.class.getResource("/zing/" + name).getFile());
    }

    static <T> List<T> all(ZingConsoleLog log, Class<T> type) {
        final List<T> items = new ArrayList<>();
        // process takes a supplier that builds a fresh processor; require registers the callback
        // for one type, so items fills in the order the events arrive.
        log.process(() -> new LogProcessor.Builder().require(type, items::add).make());
        return items;
    }

    static <T> List<String> all(ZingConsoleLog log, Class<T> type, Function<T, String> show) {
        return all(log, type).stream().map(show).collect(Collectors.toList());
    }

    @Test
    public void consoleLogGivesEveryCompileEventWithItsFields() {
        final File file = resource("console.log");
        final ZingConsoleLog log = GulpZing.gulpConsole(file);

        // The four starts come in log order; fields the line lacks, such as osrBci, print as null.
        assertEquals(Arrays.asList(
                "123 java.lang.String::hashCode C2 osr=null bytes=55 score=1500",
                "200 java.util.HashMap::resize C2 osr=17 bytes=312 score=900",
                "45 java.lang.String::length C1 osr=null bytes=6 score=6",
                "300 java.lang.String::charAt C2 osr=null bytes=29 score=29"),
                all(log, CompileStarted.class, e -> e.compileId + " " + e.method.name + " " + e.compilerId
                        + " osr=" + e.osrBci + " bytes=" + e.bytes + " score=" + e.score));
        final CompileStarted duster = log.select(CompileStarted.class).first().get();
        // The start's VM time of 12.345 s reads as 12345 ms.
        assertEquals(12_345, duster.time.toMilliseconds());
        assertEquals("2016-01-02T03:04:05.678+0000", duster.epochTime.toString());
        // all runs a second pass over the same log, so a log can be processed more than once.
        final CompileStarted zephyr = all(log, CompileStarted.class).get(1);
        assertEquals("4243", zephyr.thread.name);
        assertEquals("9002", zephyr.persistentMethodId.toString());
        assertEquals(OptLevel.O2, zephyr.optLevel);
        assertTrue(zephyr.hasExceptionHandlers);

        // "?::?" marks an install whose method is not named, and null marks a time the line does
        // not give; durations print in ISO-8601 form, so PT0.000512S is 512 microseconds.
        assertEquals(Arrays.asList(
                "123 ?::? size=5280 wait=null cpu=null wall=null stash=null",
                "124 java.util.HashMap::resize size=672 wait=PT0.000512S cpu=null wall=PT0.00325S stash=null",
                "125 java.util.HashMap::get size=672 wait=null cpu=null wall=PT0.0015S stash=null",
                "126 java.lang.String::equals size=1024 wait=PT0.0001S cpu=PT0.002S wall=PT0.0025S stash=true",
                "201 java.lang.String::indexOf size=5280 wait=PT0.003S cpu=PT0.04S wall=PT0.052S stash=false"),
                all(log, CompileInstalled.class, e -> e.compileId + " " + e.method.name + " size=" + e.size
                        + " wait=" + e.waitTime + " cpu=" + e.cpuCompileTime + " wall=" + e.wallclockCompileTime
                        + " stash=" + e.hitStash));
        // A made-not-entrant event without a reason keeps a null reason.
        assertEquals(Arrays.asList("123 null", "201 replaced", "45 null"),
                all(log, CompileMadeNotEntrant.class, e -> e.compileId + " " + e.reason));
        assertEquals(Arrays.asList("202 C1 out of nodes"), all(log, CompileFailed.class, e -> e.compileId + " " + e.compilerId + " " + e.reason));
        assertEquals(Arrays.asList("201 9001"), all(log, CompileEnqueued.class, e -> e.compileId + " " + e.persistentMethodId));
        assertEquals(Arrays.asList("201"), all(log, CompileEvicted.class, e -> e.compileId.toString()));
        assertEquals(Arrays.asList("203"), all(log, CompileReplacing.class, e -> e.compileId.toString()));
        assertEquals(Arrays.asList("201"), all(log, CompileReplaced.class, e -> e.compileId.toString()));
        assertEquals(Arrays.asList("203 1"), all(log, CompilePromoted.class, e -> e.compileId + " " + e.promoted));
        // The opcode is shown in hex here, 8b676101, and the xlog check below expects the same
        // value in another form.
        assertEquals(Arrays.asList("7 123 java.lang.String::hashCode NULL_ASSERT REPLACEMENT_COMPILE 4242 12600"
                        + " [java.lang.String::hashCode@20 8b676101]"),
                all(log, UncommonTrap.class, e -> e.id + " " + e.compileId + " " + e.method.name + " " + e.reasonStr
                        + " " + e.action + " " + e.thread + " " + e.time.toMilliseconds() + " " + e.repacks.stream()
                        .map(r -> r.method + "@" + r.bci + " " + Integer.toHexString(r.opcode)).collect(Collectors.toList())));

        // The console log is recognised as a compile log and the GC log is not.
        assertTrue(GulpZing.isCompileLog(file));
        assertFalse(GulpZing.isCompileLog(resource("gc.log")));
    }

    @Test
    public void xmlLogGivesVmStartWritingThreadAndDecodedLines() {
        final ZingConsoleLog log = GulpZing.gulpXml(resource("logcompilation.xml").getPath());

        assertEquals(1451703845000L, log.select(VmStart.class).first().get().epochTime.millis);
        assertEquals("4242", log.select(WritingThread.class).first().get().name);
        assertEquals("java.lang.String::<init>", log.select(ZingInliningContext.class).first().get().method.name);
    }

    @Test
    public void normalizeGivesADerivedLogThatTheOriginalDoesNotSee() {
        final ZingConsoleLog log = GulpZing.gulpConsole(resource("console.log"));
        // The function returns null for the line containing "(1500 score)", which removes compile
        // 123's start from the derived log.
        final ZingConsoleLog derived = log.normalize(line -> line.contents.contains("(1500 score)") ? null : line);

        assertEquals(200, derived.select(CompileStarted.class).first().get().compileId.intValue());
        // The source log still starts with 123, so normalize leaves it unchanged.
        assertEquals(123, log.select(CompileStarted.class).first().get().compileId.intValue());
    }

    @Test
    public void consoleLogToXlog() {
        final StringWriter out = new StringWriter();
        new LogTransformer().process(GulpZing.gulpConsole(resource("console.log")),
                (time, line) -> time + ": [" + line + "]", new PrintWriter(out));

        final List<String> lines = Arrays.asList(out.toString().split("\\R"));
        // Nine header lines are written at time 0.000, before any event.
        assertEquals(9, lines.stream().filter(line -> line.startsWith("0.000: [") && line.contains("H ")).count());
        // Times come out of the formatting lambda, so 12.5 s is written as "12.500".
        assertTrue(lines.contains("12.500: [COMPILE_START 2 200 java.util.HashMap resize ()[Ljava/util/HashMap$Node; 312 true 17"
                + " false false true false t N/A 7002 9002 32 42 900 -1 -1 -1 2 O2 1]"));
        // The opcode is written as a signed decimal int, so 0x8b676101 becomes -1956159231.
        assertTrue(lines.contains("12.600: [REPACK 123 7 java.lang.String hashCode 20 -1956159231]"));
    }
}
