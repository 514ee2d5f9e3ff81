/*
 * Runs LogAnalyzer's main class as a separate java process, using the current class path and a
 * user.home inside a temporary folder, then checks its exit code, stdout, stderr and the files it
 * writes. Every case goes through run, which saves both streams to temporary files and returns
 * them in a Result together with the exit code. HTML cases check all-graphs.html, graphs.js,
 * scripts.js and one PNG per graph, and colouredPixels makes sure a chart really has something
 * drawn on it. JSON cases read the report back with mjson and compare the summary and the thinned
 * series data.
 */
package com.lanmeno.loganalyzer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import mjson.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line as a user runs it: each case starts the main class in a JVM of its own.
 */
public class LogAnalyzerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void helpPrintsUsage() throws Exception {
        Result r = run("--help");
        assertEquals(0, r.exitCode);
        assertTrue(r.out, r.out.startsWith("Usage: java -jar "));
        assertTrue(r.out, r.out.contains("--json <file>"));
        // The usage text must have its jar name placeholder filled in.
        assertFalse(r.out, r.out.contains("@JAR@"));
    }

    @Test
    public void unknownOptionPrintsErrorAndOptions() throws Exception {
        Result r = run("--bogus", input("g1u.log"));
        assertEquals(1, r.exitCode);
        assertTrue(r.err, r.err.contains("Unknown option --bogus"));
        assertTrue(r.err, r.err.contains("[--html dir] [--width pixels]"));
    }

    @Test
    public void reportOfUnknownKindOfFileFails() throws Exception {
        Path notALog = tmp.newFile("notes.txt").toPath();
        Files.write(notALog, "nothing a parser knows\n".getBytes(StandardCharsets.UTF_8));
        // The output path is never written, because the run must fail first on the unrecognised
        // input.
        Result r = run("--json", tmp.getRoot() + "/out.json", notALog.toString());
        assertEquals(1, r.exitCode);
        assertTrue(r.err, r.err.contains("Unsupported or unknown log format"));
    }

    /**
     * The chart checked has its only point at the log's last timestamp, on the time axis' end.
     */
    @Test
    public void htmlReportOfG1UnifiedLog() throws Exception {
        assertHtmlReport("g1u.log", "G1 (Garbage-First)", "Full_GC_Pause_Durations.png");
    }

    @Test
    public void htmlReportOfC4Log() throws Exception {
        assertHtmlReport("c4.log", "host1", "Process_VMA_Use.png");
    }

    /**
     * Series are thinned to the first, lowest, highest and last point of each bucket, and COUNT
     * series carry their running count.
     */
    @Test
    public void jsonReportHasSummaryAndThinnedSeries() throws Exception {
        File out = new File(tmp.getRoot(), "report.json");
        // Three buckets force the series to be thinned so that the checked data below stays short.
        Result r = run("--json", out.getPath(), "--buckets", "3", input("g1u.log"));
        assertEquals(r.err, 0, r.exitCode);
        Json json = Json.read(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));

        assertTrue(json.at("summary").toString(), json.at("summary").toString().contains("\"G1 (Garbage-First)\""));
        Json charts = json.at("graphs").at(0).at("charts");
        assertEquals(json.at("available_charts").asJsonList().size(), charts.asJsonList().size());
        // get() throws if no chart with this id exists, which fails the test.
        Json counts = charts.asJsonList().stream().filter(c -> c.at("id").asString().equals("GC_Cycles_Cycle_Counts")).findFirst().get();
        // Young pauses at 1.25 .. 12.25 s, a full one at 13.25 s: three buckets of about 4.4 s
        assertEquals(Json.read("[[1.25,1],[4.25,4],[5.25,5],[8.25,8],[9.25,9],[12.25,12]]"), counts.at("series").at(0).at("data"));
        // The full pause series has one point, at count 1.
        assertEquals(Json.read("[[13.25,1]]"), counts.at("series").at(1).at("data"));
    }

    /**
     * A path with a backslash, as on Windows, stays a valid JSON string.
     */
    @Test
    public void jsonReportOfPathWithBackslash() throws Exception {
        // On systems where a backslash is an ordinary name character, this creates one folder
        // whose name contains it.
        Path log = tmp.newFolder("a\\b").toPath().resolve("g1u.log");
        Files.copy(Paths.get(input("g1u.log")), log);
        File out = new File(tmp.getRoot(), "report.json");
        Result r = run("--json", out.getPath(), log.toString());
        assertEquals(r.err, 0, r.exitCode);
        Json json = Json.read(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        // Reading the JSON back must give the exact path, so the backslash has to be escaped when
        // the report is written.
        assertEquals(log.toString(), json.at("graphs").at(0).at("files").at(0).asString());
    }

    @Test
    public void htmlReportFailsWhenAChartImageCannotBeWritten() throws Exception {
        File dir = tmp.newFolder("report");
        // a folder stands where the image is to be written
        assertTrue(new File(dir, "png-files/Full_GC_Pause_Durations.png").mkdirs());
        Result r = run("--html", dir.getPath(), input("g1u.log"));
        assertEquals(1, r.exitCode);
        assertTrue(r.err, r.err.contains("Writing a chart image failed"));
    }

    private void assertHtmlReport(String log, String summaryValue, String chartWithData) throws Exception {
        File dir = tmp.newFolder("report");
        // The width given here is what the PNG's width is checked against further down.
        Result r = run("--html", dir.getPath(), "--width", "800", "--height", "600", input(log));
        assertEquals(r.err, 0, r.exitCode);

        String html = new String(Files.readAllBytes(dir.toPath().resolve("all-graphs.html")), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<title>" + log + "</title>"));
        assertTrue(html, html.contains("<td>" + summaryValue + "</td>"));
        assertTrue(Files.exists(dir.toPath().resolve("scripts.js")));

        String js = new String(Files.readAllBytes(dir.toPath().resolve("graphs.js")), StandardCharsets.UTF_8);
        // graphs.js is script text; parsing starts at the first '{' so that only the JSON object
        // is read, and a file with no '{' makes substring throw.
        List<Json> graphs = Json.read(js.substring(js.indexOf('{'))).at("graphs").asJsonList();
        // The png-files folder must hold exactly one file per graph entry.
        assertEquals(graphs.size(), dir.toPath().resolve("png-files").toFile().list().length);
        assertTrue(js, graphs.stream().anyMatch(g -> g.at("fname").asString().equals(chartWithData)));

        BufferedImage png = ImageIO.read(dir.toPath().resolve("png-files").resolve(chartWithData).toFile());
        assertEquals(800, png.getWidth());
        assertTrue("no data drawn in " + chartWithData, colouredPixels(png) > 0);
    }

    /**
     * Counts strongly coloured pixels in the plot area, above the legend: axes, grid and text are
     * grey or black.
     */
    private static int colouredPixels(BufferedImage img) {
        int count = 0;
        // Scans rows from one twentieth to nine tenths of the height, for example 30 to 539 for a
        // 600 pixel image, which skips the title and the legend.
        for (int y = img.getHeight() / 20; y < img.getHeight() * 9 / 10; y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                int[] c = {(rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff};
                // Grey and black have equal channels, so their spread is 0; pure red has a spread
                // of 255 and counts, while a spread of 80 or less does not.
                if (Arrays.stream(c).max().getAsInt() - Arrays.stream(c).min().getAsInt() > 80) {
                    count++;
                }
            }
        }
        return count;
    }

    private static String input(String name) {
        // Resolved against the working directory, so the tests must run from the project root.
        return Paths.get("src/test/resources/gui", name).toAbsolutePath().toString();
    }

    private Result run(String... args) throws IOException, InterruptedException {
        // Starts the java binary of the JVM that runs the tests, so the child process uses the
        // same runtime.
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + tmp.getRoot(),
                "-cp", System.getProperty("java.class.path"),
                LogAnalyzer.class.getName()));
        command.addAll(Arrays.asList(args));
        File out = tmp.newFile();
        File err = tmp.newFile();
        // Both streams go to files, so the child can never block on a full pipe while the test
        // waits for it.
        Process p = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start();
        // waitFor returns false after 60 seconds, which fails this assertion.
        assertTrue("timed out", p.waitFor(60, TimeUnit.SECONDS));
        // The captured bytes are decoded with the platform default charset.
        return new Result(p.exitValue(), new String(Files.readAllBytes(out.toPath())), new String(Files.readAllBytes(err.toPath())));
    }

    /**
     * Holds what one run produced: its exit code and the full text it wrote to stdout and stderr.
     */
    private static final class Result {
        final int exitCode;
        final String out;
        final String err;

        Result(int exitCode, String out, String err) {
            this.exitCode = exitCode;
            this.out = out;
            this.err = err;
        }
    }
}
