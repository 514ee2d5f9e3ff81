/*
 * Declares the heuristics graphs for the C4 model, and every series reads a field of
 * HeuristicsRecord. The file also provides the converter that turns the numeric reason code into
 * text for the Reason Code graph. That graph refers to HeuristicsInfoLabelConverter through
 * label_converter. The converter takes both its per-value text and its full label list from static
 * methods of HeuristicsRecord.
 */
package com.lanmeno.log.ui.impl.c4.charts;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.spi.LogRecordLabelConverter;
import com.lanmeno.log.parser.impl.c4.records.HeuristicsRecord;

/**
 * Positions run from 10 to 140 in steps of 10. Units vary per graph: megabytes, seconds,
 * allocation rates, counts of Klass IDs and percent. The NewGen and OldGen duration graphs and
 * both CPU usage graphs each place three series side by side, one for each prediction model 0, 1
 * and 2. Those graphs, together with Pause Duration, GC Time Percentage and Target Peak Occupancy,
 * leave color unset. Reason Code is the only graph here with a ylabel, unspecified units and a
 * label converter.
 */
@GraphsDescription(
    model = "C4", 
    category = "Heuristics",
    position = 50, 
    graphs = {
        @GraphDescription(title = "Calculated Free Heap, Old Gen Needed and New Gen Available", position = 10, units = LogUnits.MEGABYTES, series = {
                @GraphSeries(color = "#3774A6", source = HeuristicsRecord.class, field = "calculated_free_heap", label = "Calculated New Generation Memory Free"),
                @GraphSeries(color = "#DF833E", source = HeuristicsRecord.class, field = "calculated_future_oldGen_needed", label = "Calculated Future Old Generation Memory Needed"),
                @GraphSeries(color = "#9EB6D2", source = HeuristicsRecord.class, field = "calculated_newGen_memory_available_for_allocations", label = "Calculated New Generation Memory Available for Allocation"),
        }),
        @GraphDescription(title = "Estimated Time to Out-of-Memory", position = 20, units = LogUnits.SECONDS, series = {
                @GraphSeries(color = "#3774A6", source = HeuristicsRecord.class, field = "estimated_time_to_outOfMemory_in_newGen", label = "Estimated Time to Out of Memory in New Generation"),
        }), 
        @GraphDescription(title = "Model Klass ID Creation Rate", position = 30, units = LogUnits.RATE_KIDSPS, series = {
                @GraphSeries(color = "#3774A6", source = HeuristicsRecord.class, field = "klass_id_alloc_per_sec", label = "Klass IDs Per Second"),
        }),
        @GraphDescription(title = "Model NewGen GC Duration", position = 40, units = LogUnits.SECONDS, series = {
                @GraphSeries(source = HeuristicsRecord.class, field = "estimated_new_gc_length_seconds", label = "Prediction Model 0"),
                @GraphSeries(source = HeuristicsRecord.class, field = "estimated_new_gc_model1_length_seconds", label = "Prediction Model 1"),
                @GraphSeries(source = HeuristicsRecord.class, field = "estimated_new_gc_model2_length_seconds", label = "Prediction Model 2"),
        }), 
        @GraphDescription(title = "Model OldGen GC Duration", position = 50, units = LogUnits.SECONDS, series = {
                @GraphSeries(source = HeuristicsRecord.class, field = "estimated_old_gc_length_seconds", label = "Prediction Model 0"),
                @GraphSeries(source = HeuristicsRecord.class, field = "estimated_old_gc_model1_length_seconds", label = "Prediction Model 1"),
                @GraphSeries(source = HeuristicsRecord.class, field = "estimated_old_gc_model2_length_seconds", label = "Prediction Model 2"),
        }), 
        @GraphDescription(title = "Model Object Creation Rate", position = 60, units = LogUnits.RATE_MBPS, series = {
                @GraphSeries(color = "#3774A6", source = HeuristicsRecord.class, field = "new_gen_alloc_mb_per_sec", label = "New Generation"),
                @GraphSeries(color = "#DF833E", source = HeuristicsRecord.class, field = "old_gen_alloc_mb_per_sec", label = "Old Generation (Promoted)"),
                @GraphSeries(color = "#48A7B9", source = HeuristicsRecord.class, field = "perm_gen_alloc_mb_per_sec", label = "Permanent Generation"),
                @GraphSeries(color = "#9EB6D2", source = HeuristicsRecord.class, field = "direct_memory_alloc_mb_per_sec", label = "Direct"),
        }), 
        @GraphDescription(title = "Number of Klass IDs", position = 70, units = LogUnits.KIDS, series = {
                @GraphSeries(color = "#3774A6", source = HeuristicsRecord.class, field = "number_of_kids", label = "Number of Klass IDs"),
        }),
        @GraphDescription(title = "Reason Code", position = 80, ylabel = "Heuristic Reason Code", units = LogUnits.UNSPECIFIED, label_converter = HeuristicsGraphsDescription.HeuristicsInfoLabelConverter.class, series = {
                @GraphSeries(color = "#3774A6", source = HeuristicsRecord.class, field = "reason_code", label = "Heuristic Reason Code"),
        }),
        @GraphDescription(title = "Sizes of Generations", position = 90, units = LogUnits.MEGABYTES, series = {
                @GraphSeries(color = "#3774A6", source = HeuristicsRecord.class, field = "new_gen_used_mb", label = "New Generation"),
                @GraphSeries(color = "#DF833E", source = HeuristicsRecord.class, field = "old_gen_used_mb", label = "Old Generation (Promoted)"),
                @GraphSeries(color = "#48A7B9", source = HeuristicsRecord.class, field = "perm_gen_used_mb", label = "Permanent Generation"),
                @GraphSeries(color = "#9EB6D2", source = HeuristicsRecord.class, field = "direct_memory_used_mb", label = "Direct"),
        }), 
        @GraphDescription(title = "NewGC CPU Usage", position = 100, units = LogUnits.SECONDS, series = {
                @GraphSeries(source = HeuristicsRecord.class, field = "estimated_new_gc_cpu_time_seconds", label = "Prediction Model 0"),
                @GraphSeries(source = HeuristicsRecord.class, field = "estimated_new_gc_model1_cpu_time_seconds", label = "Prediction Model 1"),
                @GraphSeries(source = HeuristicsRecord.class, field = "estimated_new_gc_model2_cpu_time_seconds", label = "Prediction Model 2"),
        }), 
        @GraphDescription(title = "OldGC CPU Usage", position = 110, units = LogUnits.SECONDS, series = {
                @GraphSeries(source = HeuristicsRecord.class, field = "estimated_old_gc_cpu_time_seconds", label = "Prediction Model 0"),
                @GraphSeries(source = HeuristicsRecord.class, field = "estimated_old_gc_model1_cpu_time_seconds", label = "Prediction Model 1"),
                @GraphSeries(source = HeuristicsRecord.class, field = "estimated_old_gc_model2_cpu_time_seconds", label = "Prediction Model 2"),
        }), 
        @GraphDescription(title = "Pause Duration", position = 120, units = LogUnits.SECONDS, series = {
                @GraphSeries(source = HeuristicsRecord.class, field = "estimated_new_gc_pause1_time_seconds", label = "NewGC Pause1"),
        }),
        @GraphDescription(title = "GC Time Percentage", position = 130, units = LogUnits.PERCENT, series = {
                @GraphSeries(source = HeuristicsRecord.class, field = "estimated_new_gc_time_percent", label = "New Generation"),
        }),
        @GraphDescription(title = "Target Peak Occupancy", position = 140, units = LogUnits.MEGABYTES, series = {
                @GraphSeries(source = HeuristicsRecord.class, field = "target_mb_heap", label = "Heap"),
                @GraphSeries(source = HeuristicsRecord.class, field = "target_mb_new_gen", label = "New Generation"),
        }),
    })
public class HeuristicsGraphsDescription extends GraphsDefinitionProvider {
    // Maps plotted reason-code values to text for the Reason Code graph. It holds no fields, so
    // the result of each call depends only on its argument and on HeuristicsRecord.
    public static class HeuristicsInfoLabelConverter implements LogRecordLabelConverter {

        @Override
        public String convert(final double value) {
            // The cast to int truncates toward zero, so 3.7 and 3.0 both look up code 3 and -0.5
            // looks up code 0. A value beyond the int range clamps to Integer.MAX_VALUE or
            // Integer.MIN_VALUE, and NaN becomes 0.
            return HeuristicsRecord.getReasonForCode((int)value);
        }

        @Override
        public String[] getLabels() {
            // The label list comes straight from HeuristicsRecord. convert and getLabels agree
            // only as long as getReasonForCode and getReasonLabels agree with each other.
            return HeuristicsRecord.getReasonLabels();
        }
    }
}
