/*
 * Declares, through annotations alone, the graph categories for the CMS model: three empty
 * GraphsDefinitionProvider subclasses ordered GC (10), Memory (20) and CPU Times (30). Unlike the
 * CMSU descriptions, the GC and heap series read one shared record class, CMS_GCCycle. Collection
 * kinds are told apart through distinct_field or filter_field rather than through a separate
 * record class per kind. Per-space figures come from CMS_GCSpaceStat and CPU figures from
 * CMS_CPUTimes.
 */
package com.lanmeno.log.ui.impl.cms;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.Aggregation;
import com.lanmeno.log.parser.impl.cms.CMS_FieldTypes;
import com.lanmeno.log.parser.impl.cms.CMS_LogRecords;

/**
 * Non-instantiable holder; the definitions live in the annotations of the nested classes.
 */
public final class CMS_GraphsDescriptions {

    private CMS_GraphsDescriptions() {
    }

    /**
     * GC category: Cycle Counts and GC Duration each declare one series over cycleDuration, with
     * distinct_field generation and the label template {dv} in place of fixed Young and Full
     * series. Cycle Counts applies Aggregation.COUNT, while GC Duration plots the raw values in
     * milliseconds. GC Reason maps reason through GCReason.LabelConverter, the same converter the
     * CMSU model uses.
     */
    @GraphsDescription(
            model = "CMS",
            category = "GC",
            position = 10,
            graphs = {
                    @GraphDescription(title = "Cycle Counts", units = LogUnits.UNSPECIFIED, ylabel = "GC Cycles", position = 10,
                            series = {
                                    @GraphSeries(label = "{dv}", source = CMS_LogRecords.CMS_GCCycle.class, field = "cycleDuration", distinct_field = "generation", aggregation = Aggregation.COUNT)
                            }),
                    @GraphDescription(title = "GC Duration", units = LogUnits.MILLISECONDS, position = 20,
                            series = {
                                    @GraphSeries(label = "{dv}", source = CMS_LogRecords.CMS_GCCycle.class, field = "cycleDuration", distinct_field = "generation")
                            }),
                    @GraphDescription(title = "GC Reason", units = LogUnits.UNSPECIFIED, position = 30, ylabel = "GC Reason", label_converter = CMS_FieldTypes.GCReason.LabelConverter.class,
                            series = {
                                    @GraphSeries(label = "GC Reason", source = CMS_LogRecords.CMS_GCCycle.class, field = "reason")
                            }),
            }
    )
    public static class CMS_GCTimesGraphsDescription extends GraphsDefinitionProvider {
    }

    /**
     * Memory category: Heap Size plots use before and after collection against heapSize, which is
     * labelled Allocated. Both Space Size graphs read CMS_GCSpaceStat with distinct_field space,
     * and each pairs an occupancy series with the same size series, so capacity appears beside use
     * before and after collection. NewGen Promotion reads newGenPromoted, restricted through
     * filter_field generation and filter_value Young Gen GC.
     */
    @GraphsDescription(
            model = "CMS",
            category = "Memory",
            position = 20,
            graphs = {
                    @GraphDescription(title = "Heap Size", units = LogUnits.MEGABYTES, position = 10,
                            series = {
                                    @GraphSeries(label = "Occupied Before GC", source = CMS_LogRecords.CMS_GCCycle.class, field = "heapUseBeforeGC"),
                                    @GraphSeries(label = "Occupied After GC", source = CMS_LogRecords.CMS_GCCycle.class, field = "heapUseAfterGC"),
                                    @GraphSeries(label = "Allocated", source = CMS_LogRecords.CMS_GCCycle.class, field = "heapSize"),
                            }),
                    @GraphDescription(title = "Space Size Before GC", units = LogUnits.MEGABYTES, position = 20,
                            series = {
                                    @GraphSeries(label = "{dv} Occupied Before GC", source = CMS_LogRecords.CMS_GCSpaceStat.class, field = "beforeGC", distinct_field = "space"),
                                    @GraphSeries(label = "{dv} Allocated", source = CMS_LogRecords.CMS_GCSpaceStat.class, field = "size", distinct_field = "space"),
                            }),
                    @GraphDescription(title = "Space Size After GC", units = LogUnits.MEGABYTES, position = 30,
                            series = {
                                    @GraphSeries(label = "{dv} Occupied After GC", source = CMS_LogRecords.CMS_GCSpaceStat.class, field = "afterGC", distinct_field = "space"),
                                    @GraphSeries(label = "{dv} Allocated", source = CMS_LogRecords.CMS_GCSpaceStat.class, field = "size", distinct_field = "space"),
                            }),
                    @GraphDescription(title = "NewGen Promotion", units = LogUnits.MEGABYTES, position = 40,
                            series = {
                                    @GraphSeries(label = "Promoted", source = CMS_LogRecords.CMS_GCCycle.class, field = "newGenPromoted", filter_field = "generation", filter_value = "Young Gen GC"),
                            }),
            }
    )
    public static class CMS_GCHeapDescription extends GraphsDefinitionProvider {
    }

    /**
     * A single graph with no position attribute, in seconds, unlike the CMSU CPU Times graphs in
     * milliseconds; it reads user, sys and real from CMS_CPUTimes.
     */
    @GraphsDescription(
            model = "CMS",
            category = "CPU Times",
            position = 30,
            graphs = {
                    @GraphDescription(title = "CPU Times", units = LogUnits.SECONDS,
                            series = {
                                    @GraphSeries(label = "User", source = CMS_LogRecords.CMS_CPUTimes.class, field = "user"),
                                    @GraphSeries(label = "System", source = CMS_LogRecords.CMS_CPUTimes.class, field = "sys"),
                                    @GraphSeries(label = "Real", source = CMS_LogRecords.CMS_CPUTimes.class, field = "real"),
                            })
            }
    )
    public static class CMS_SysInfoGraphsDescription extends GraphsDefinitionProvider {
    }
}
