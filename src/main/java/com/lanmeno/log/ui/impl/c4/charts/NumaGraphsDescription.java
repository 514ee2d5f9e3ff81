/*
 * Declares the NUMA graphs for the C4 model from NumastatRecord fields. There is one shared graph
 * of hit and miss counters, plus a distinct_graphs template titled with the {dv} placeholder and
 * keyed on the node field.
 */
package com.lanmeno.log.ui.impl.c4.charts;

import com.lanmeno.log.gui.graphs.annotations.DistinctGraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.records.NumastatRecord;

/**
 * Both forms key on distinct_field node. The shared graph sets distinct_field on each of its two
 * series, while the template sets it on the description itself and its six series name none. The
 * shared graph gives no position and the template gives no units, so changing either one means
 * editing the annotation itself.
 */
@GraphsDescription(
    model = "C4", 
    category = "NUMA", 
    position = 72,
    graphs = {
        @GraphDescription(title = "Numa Allocation Hit/Miss Counters", ylabel = "Counters Since Program Start", units = LogUnits.COUNT, series = {
                 @GraphSeries(color = "#185888", source = NumastatRecord.class, field = "numa_hit", distinct_field = "node", label = "Numa Allocation Hit Node {dv}"),
                 @GraphSeries(color = "#AC3E39", source = NumastatRecord.class, field = "numa_miss", distinct_field = "node", label = "Numa Allocation Miss Node {dv}"),
        })        
    },
    distinct_graphs = {
        @DistinctGraphDescription(title = "Numa Node {dv} Counters", source = NumastatRecord.class, distinct_field = "node", ylabel = "Counters Since Program Start", series = {
                 @GraphSeries(color = "#3774A6", source = NumastatRecord.class, field = "numa_hit", label = "Numa Allocation Hit"),
                 @GraphSeries(color = "#AC3E39", source = NumastatRecord.class, field = "numa_miss", label = "Numa Allocation Miss"),
                 @GraphSeries(color = "#DF833E", source = NumastatRecord.class, field = "numa_foreign", label = "Numa Allocation Foreign"),
                 @GraphSeries(color = "#9EB6D2", source = NumastatRecord.class, field = "interleave_hit", label = "Interleave Allocation Hit"),
                 @GraphSeries(color = "#48A7B9", source = NumastatRecord.class, field = "local_node", label = "Local Node"),
                 @GraphSeries(color = "#82559A", source = NumastatRecord.class, field = "other_node", label = "Other Node"),
            }
        ),
    }
)
public final class NumaGraphsDescription extends GraphsDefinitionProvider {
}
