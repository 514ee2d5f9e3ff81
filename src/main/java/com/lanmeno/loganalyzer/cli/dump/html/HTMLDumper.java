/*
 * Writes an HTML report of the loaded logs into args.htmlDumpDir. The report consists of
 * all-graphs.html built from a template, graphs.js listing every graph, one PNG per graph under
 * png-files, and copies of scripts.js and style.css. The static dump wraps the log model,
 * arguments and progress model in an instance and runs these steps in a fixed order. graphs.js and
 * the image step walk the same log files and graph indices and derive file names from the same
 * graph definitions, so each "fname" entry names an image the later step writes. Both the summary
 * and the chart rendering replace the shared Context before they run.
 */
package com.lanmeno.loganalyzer.cli.dump.html;

import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.graphs.api.PlotData;
import com.lanmeno.log.gui.marks.MarksModel;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.DisplayTimeModel;
import com.lanmeno.log.gui.model.spi.LogSummaryToUIModelConverter;
import com.lanmeno.log.gui.utils.jfreechart.ChartEx;
import com.lanmeno.log.gui.utils.jfreechart.JFreeChartSupport;
import com.lanmeno.log.model.api.LogFile;
import com.lanmeno.log.model.api.LogFilesModel;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogTimeModel;
import com.lanmeno.log.model.spi.LogSummary;
import com.lanmeno.log.utils.ProgressModel;
import com.lanmeno.loganalyzer.Arguments;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.encoders.EncoderUtil;
import org.jfree.data.json.impl.JSONObject;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

public final class HTMLDumper {
    private final LogFilesModel logFilesModel;
    private final Arguments args;
    private final ProgressModel progressModel;

    private HTMLDumper(LogFilesModel logFilesModel, Arguments args, ProgressModel progressModel) {
        this.logFilesModel = logFilesModel;
        this.args = args;
        this.progressModel = progressModel;
    }

    public static void dump(LogFilesModel logFilesModel, Arguments args, ProgressModel progressModel) throws IOException {
        new HTMLDumper(logFilesModel, args, progressModel).dump();
    }
    
    private void dump() throws IOException {
        // A relative dump directory is resolved against the working directory.
        Path outputDir = new File(args.htmlDumpDir).getAbsoluteFile().toPath();
        createDirs(outputDir);        
        
        dumpAllGraphsHtml(outputDir);
        
        dumpGraphsJS(outputDir);
        
        // Images go into a subdirectory; graphs.js, already written, refers to them by bare file
        // name.
        dumpGraphsPNG(outputDir.resolve("png-files"));
        
        copyResource("scripts.js", outputDir);
        copyResource("style.css", outputDir);
    }
    
    private void dumpGraphsPNG(Path outputDir) throws IOException {
        createDirs(outputDir);
        
        List<LogFile> logFiles = logFilesModel.getLogFiles();
        // The progress maximum is the graph count summed over the log files that have plot data;
        // each submitted task adds one in its finally block.
        int charts = logFiles.stream().map(f -> f.lookup(PlotData.class)).filter(Objects::nonNull).mapToInt(d -> d.getGraphsCount()).sum();
        progressModel.setMaximum(charts);
        
        // Up to 10 charts render in parallel; shutdownNow in the finally block stops the pool
        // whether the loop ends normally or by an exception.
        ExecutorService exec = Executors.newWorkStealingPool(10);
        
        try {        
            // One marks model over all log files is shared by the context of every file.
            MarksModel marksModel = MarksModel.create(logFiles);

            for(LogFile logFile : logFiles) {
                PlotData data = logFile.lookup(PlotData.class);
                if (data == null) {
                    continue;
                }
                // The Context is replaced per log file, and the latch wait below keeps the next
                // file from replacing it while this file's charts are still rendering.
                Context.setContext(Lookups.fixed(marksModel, DisplayTimeModel.create(logFile.lookup(LogTimeModel.class))));
                int count = data.getGraphsCount();
                CountDownLatch latch = new CountDownLatch(count);
                List<Future<?>> futures = new ArrayList<>();
                for(int i = 0; i < count ; i++) {
                    GraphDefinition gd = data.getGraphDefinition(i);
                    String fileName = gd.getDefaultSaveAsFileName() + ".png";
                    // Counting down in finally lets await return even when a task throws. That
                    // exception is kept in the Future and rethrown once all charts of this file
                    // are done, so the remaining charts are still written. A chart without data
                    // is listed as "nodata" in graphs.js and its image is not shown, so its
                    // failure is not rethrown.
                    Future<?> future = exec.submit(() -> {
                        try {
                            ChartEx chart = JFreeChartSupport.createXYGraph(gd, false, true);
                            // JFreeChart draws the chart at 1024x768 and scales it into an image
                            // of args.width by args.height.
                            BufferedImage bufferedImage = chart.getChart().createBufferedImage(args.width, args.height, 1024d, 768d, new ChartRenderingInfo());
                            Path outputFile = outputDir.resolve(fileName);
                            try (OutputStream out = Files.newOutputStream(outputFile)) {
                                EncoderUtil.writeBufferedImage(bufferedImage, "png", out);
                            } catch (IOException ex) {
                                // Wrapped because the task cannot throw a checked exception; it
                                // reaches the caller as the cause of an ExecutionException from
                                // Future.get.
                                throw new RuntimeException(ex);
                            }
                        } finally {
                            progressModel.addProgress(1L);
                            latch.countDown();
                        }
                    });
                    if (gd.hasData()) {
                        futures.add(future);
                    }
                }
                try {
                    latch.await();
                    for (Future<?> future : futures) {
                        future.get();
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                } catch (ExecutionException e) {
                    // The first failed chart that has data aborts the dump with its original
                    // cause, so later log files get no images.
                    throw new IOException("Writing a chart image failed", e.getCause());
                }
            }
        } finally {
            exec.shutdownNow();
        }
    }

    private void dumpGraphsJS(Path outputDir) throws IOException {
        try (BufferedWriter bw = Files.newBufferedWriter(outputDir.resolve("graphs.js"), StandardCharsets.UTF_8)) {
            // Output is a JavaScript statement, not bare JSON, e.g. var graphs = {"graphs": [
            // followed by one object per line and closed with ]}.
            bw.append("var graphs = {\"graphs\": [");
            boolean first = true;
            for (LogFile logFile : logFilesModel.getLogFiles()) {
                PlotData data = logFile.lookup(PlotData.class);
                if (data == null) {
                    continue;
                }
                int count = data.getGraphsCount();                
                for(int i = 0; i < count ; i++) {
                    GraphDefinition gd = data.getGraphDefinition(i);
                    // Effectively final copy of i, needed inside the anonymous map initializer.
                    int idx = i;
                    bw.newLine();
                    // A comma is written before every entry but the first, so the array has no
                    // trailing comma.
                    if (first) {
                        first = false;
                    } else {
                        bw.append(',');
                    }
                    JSONObject.writeJSONString(new HashMap<String, String>() {{
                        // The graph ID is written in hex, e.g. 255 becomes "ff".
                        put("id", Integer.toHexString(gd.getID()));
                        put("category", data.getGraphCategory(idx));
                        put("title", data.getGraphName(idx));
                        // Graphs without data get "nodata" in place of an image name, matching the
                        // failures the image step does not rethrow.
                        put("fname", gd.hasData() ? gd.getDefaultSaveAsFileName() + ".png" : "nodata"); }}, bw);
                }
            }

            bw.newLine();
            bw.append("]}");
        }
    }
    
    private void dumpAllGraphsHtml(Path outputDir) throws IOException {
        // The closing of the underlying InputStreamReader will
        // close the InputStream
        try (InputStream is = HTMLDumper.class.getResourceAsStream("/html/all-graphs.html")) {
            
            try (InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                try (BufferedReader br = new BufferedReader(isr)) {
                    try (BufferedWriter bw = Files.newBufferedWriter(outputDir.resolve("all-graphs.html"), StandardCharsets.UTF_8)) {
                        String line;
                        while ((line = br.readLine()) != null) {
                            // A marker line must hold only @SUMMARY@ or @FOOTER@ apart from
                            // surrounding whitespace, and the whole line is replaced by generated
                            // HTML; @TITLE@ is replaced wherever it occurs in other lines.
                            switch (line.trim()) {
                                case "@SUMMARY@":
                                    writeSummary(logFilesModel, bw);
                                    break;
                                case "@FOOTER@":
                                    writeFooter(bw);
                                    break;
                                default:
                                    bw.append(line.replace("@TITLE@", escapeHtml(getTitle(logFilesModel))));
                                    break;
                            }
                            // A newline follows every template line, including replaced marker
                            // lines.
                            bw.newLine();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * A missing resource is skipped without error; an existing copy in the output directory is
     * overwritten.
     */
    private void copyResource(String resource, Path outputDir) throws IOException {
        try (InputStream is = HTMLDumper.class.getResourceAsStream("/html/" + resource)) {
            if (is != null) {
                Files.copy(is, outputDir.resolve(resource), StandardCopyOption.REPLACE_EXISTING);
            }
        }        
    }

    private void writeFooter(BufferedWriter bw) throws IOException {
        bw.append("Generated using GCLogAnalyzer2 (v2.1) development version from 01/31/24 (113101ff473a)");
    }
    
    private void writeSummary(LogFilesModel logFilesModel, BufferedWriter bw) throws IOException {
        // The summary comes from the first log file that has a LogSummary; with none, nothing is
        // written, not even an empty table.
        LogFile logFile = logFilesModel.getLogFiles().stream().filter(f -> f.lookup(LogSummary.class) != null).findFirst().orElse(null);
        if (logFile == null) {
            return;
        }
        
        // The Context combines that file's lookup with its display time model and is set before
        // the converter is created and run.
        Context.setContext(new ProxyLookup(logFile.getLookup(), Lookups.fixed(DisplayTimeModel.create(logFile.lookup(LogTimeModel.class)))));
        
        LogSummaryToUIModelConverter summaryConverter = LogSummaryToUIModelConverter.create();
        // The table is opened even when no converter exists, which yields an empty table.
        bw.append("<pre><table class=\"info\">");
        
        if (summaryConverter != null) {
            // The callbacks cannot throw IOException, so write failures are wrapped and leave dump
            // as unchecked exceptions.
            summaryConverter.convert(new LogSummaryToUIModelConverter.Callback() {
                @Override
                public void addSection(String sectionName) {
                    try {
                        bw.append("<tr><td class=\"section\" colspan=\"2\">");
                        bw.append(escapeHtml(sectionName)).append("</td></tr>");
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void addIndent() {
                    try {
                        bw.append("<tr><td>&nbsp;</td><td>&nbsp;</td></tr>");
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void addValue(String name, Object value) {
                    try {
                        bw.append("<tr><td>").append(escapeHtml(name)).append("</td><td>");
                        // Null values are shown as "n/a"; other values are escaped via toString.
                        bw.append(value == null ? "n/a" : escapeHtml(value.toString())).append("</td></tr>");
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
        
        bw.append("</table></pre>");
    }
    
    /**
     * Escapes the five HTML-special characters, so text fits in element content or quoted
     * attributes. For example, a<b becomes a&lt;b. Null passes through unchanged.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    private String getTitle(LogFilesModel logFilesModel) {
        // Requires at least one log file; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        return logFilesModel.getLogFiles().get(0).lookup(LogModel.class).getLogName();
    }
    
    private void createDirs(Path dir) throws IOException {
        // createDirectories also creates any missing parent directories.
        if (!Files.exists(dir)) {
            Files.createDirectories(dir);
        }
    }
}
