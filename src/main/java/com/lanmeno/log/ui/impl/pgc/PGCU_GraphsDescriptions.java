/*
 * Declares the PGCU model's graphs entirely through annotations. Each nested class extends
 * GraphsDefinitionProvider with an empty body and carries a @GraphsDescription that names the
 * model, a category and the graphs. Each series ties a label and a color to a named field of a
 * record class from PGCU_LogRecords, so a renamed record field has to be renamed in the matching
 * field string too. One class groups seven GC graphs and the other groups five memory graphs.
 */
package com.lanmeno.log.ui.impl.pgc;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.pgc.PGCU_FieldTypes;
import com.lanmeno.log.parser.impl.pgc.PGCU_LogRecords;

/**
 * Descriptions of the graphs defined for the PGCU log model.
 */
public final class PGCU_GraphsDescriptions {
    /**
     * The private constructor keeps the holder class from being instantiated from outside; it
     * exists only to group the nested descriptions.
     */
    private PGCU_GraphsDescriptions() {}

    /**
     * Holds the seven GC graphs, most of them fed by PGCU_GCStats. "GC Cycles" and "GC Reason"
     * plot the generation and reason fields through label converters from PGCU_FieldTypes, so they
     * use UNSPECIFIED units and an explicit ylabel. "GC Count" and "GC Reason" each draw two
     * series from one field that differ only in filter_value, "Young" or "Full", on filter_field
     * "generation", and in color. "GC CPU Times" reads user, sys and real from PGCU_CPUTimes in
     * seconds. "GC Phase Times" reads the field "duration" from five separate phase record
     * classes, so the series are told apart by their source class rather than by their field.
     */
    @GraphsDescription(
            model = "PGCU",
            category = "GC",
            graphs = {
                    @GraphDescription(
                            title = "GC Cycles",
                            ylabel = "GC Scope",
                            label_converter = PGCU_FieldTypes.Generation.LabelConverter.class,
                            units = LogUnits.UNSPECIFIED,
                            series = @GraphSeries(
                                    label = "GC Cycle Scope",
                                    source = PGCU_LogRecords.PGCU_GCStats.class,
                                    color = "#AC3E39",
                                    field = "generation"
                            )
                    ),
                    @GraphDescription(
                            title = "GC Count",
                            units = LogUnits.COUNT,
                            series = {
                                    @GraphSeries(
                                            label = "Number of GC Cycles (Young)",
                                            source = PGCU_LogRecords.PGCU_GCStats.class,
                                            filter_field = "generation",
                                            filter_value = "Young",
                                            field = "gcCycleID",
                                            color = "#AC3E39"
                                    ),
                                    @GraphSeries(
                                            label = "Number of GC Cycles (Full)",
                                            source = PGCU_LogRecords.PGCU_GCStats.class,
                                            filter_field = "generation",
                                            filter_value = "Full",
                                            field = "gcCycleID",
                                            color = "#3774A6"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "GC Duration",
                            units = LogUnits.MILLISECONDS,
                            series = @GraphSeries(
                                    label = "GC Cycle Duration",
                                    source = PGCU_LogRecords.PGCU_GCStats.class,
                                    color = "#AC3E39",
                                    field = "cycleDuration"
                            )
                    ),
                    @GraphDescription(
                            title = "GC Reason",
                            ylabel = "GC Reason",
                            label_converter = PGCU_FieldTypes.GCReason.LabelConverter.class,
                            units = LogUnits.UNSPECIFIED,
                            series = {
                                    @GraphSeries(
                                            label = "Young GC Reason",
                                            source = PGCU_LogRecords.PGCU_GCStats.class,
                                            filter_field = "generation",
                                            filter_value = "Young",
                                            color = "#AC3E39",
                                            field = "reason"
                                    ),
                                    @GraphSeries(
                                            label = "Full GC Reason",
                                            source = PGCU_LogRecords.PGCU_GCStats.class,
                                            filter_field = "generation",
                                            filter_value = "Full",
                                            color = "#3774A6",
                                            field = "reason"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Time Between GC Cycles",
                            units = LogUnits.SECONDS,
                            series = @GraphSeries(
                                    label = "Time Between GC Cycles",
                                    source = PGCU_LogRecords.PGCU_GCStats.class,
                                    color = "#AC3E39",
                                    field = "interCycleDuration"
                            )
                    ),
                    @GraphDescription(
                            title = "GC CPU Times",
                            units = LogUnits.SECONDS,
                            series = {
                                    @GraphSeries(
                                            label = "User",
                                            source = PGCU_LogRecords.PGCU_CPUTimes.class,
                                            color = "#AC3E39",
                                            field = "user"
                                    ),
                                    @GraphSeries(
                                            label = "System",
                                            source = PGCU_LogRecords.PGCU_CPUTimes.class,
                                            color = "#826B9A",
                                            field = "sys"
                                    ),
                                    @GraphSeries(
                                            label = "Real",
                                            source = PGCU_LogRecords.PGCU_CPUTimes.class,
                                            color = "#47A7B9",
                                            field = "real"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "GC Phase Times",
                            units = LogUnits.MILLISECONDS,
                            series = {
                                    @GraphSeries(
                                            label = "Marking Phase",
                                            source = PGCU_LogRecords.PGCU_MarkingPhaseDuration.class,
                                            color = "#47A7B9",
                                            field = "duration"
                                    ),
                                    @GraphSeries(
                                            label = "Summary Phase",
                                            source = PGCU_LogRecords.PGCU_SummaryPhaseDuration.class,
                                            color = "#92AB61",
                                            field = "duration"
                                    ),
                                    @GraphSeries(
                                            label = "Adjust Roots",
                                            source = PGCU_LogRecords.PGCU_AdjustRootsPhaseDuration.class,
                                            color = "#826B9A",
                                            field = "duration"
                                    ),
                                    @GraphSeries(
                                            label = "Compaction Phase",
                                            source = PGCU_LogRecords.PGCU_CompactionPhaseDuration.class,
                                            color = "#28DC8E",
                                            field = "duration"
                                    ),
                                    @GraphSeries(
                                            label = "Post Compact",
                                            source = PGCU_LogRecords.PGCU_PostCompactPhaseDuration.class,
                                            color = "#D9A09F",
                                            field = "duration"
                                    )
                            }
                    )
            }
    )
    public static class PGCU_GCTimesGraphsDescription extends GraphsDefinitionProvider {}

    /**
     * Holds the five memory graphs, with sizes in megabytes and the allocation rate in RATE_MBPS.
     * "Heap Size" reads useBeforeGC, useAfterGC and allocated from PGCU_GCStats. The Metaspace,
     * PSYoungGen and ParOldGen graphs each read beforeGC, afterGC and allocated from their own
     * stats record class. All four multi-series graphs keep the same color for each role: #47A7B9
     * before, #AC3E39 after and #3774A6 allocated. A new memory region added on the same
     * three-field pattern would fit that scheme.
     */
    @GraphsDescription(
            model = "PGCU",
            category = "Memory",
            graphs = {
                    @GraphDescription(
                            title = "Heap Size",
                            units = LogUnits.MEGABYTES,
                            series = {
                                    @GraphSeries(
                                            label = "Occupied Before GC",
                                            source = PGCU_LogRecords.PGCU_GCStats.class,
                                            color = "#47A7B9",
                                            field = "useBeforeGC"
                                    ),
                                    @GraphSeries(
                                            label = "Occupied After GC",
                                            source = PGCU_LogRecords.PGCU_GCStats.class,
                                            color = "#AC3E39",
                                            field = "useAfterGC"
                                    ),
                                    @GraphSeries(
                                            label = "Allocated",
                                            source = PGCU_LogRecords.PGCU_GCStats.class,
                                            color = "#3774A6",
                                            field = "allocated"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Allocation Rate",
                            units = LogUnits.RATE_MBPS,
                            series = @GraphSeries(
                                    label = "Inter-cycle Allocation Rate",
                                    source = PGCU_LogRecords.PGCU_GCStats.class,
                                    color = "#47A7B9",
                                    field = "interCycleAllocationRateMbps"
                            )
                    ),
                    @GraphDescription(
                            title = "Metaspace Size",
                            units = LogUnits.MEGABYTES,
                            series = {
                                    @GraphSeries(
                                            label = "Use Before GC",
                                            source = PGCU_LogRecords.PGCU_MetaspaceStats.class,
                                            color = "#47A7B9",
                                            field = "beforeGC"
                                    ),
                                    @GraphSeries(
                                            label = "Use After GC",
                                            source = PGCU_LogRecords.PGCU_MetaspaceStats.class,
                                            color = "#AC3E39",
                                            field = "afterGC"
                                    ),
                                    @GraphSeries(
                                            label = "Allocated",
                                            source = PGCU_LogRecords.PGCU_MetaspaceStats.class,
                                            color = "#3774A6",
                                            field = "allocated"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "PSYoungGen Size",
                            units = LogUnits.MEGABYTES,
                            series = {
                                    @GraphSeries(
                                            label = "Use Before GC",
                                            source = PGCU_LogRecords.PGCU_PSYoungGenStats.class,
                                            color = "#47A7B9",
                                            field = "beforeGC"
                                    ),
                                    @GraphSeries(
                                            label = "Use After GC",
                                            source = PGCU_LogRecords.PGCU_PSYoungGenStats.class,
                                            color = "#AC3E39",
                                            field = "afterGC"
                                    ),
                                    @GraphSeries(
                                            label = "Allocated",
                                            source = PGCU_LogRecords.PGCU_PSYoungGenStats.class,
                                            color = "#3774A6",
                                            field = "allocated"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "ParOldGen Size",
                            units = LogUnits.MEGABYTES,
                            series = {
                                    @GraphSeries(
                                            label = "Use Before GC",
                                            source = PGCU_LogRecords.PGCU_ParOldGenStats.class,
                                            color = "#47A7B9",
                                            field = "beforeGC"
                                    ),
                                    @GraphSeries(
                                            label = "Use After GC",
                                            source = PGCU_LogRecords.PGCU_ParOldGenStats.class,
                                            color = "#AC3E39",
                                            field = "afterGC"
                                    ),
                                    @GraphSeries(
                                            label = "Allocated",
                                            source = PGCU_LogRecords.PGCU_ParOldGenStats.class,
                                            color = "#3774A6",
                                            field = "allocated"
                                    )
                            }
                    )
            }
    )
    public static class PGCU_GCHeapDescription extends GraphsDefinitionProvider {}
}
