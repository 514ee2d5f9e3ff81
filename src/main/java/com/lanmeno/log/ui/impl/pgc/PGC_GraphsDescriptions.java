/*
 * Declares the PGC model's graphs through annotations on four nested GraphsDefinitionProvider
 * subclasses with empty bodies. Most series read PGC_MinorGCCycleDetails and
 * PGC_FullGCCycleDetails for the GC timing, memory and CPU graphs. A separate GC group reads
 * PGC_MinorGCCycle and PGC_FullGCCycle under the same two graph titles. Within a graph, minor and
 * full cycle series are told apart by their source class, unlike the filter_field pairs used in
 * the PGCU descriptions.
 */
package com.lanmeno.log.ui.impl.pgc;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.pgc.PGC_FieldTypes;
import com.lanmeno.log.parser.impl.pgc.PGC_LogRecords;

/**
 * Descriptions of the graphs defined for the PGC log model.
 */
public final class PGC_GraphsDescriptions {
    /**
     * The private constructor keeps the holder class from being instantiated from outside; it only
     * groups the nested descriptions.
     */
    private PGC_GraphsDescriptions() {}

    /**
     * Holds two GC graphs. Each pairs the minor and full details record classes on the same field
     * name, cycleDuration or reason, colored #AC3E39 for minor and #826B9A for full. "GC Reason"
     * plots its field through PGC_FieldTypes.GCReason.LabelConverter, so it uses UNSPECIFIED units
     * and an explicit ylabel. The group declared at the end of this class repeats these titles,
     * labels, colors and fields but reads the non-details record classes. An edit here does not
     * carry over to that group.
     */
    @GraphsDescription(
            model = "PGC",
            category = "GC",
            graphs = {
                    @GraphDescription(
                            title = "GC Duration",
                            units = LogUnits.MILLISECONDS,
                            series = {
                                    @GraphSeries(
                                            label = "Minor GC Cycle Duration",
                                            source = PGC_LogRecords.PGC_MinorGCCycleDetails.class,
                                            color = "#AC3E39",
                                            field = "cycleDuration"
                                    ),
                                    @GraphSeries(
                                            label = "Full GC Cycle Duration",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#826B9A",
                                            field = "cycleDuration"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "GC Reason",
                            ylabel = "GC Reason",
                            label_converter = PGC_FieldTypes.GCReason.LabelConverter.class,
                            units = LogUnits.UNSPECIFIED,
                            series = {
                                    @GraphSeries(
                                            label = "Minor GC Reason",
                                            source = PGC_LogRecords.PGC_MinorGCCycleDetails.class,
                                            color = "#AC3E39",
                                            field = "reason"
                                    ),
                                    @GraphSeries(
                                            label = "Full GC Reason",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#826B9A",
                                            field = "reason"
                                    )
                            }
                    ),
            }
    )
    public static class PGC_GCTimesGraphsDescription extends GraphsDefinitionProvider {}

    /**
     * Holds four memory graphs in megabytes. "Heap" and "PSYoungGen" each have six series: use
     * before and after GC, and size after GC, for both minor and full cycles. Within both graphs a
     * role keeps one color: #47A7B9 minor before, #3774A6 minor after, #AC3E39 full before,
     * #92AB61 full after, #826B9A minor size and #28DC8E full size. "ParOldGen" and "Metaspace"
     * read only PGC_FullGCCycleDetails and share one scheme: #3774A6 before, #92AB61 after and
     * #AC3E39 size.
     */
    @GraphsDescription(
            model = "PGC",
            category = "Memory",
            graphs = {
                    @GraphDescription(
                            title = "Heap",
                            units = LogUnits.MEGABYTES,
                            series = {
                                    @GraphSeries(
                                            label = "Heap Use Before Minor GC",
                                            source = PGC_LogRecords.PGC_MinorGCCycleDetails.class,
                                            color = "#47A7B9",
                                            field = "heapUseBeforeGC"
                                    ),
                                    @GraphSeries(
                                            label = "Heap Use After Minor GC",
                                            source = PGC_LogRecords.PGC_MinorGCCycleDetails.class,
                                            color = "#3774A6",
                                            field = "heapUseAfterGC"
                                    ),
                                    @GraphSeries(
                                            label = "Heap Use Before Full GC",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#AC3E39",
                                            field = "heapUseBeforeGC"
                                    ),
                                    @GraphSeries(
                                            label = "Heap Use After Full GC",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#92AB61",
                                            field = "heapUseAfterGC"
                                    ),
                                    @GraphSeries(
                                            label = "Heap Size After Minor GC",
                                            source = PGC_LogRecords.PGC_MinorGCCycleDetails.class,
                                            color = "#826B9A",
                                            field = "heapSize"
                                    ),
                                    @GraphSeries(
                                            label = "Heap Size After Full GC",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#28DC8E",
                                            field = "heapSize"
                                    ),
                            }
                    ),
                    @GraphDescription(
                            title = "PSYoungGen",
                            units = LogUnits.MEGABYTES,
                            series = {
                                    @GraphSeries(
                                            label = "PSYoungGen Use Before Minor GC",
                                            source = PGC_LogRecords.PGC_MinorGCCycleDetails.class,
                                            color = "#47A7B9",
                                            field = "youngGenUseBeforeGC"
                                    ),
                                    @GraphSeries(
                                            label = "PSYoungGen Use After Minor GC",
                                            source = PGC_LogRecords.PGC_MinorGCCycleDetails.class,
                                            color = "#3774A6",
                                            field = "youngGenUseAfterGC"
                                    ),
                                    @GraphSeries(
                                            label = "PSYoungGen Use Before Full GC",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#AC3E39",
                                            field = "youngGenUseBeforeGC"
                                    ),
                                    @GraphSeries(
                                            label = "PSYoungGen Use After Full GC",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#92AB61",
                                            field = "youngGenUseAfterGC"
                                    ),
                                    @GraphSeries(
                                            label = "PSYoungGen Size After Minor GC",
                                            source = PGC_LogRecords.PGC_MinorGCCycleDetails.class,
                                            color = "#826B9A",
                                            field = "youngGenSize"
                                    ),
                                    @GraphSeries(
                                            label = "PSYoungGen Size After Full GC",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#28DC8E",
                                            field = "youngGenSize"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "ParOldGen",
                            units = LogUnits.MEGABYTES,
                            series = {
                                    @GraphSeries(
                                            label = "ParOldGen Use Before Full GC",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#3774A6",
                                            field = "parOldGenUseBeforeGC"
                                    ),
                                    @GraphSeries(
                                            label = "ParOldGen Use After Full GC",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#92AB61",
                                            field = "parOldGenUseAfterGC"
                                    ),
                                    @GraphSeries(
                                            label = "ParOldGen Size After Full GC",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#AC3E39",
                                            field = "parOldGenSize"
                                    )

                            }
                    ),
                    @GraphDescription(
                            title = "Metaspace",
                            units = LogUnits.MEGABYTES,
                            series = {
                                    @GraphSeries(
                                            label = "Metaspace Use Before Full GC",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#3774A6",
                                            field = "metaspaceUseBeforeGC"
                                    ),
                                    @GraphSeries(
                                            label = "Metaspace Use After Full GC",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#92AB61",
                                            field = "metaspaceUseAfterGC"
                                    ),
                                    @GraphSeries(
                                            label = "Metaspace Size After Full GC",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#AC3E39",
                                            field = "metaspaceSize"
                                    )

                            }
                    ),
            }
    )
    public static class PGC_MemoryGraphsDescription extends GraphsDefinitionProvider {}

    /**
     * Puts a single "CPU Times" graph, in seconds, under the "System Info" category. Its user, sys
     * and real series come only from PGC_FullGCCycleDetails, so minor cycle records contribute
     * nothing to it. Its labels and colors match the PGCU "GC CPU Times" graph: #AC3E39 User,
     * #826B9A System and #47A7B9 Real.
     */
    @GraphsDescription(
            model = "PGC",
            category = "System Info",
            graphs = {
                    @GraphDescription(
                            title = "CPU Times",
                            units = LogUnits.SECONDS,
                            series = {
                                    @GraphSeries(
                                            label = "User",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#AC3E39",
                                            field = "user"
                                    ),
                                    @GraphSeries(
                                            label = "System",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#826B9A",
                                            field = "sys"
                                    ),
                                    @GraphSeries(
                                            label = "Real",
                                            source = PGC_LogRecords.PGC_FullGCCycleDetails.class,
                                            color = "#47A7B9",
                                            field = "real"
                                    )
                            }
                    ),
            }
    )
    public static class PCG_SysInfoGraphsDescription extends GraphsDefinitionProvider {}

    /**
     * A second PGC group in the "GC" category with the same two graph titles, series labels,
     * colors and field names as the first GC group. It reads PGC_MinorGCCycle and PGC_FullGCCycle
     * instead of the details record classes. The reason graph uses the same
     * PGC_FieldTypes.GCReason.LabelConverter, so a change to reason labeling applies to both
     * groups only through that shared converter.
     */
    @GraphsDescription(
            model = "PGC",
            category = "GC",
            graphs = {
                    @GraphDescription(
                            title = "GC Duration",
                            units = LogUnits.MILLISECONDS,
                            series = {
                                    @GraphSeries(
                                            label = "Minor GC Cycle Duration",
                                            source = PGC_LogRecords.PGC_MinorGCCycle.class,
                                            color = "#AC3E39",
                                            field = "cycleDuration"
                                    ),
                                    @GraphSeries(
                                            label = "Full GC Cycle Duration",
                                            source = PGC_LogRecords.PGC_FullGCCycle.class,
                                            color = "#826B9A",
                                            field = "cycleDuration"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "GC Reason",
                            ylabel = "GC Reason",
                            label_converter = PGC_FieldTypes.GCReason.LabelConverter.class,
                            units = LogUnits.UNSPECIFIED,
                            series = {
                                    @GraphSeries(
                                            label = "Minor GC Reason",
                                            source = PGC_LogRecords.PGC_MinorGCCycle.class,
                                            color = "#AC3E39",
                                            field = "reason"
                                    ),
                                    @GraphSeries(
                                            label = "Full GC Reason",
                                            source = PGC_LogRecords.PGC_FullGCCycle.class,
                                            color = "#826B9A",
                                            field = "reason"
                                    )
                            }
                    ),

            }
    )
    public static class PGC_NoDetailsGCTimesGraphsDescription extends GraphsDefinitionProvider {}
}
