/*
 * Declares the process-level graphs for the C4 model, drawing on GCRecord, SysinfoRecord,
 * VmaCountersRecord and ThreadCpuUsageRecord. It also supplies a color provider for the thread CPU
 * graph. That graph's single series is split by threadName through distinct_field.
 * ThreadCpuUsageRecordColorsProvider gives three thread names fixed colors and hands palette
 * colors to all other names, skipping the fixed ones.
 */
package com.lanmeno.log.ui.impl.c4.charts;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.ColorsProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.gui.ui.ColorPalette;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.records.GCRecord;
import com.lanmeno.log.parser.impl.c4.records.SysinfoRecord;
import com.lanmeno.log.parser.impl.c4.records.ThreadCpuUsageRecord;
import com.lanmeno.log.parser.impl.c4.records.VmaCountersRecord;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Memory Use sets committed totals beside used_after_gc_mb, all read from GCRecord. Threads charts
 * threads and thread_count under both the isNew and isOld filters, while delay_count appears under
 * isNew only. Thread CPU usage is the only graph here without a position, and the only one that
 * sets colors_provider instead of color.
 */
@GraphsDescription(
        model = "C4",
        category = "Process",
        position = 60,
        graphs = {
        @GraphDescription(
                title = "Memory Use",
                units = LogUnits.MEGABYTES,
                position = 10,
                series = {
                        @GraphSeries(color = "#AC3E39", source = GCRecord.class, field = "total_process_memory_mb", label = "Total Committed Process Memory"),
                        @GraphSeries(color = "#46A4B5", source = GCRecord.class, field = "heap_committed_total_mb", label = "Committed Java Heap Memory"),
                        @GraphSeries(color = "#92AB61", source = GCRecord.class, field = "off_heap_committed_mb", label = "Committed Off Heap Memory"),
                        @GraphSeries(color = "#3774A6", source = GCRecord.class, field = "used_after_gc_mb", label = "Java Heap Used After Collection"),
                }
        ),
        @GraphDescription(
                title = "Page Fault Behavior",
                units = LogUnits.PAGES,
                position = 20,
                series = {
                        @GraphSeries(color = "#47A7B9", source = SysinfoRecord.class, field = "majorFaults", label = "Number of Attempts to Access Pages that Required Retrieval from Disk (Major)"),
                        @GraphSeries(color = "#AC3E39", source = SysinfoRecord.class, field = "cMajorFaults", label = "Number of Attempts to Access Pages Not in Memory Made by Process's Waited-For Children (CMajor)"),
                }
        ),
        @GraphDescription(
                title = "Threads",
                units = LogUnits.THREADS,
                position = 30,
                series = {
                        @GraphSeries(color = "#AC3E39", source = GCRecord.class, field = "threads", filter = "isNew", label = "New GC App Threads"),
                        @GraphSeries(color = "#3774A6", source = GCRecord.class, field = "thread_count", filter = "isNew", label = "New GC GC Threads"),
                        @GraphSeries(color = "#92AB61", source = GCRecord.class, field = "delay_count", filter = "isNew", label = "New GC App Threads Alloc Delayed"),
                        @GraphSeries(color = "#47A7B9", source = GCRecord.class, field = "threads", filter = "isOld", label = "Old GC App Threads"),
                        @GraphSeries(color = "#82559A", source = GCRecord.class, field = "thread_count", filter = "isOld", label = "Old GC GC Threads"),
                }
        ),
        @GraphDescription(
                title = "VMA Use",
                units = LogUnits.COUNT,
                position = 40,
                series = {
                        @GraphSeries(color = "#AC3E39", source = VmaCountersRecord.class, field = "vmaMax", label = "VMA Max"),
                        @GraphSeries(color = "#3774A6", source = VmaCountersRecord.class, field = "vmaStack", label = "VMA Stack"),
                        @GraphSeries(color = "#92AB61", source = VmaCountersRecord.class, field = "vmaHeap", label = "VMA Heap"),
                        @GraphSeries(color = "#47A7B9", source = VmaCountersRecord.class, field = "vmaOther", label = "VMA Other"),
                        @GraphSeries(color = "#82559A", source = VmaCountersRecord.class, field = "vmaCount", label = "VMA Total"),
                }
        ),
        @GraphDescription(
                title = "Thread CPU usage",
                units = LogUnits.CORES,
                ylabel = "CPU Utilization (cores)",
                series = {
                        @GraphSeries(colors_provider = ProcessGraphsDescription.ThreadCpuUsageRecordColorsProvider.class, source = ThreadCpuUsageRecord.class, field = "cores", distinct_field = "threadName", label = "{dv}"),
                }
        ),
})
public final class ProcessGraphsDescription extends GraphsDefinitionProvider {
    // Each instance holds its own state: the fixed map and a palette iterator that advances on
    // each lookup of a name outside the map. Colors for such names therefore depend on the order
    // of calls made on that instance.
    public static class ThreadCpuUsageRecordColorsProvider implements ColorsProvider {
        private final Map<String, Color> colors = new HashMap<>();
        private final Iterator<Color>    iterator = ColorPalette.iterator();

        /**
         * These keys must match threadName values exactly, including the literal X endings, for
         * the fixed colors to apply. Color.decode parses each hex string into an RGB color.
         */
        public ThreadCpuUsageRecordColorsProvider() {
            colors.put("C1CompThrX",    Color.decode("#47A7B9"));
            colors.put("GC_task_thr#X", Color.decode("#92AB61"));
            colors.put("Tier2_CompilerX", Color.decode("#AC3E39"));
        }

        @Override
        public Color getColor(final String value) {
            // Names in the map always get their fixed color and never touch the iterator.
            Color color = colors.get(value);
            if (color != null) {
                return color;
            }
            // Names not in the map take the next palette color. The result is not stored, so
            // asking twice for the same unmapped name advances the iterator again and can return a
            // different color.
            color = iterator.next();
            // Palette entries equal to a reserved color are skipped, compared with Color.equals on
            // RGB and alpha. This keeps an unmapped thread from sharing a color with the three
            // fixed names. Example: if the palette's next color were #92AB61, it would be passed
            // over and the color after it returned.
            while (colors.containsValue(color)) {
                color = iterator.next();
            }
            return color;
        }
    }
}
