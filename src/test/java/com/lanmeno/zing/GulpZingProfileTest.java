/*
 * Tests profile log reading: buildModels makes one pass over the log with a composite processor
 * that fills five maps, keyed by loader, klass, compilation, method and trap id. The first test
 * checks the models in those maps, and the second passes the same maps to profile2xlog's
 * LogTransformer, so the models must be built before the log is transformed. JUnit creates a new
 * instance for each test, so each test parses the log and starts from empty maps.
 */
package com.lanmeno.zing;

import com.lanmeno.jvm.compile.CompilationBuilder;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.deopt.UncommonTrapBuilder;
import com.lanmeno.jvm.deopt.UncommonTrapId;
import com.lanmeno.jvm.klass.KlassBuilder;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.klassloader.KlassLoaderBuilder;
import com.lanmeno.jvm.klassloader.KlassLoaderId;
import com.lanmeno.jvm.method.MethodBuilder;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.tools.profile2xlog.impl.LogTransformer;
import com.lanmeno.zing.profilelog.CompilationModelBuilder;
import com.lanmeno.zing.profilelog.KlassLoaderModelBuilder;
import com.lanmeno.zing.profilelog.KlassModelBuilder;
import com.lanmeno.zing.profilelog.MethodModelBuilder;
import com.lanmeno.zing.profilelog.ProfileLogProcessor;
import com.lanmeno.zing.profilelog.UncommonTrapModelBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import static com.lanmeno.zing.GulpZingConsoleTest.resource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GulpZingProfileTest {
    private final ZingProfileLog log = GulpZing.gulpProfile(resource("profile.log"));
    private final Map<KlassLoaderId, KlassLoaderBuilder> loaders = new HashMap<>();
    private final Map<PersistentKlassId, KlassBuilder> klasses = new HashMap<>();
    private final Map<CompilationId, CompilationBuilder> compilations = new HashMap<>();
    private final Map<PersistentMethodId, MethodBuilder> methods = new HashMap<>();
    private final Map<UncommonTrapId, UncommonTrapBuilder> traps = new HashMap<>();

    private void buildModels() {
        // The validating processor and the five model builders all see the same single pass over
        // the log.
        log.process(ProfileLogProcessor.compositeOf(
                new ProfileLogProcessor.Validating(),
                new KlassLoaderModelBuilder(loaders),
                new KlassModelBuilder(klasses),
                new CompilationModelBuilder(compilations),
                new MethodModelBuilder(methods),
                new UncommonTrapModelBuilder(traps)));
    }

    @Test
    public void modelBuildersFillTheirMapsFromAProfileLog() {
        buildModels();

        assertEquals("ClassLoader: type: APP tags: [main]", loaders.get(KlassLoaderId.of(2)).toString());
        assertEquals("com.example.Main", klasses.get(PersistentKlassId.of(12)).getName());
        assertEquals("2", klasses.get(PersistentKlassId.of(12)).getDefiningLoaderId().toString());
        // Compilation 2 is an OSR compilation at BCI 17, and the same values appear in the
        // RN_COMPILE line of the xlog test.
        assertEquals("Compilation: tier: 2 OSR BCI: 17 trigger: HARD result: success blobSize: 4096",
                compilations.get(CompilationId.of(2)).toString());
        assertEquals("main ([Ljava/lang/String;)V", methods.get(PersistentMethodId.of(500)).name()
                + " " + methods.get(PersistentMethodId.of(500)).signature());
        final UncommonTrapBuilder trap = traps.get(UncommonTrapId.of(9));
        // The trap time is held in nanoseconds, so 1400000 is 1.4 ms after start.
        assertEquals("2 7 null_check MAKE_NOT_ENTRANT 1400000", trap.compilationId() + " " + trap.thread() + " "
                + trap.reasonStr() + " " + trap.action() + " " + trap.time().nanosElapsed);
        // Frames are joined with no separator, so this expects exactly one repack frame: method
        // 500 at BCI 17 with opcode 182.
        assertEquals("500@17/182", trap.frameRepacks().map(f -> f.methodId() + "@" + f.bci() + "/" + f.opcode())
                .collect(Collectors.joining()));

        assertTrue(GulpZing.isProfileLog(resource("profile.log")));
        assertFalse(GulpZing.isProfileLog(resource("console.log")));
    }

    @Test
    public void profileLogToXlog() {
        buildModels();
        final StringWriter out = new StringWriter();
        new LogTransformer(loaders, klasses, compilations, methods, traps)
                .process(log, (time, line) -> time.nanosElapsed + ": [" + line + "]", new PrintWriter(out));

        final List<String> lines = Arrays.asList(out.toString().split("\\R"));
        // Eleven header lines are written at time 0, before any event.
        assertEquals(11, lines.stream().filter(line -> line.startsWith("0: [") && line.contains("H ")).count());
        // The time is printed as raw nanoseconds, so 1100000 is 1.1 ms.
        assertTrue(lines.contains("1100000: [RN_COMPILE 2 2 2 12 com.example.Main main ([Ljava/lang/String;)V 17 t l O2"
                + " false false true false 77]"));
        // The repack line joins trap 9 with compilation 2, klass 12 and method main, then BCI 17
        // and opcode 182, the same values the trap model gave.
        assertTrue(lines.contains("1500000: [RN_REPACK 9 2 12 com.example.Main main ([Ljava/lang/String;)V 17 182]"));
    }
}
