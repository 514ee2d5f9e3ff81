/*
 * Declares the C4 model's GC and safepoint charts, at category position 20, through the annotation
 * on an empty class. The series draw on four record types: SafepointRecord, GCRecord,
 * HeapCommitRecord and CheckpointRecord. This lets a single chart show safepoint pauses beside
 * allocation delays, heap commit delays and checkpoint promotion. Records are narrowed by a named
 * filter such as isNew or isPromoted, rather than by the field-and-value pair the compiler
 * statistics charts use. Each graph sets an explicit position from 10 to 80 in steps of 10.
 */
package com.lanmeno.log.ui.impl.c4.charts;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.records.CheckpointRecord;
import com.lanmeno.log.parser.impl.c4.records.GCRecord;
import com.lanmeno.log.parser.impl.c4.records.HeapCommitRecord;
import com.lanmeno.log.parser.impl.c4.records.SafepointRecord;

/**
 * Both pause-duration graphs open with a SafepointRecord series that sets distinct_field
 * op_name_label and uses the label template {dv} instead of fixed text. The first reads
 * total_time_ms and the second reads total_no_ttsp_time_ms, and only the first adds the checkpoint
 * promotion series. Graphs without colors are the two pause-duration graphs, the heap commit graph
 * and the delay-count graph. In the allocation delay graph, blank lines separate the average/max
 * pairs for plain, failed and paced delays, all read from GCRecord with isNew. That graph uses
 * SECONDS units, while the heap commit graph uses MILLISECONDS.
 */
@GraphsDescription(model = "C4", category = "GC and Safepoint", position = 20, graphs = {
        @GraphDescription(title = "Pause Duration", position = 10, units = LogUnits.MILLISECONDS, series = {
                @GraphSeries(source = SafepointRecord.class, distinct_field = "op_name_label", field = "total_time_ms", label = "{dv}"),
                @GraphSeries(source = GCRecord.class, filter = "isNew", field = "max_thread_delay", label = "App Thread Alloc Delay Max"),
                @GraphSeries(source = HeapCommitRecord.class, field = "max_delay_ms", label = "Heap Commit Delay Max"),
                @GraphSeries(source = CheckpointRecord.class, filter = "isPromoted", field = "promo_pause_time_ms", label = "Checkpoint Promotion")
        }),
        @GraphDescription(title = "Pause Duration Outside of TTSP", position = 20, units = LogUnits.MILLISECONDS, series = {
                @GraphSeries(source = SafepointRecord.class, distinct_field = "op_name_label", field = "total_no_ttsp_time_ms", label = "{dv}"),
                @GraphSeries(source = GCRecord.class, filter = "isNew", field = "max_thread_delay", label = "App Thread Alloc Delay Max"),
                @GraphSeries(source = HeapCommitRecord.class, field = "max_delay_ms", label = "Heap Commit Delay Max"),
        }),
        @GraphDescription(title = "Pause Details", position = 30, units = LogUnits.MILLISECONDS, series = {
                @GraphSeries(color = "#47A7B9", source = SafepointRecord.class, field = "cleanup_ms", label = "Cleanup"),
                @GraphSeries(color = "#AC3E39", source = SafepointRecord.class, field = "ttsp_ms", label = "Time-to-safepoint"),
                @GraphSeries(color = "#92AB61", source = SafepointRecord.class, field = "op_ms", label = "Operation Time"),
                @GraphSeries(color = "#DF833E", source = CheckpointRecord.class, field = "promo_pause_time_ms", filter = "isPromoted", label = "Promoted Checkpoint Time"),
        }),
        @GraphDescription(title = "Inter-Collector Suspend", position = 40, units = LogUnits.MILLISECONDS, series = {
                @GraphSeries(color = "#47A7B9", source = SafepointRecord.class, field = "suspend_ms", label = "Suspend"),
                @GraphSeries(color = "#AC3E39", source = SafepointRecord.class, field = "resuspend_ms", label = "Resuspend"),
        }),
        @GraphDescription(title = "Application Thread Allocation Delayed", position = 50, units = LogUnits.SECONDS, ylabel = "Seconds Threads Are Delayed Waiting to Allocate an Object", series = {
                @GraphSeries(color = "#47A7B9", source = GCRecord.class, field = "avg_thread_delay", filter = "isNew", label = "Allocation Delay Average"),
                @GraphSeries(color = "#AC3E39", source = GCRecord.class, field = "max_thread_delay", filter = "isNew", label = "Allocation Delay Max"),

                @GraphSeries(color = "#3774A6", source = GCRecord.class, field = "failed_avg_thread_delay", filter = "isNew", label = "Allocation Failed Delay Average"),
                @GraphSeries(color = "#D91414", source = GCRecord.class, field = "failed_max_thread_delay", filter = "isNew", label = "Allocation Failed Delay Max"),

                @GraphSeries(color = "#92AB61", source = GCRecord.class, field = "paced_avg_thread_delay", filter = "isNew", label = "Allocation Paced Delay Average"),
                @GraphSeries(color = "#826B9A", source = GCRecord.class, field = "paced_max_thread_delay", filter = "isNew", label = "Allocation Paced Delay Max"),
        }),
        @GraphDescription(title = "Application Heap Commit Delayed", position = 60, ylabel = "Milliseconds Threads Are Delayed Waiting to Commit Memory", units = LogUnits.MILLISECONDS, series = {
                @GraphSeries(source = HeapCommitRecord.class, field = "avg_delay_ms", label = "Heap Commit Delay Average"),
                @GraphSeries(source = HeapCommitRecord.class, field = "max_delay_ms", label = "Heap Commit Delay Max"),
        }),
        @GraphDescription(title = "Application Thread Delays Count", position = 70, units = LogUnits.COUNT, ylabel="Number of Delays", series = {
                @GraphSeries(source = HeapCommitRecord.class, field = "num_delays", label = "Application Heap Commit Delays"),
                @GraphSeries(source = GCRecord.class, field = "delay_count", filter = "isNew", label = "Allocation Delays Count"),
                @GraphSeries(source = GCRecord.class, field = "failed_delays", filter = "isNew", label = "Allocation Failed Delays Count"),
                @GraphSeries(source = GCRecord.class, field = "paced_delays", filter = "isNew", label = "Allocation Paced Delays Count"),
        }),
        @GraphDescription(title = "Promoted and Long Checkpoint Details", position = 80, units = LogUnits.MILLISECONDS, series = {
                @GraphSeries(color = "#3774A6", source = CheckpointRecord.class, field = "threads_lock_ms", label = "Taking Threads Lock"),
                @GraphSeries(color = "#D91414", source = CheckpointRecord.class, field = "promo_notify_ms", label = "Notify Time"),
                @GraphSeries(color = "#92AB61", source = CheckpointRecord.class, field = "promo_time_ms", label = "Time Being Promoted"),
                @GraphSeries(color = "#826B9A", source = CheckpointRecord.class, field = "promo_wakeup_ms", label = "Wakeup Time"),
                @GraphSeries(color = "#DF833E", source = CheckpointRecord.class, field = "avg_self_closure_dur", label = "Average Self Closure Time"),
                @GraphSeries(color = "#9EB6D2", source = CheckpointRecord.class, field = "avg_thread_closure_dur", label = "Average Thread Closure Time"),
                @GraphSeries(color = "#DCA7A6", source = CheckpointRecord.class, field = "checkpoint_time_ms", label = "Checkpoint Time"),
        }),
})
public class GCAndSafepointGraphsDescription extends GraphsDefinitionProvider {

}
