/*
 * Checks the pipeline that turns a Zing console log or XML compilation log into typed items and
 * hands them to processors. Each test builds its own log, mostly from in-memory text through
 * GulpZing.gulpConsole, and reads the items back either through a GenericProcessor with
 * @Gulp.Process methods or through a LogProcessor built with require, optional or unhandled. The
 * tests cover delivery order, time enrichment, dropping a repeated start, stopping early and
 * closing the reader, passing unused lines on, and refusing a required type the log cannot
 * produce.
 */
package com.lanmeno.gulp;

import com.lanmeno.gulp.text.Line;
import com.lanmeno.jvm.compile.CompileStarted;
import com.lanmeno.jvm.deopts.UncommonTrap;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.jvm.time.VmTime;
import com.lanmeno.zing.GulpZing;
import com.lanmeno.zing.ZingConsoleLog;
import com.lanmeno.zing.zvrobot.tickprofile.ProcessInfo;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class GulpPipelineTest {
    /**
     * One console line with VM time 12.345 s and compile id 123. It ends in a newline so that
     * tests can join copies of it with other lines.
     */
    private static final String DUSTER_123 = "12.345:   123      2 java.lang.String::hashCode ()I (1500 score) (55 bytes)\n";

    /**
     * The lambda makes a new StringReader on each call of the supplier, so no reader is shared
     * between calls.
     */
    private static ZingConsoleLog console(String text) {
        return GulpZing.gulpConsole(() -> new StringReader(text));
    }

    private static List<CompileStarted> starts(ZingConsoleLog log) {
        final List<CompileStarted> starts = new ArrayList<>();
        // require, unlike optional, makes process throw IllegalStateException when the log cannot
        // produce the type (see the last test).
        log.process(() -> new LogProcessor.Builder().require(CompileStarted.class, starts::add).make());
        return starts;
    }

    @Test
    public void itemsReachTheProcessorDepthFirstInLogOrder() {
        // Records the kind of each item in the order the overloaded @Gulp.Process methods receive
        // it.
        final List<String> order = new ArrayList<>();
        // Only the first line has an epoch-time prefix; the second starts at its VM time.
        console("2016-01-02T03:04:05.678+0000: " + DUSTER_123
                + "12.400:   124      2 java.lang.String::length ()I (6 score) (6 bytes)\n").process(new GenericProcessor() {
                    @Gulp.Process
                    public void process(Line line) {
                        order.add("Line");
                    }

                    @Gulp.Process
                    public void process(EpochTime time) {
                        order.add("EpochTime");
                    }

                    @Gulp.Process
                    public void process(VmTime time) {
                        order.add("VmTime " + time);
                    }

                    @Gulp.Process
                    public void process(CompileStarted compile) {
                        order.add("CompileStarted " + compile.compileId);
                    }
                });

        // The EpochTime from the prefix comes once. After it, for each line, come its VmTime, the
        // Line and the CompileStarted parsed from it, so all items of one line arrive before the
        // next line's VmTime.
        assertEquals(Arrays.asList("EpochTime", "VmTime 12.345", "Line", "CompileStarted 123",
                "VmTime 12.400", "Line", "CompileStarted 124"), order);
    }

    @Test
    public void capturesTakeTheLatestItemOfTheirTypeAndLeaveSetFieldsAlone() {
        final List<CompileStarted> starts = starts(GulpZing.gulpXml(
                new File(getClass().getResource("/zing/logcompilation.xml").getFile())));

        // the writer line's thread, and the thread the second line names itself
        assertEquals("4242", starts.get(0).thread.name);
        assertEquals("4243", starts.get(1).thread.name);
        // VmStart plus each line's VM time: the enricher does not stop at its own first output
        assertEquals(1451703845000L + 12_345, starts.get(0).epochTime.millis);
        assertEquals(1451703845000L + 13_000, starts.get(1).epochTime.millis);
    }

    @Test
    public void aRepeatedCompileStartIsDropped() {
        // Both copies carry compile id 123, and only one CompileStarted comes through.
        assertEquals(1, starts(console(DUSTER_123 + DUSTER_123)).size());
    }

    @Test
    public void linesHoldingOnlyATimeAreRead() {
        // A line that holds only an epoch time, and one that holds only "12.300:", give no start
        // but do not stop the next line from being parsed.
        assertEquals(1, starts(console("2016-01-02T03:04:05.678+0000\n12.300:\n" + DUSTER_123)).size());
    }

    @Test
    public void firstStopsThePassAtTheFirstItemAndClosesTheReader() {
        // A one-element array, because a local that the anonymous reader captures must be
        // effectively final while its close() still has to set the flag.
        final boolean[] closed = {false};
        // Reaching the end of input throws an IOException here, so a pass that kept reading to the
        // end would fail; the test thus checks that first() stops without draining the reader.
        final ZingConsoleLog log = GulpZing.gulpConsole(() -> new StringReader(DUSTER_123 + "more\n") {
            @Override
            public int read(char[] buffer, int offset, int length) throws IOException {
                final int read = super.read(buffer, offset, length);
                if (read == -1) {
                    throw new IOException("read to the end");
                }
                return read;
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        });

        assertEquals(123, log.select(CompileStarted.class).first().get().compileId.intValue());
        // Stopping early still closes the reader.
        assertTrue(closed[0]);
    }

    @Test
    public void linesThatNoMatcherUsedAreUnhandled() {
        final List<UncommonTrap> traps = new ArrayList<>();
        final List<String> unhandled = new ArrayList<>();
        // The trap line and its indented frame line make one UncommonTrap, and the third line is
        // matched by nothing.
        console("12.600: Uncommon trap #7 occurred in java.lang.String::hashCode (@0x7f3a1c44) thread = 4242,"
                + " deopt_index = NULL_ASSERT, compile_id = 123\n"
                + "        [frame #0] repack c2: java.lang.String::hashCode @ bci 20 bytecode(0x7b676101) (oldest frame)\n"
                + "12.700: something else\n").process(() -> new LogProcessor.Builder()
                .optional(UncommonTrap.class, traps::add)
                .unhandled(Line.class, line -> unhandled.add(line.contents))
                .make());

        assertEquals(1, traps.size());
        // The third line reaches the unhandled handler with its time prefix cut off; neither trap
        // line shows up there.
        assertEquals(Arrays.asList("something else"), unhandled);
    }

    @Test
    public void onlyARequiredTypeTheLogCannotProduceIsRefused() {
        final ZingConsoleLog log = console(DUSTER_123);
        // optional accepts a type the console log never gives.
        log.process(() -> new LogProcessor.Builder().optional(ProcessInfo.class, info -> { }).make());

        assertThrows(IllegalStateException.class,
                () -> log.process(() -> new LogProcessor.Builder().require(ProcessInfo.class, info -> { }).make()));
    }
}
