/*
 * Declares, through annotations alone, which fields of parsed G1U log records are drawn as graphs,
 * and how those graphs are grouped, ordered, titled, unit-tagged and labelled. Four empty static
 * nested classes each extend GraphsDefinitionProvider and carry one @GraphsDescription for one
 * category: cycles across all record types, young pauses, full compaction pauses and concurrent
 * cycles. Each series pairs a record class from G1U_LogRecords with a field named by a string, so
 * values reach a series only through that class and name. No state, method or call order is
 * defined here; any behaviour comes from the inherited provider reading these annotation values.
 */
package com.lanmeno.log.ui.impl.g1;

import static com.lanmeno.log.model.api.LogUnits.COUNT;
import static com.lanmeno.log.model.api.LogUnits.MEGABYTES;
import static com.lanmeno.log.model.api.LogUnits.MILLISECONDS;
import static com.lanmeno.log.model.api.LogUnits.RATE_MBPS;
import static com.lanmeno.log.model.api.LogUnits.SECONDS;
import static com.lanmeno.log.model.api.LogUnits.UNSPECIFIED;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.parser.api.Aggregation;
import com.lanmeno.log.parser.impl.g1.G1U_LogRecords;
import com.lanmeno.log.parser.impl.g1.G1_FieldTypes.G1PauseFullCompactionReason;
import com.lanmeno.log.parser.impl.g1.G1_FieldTypes.G1PauseYoungReason;

/**
 * Serves only as a holder for the nested description classes. Being final with a private
 * constructor, it can be neither subclassed nor instantiated from outside, and its body adds
 * nothing but those types.
 */
public final class G1U_GraphsDescriptions {
    /**
     * Blocks construction of the holder from outside. The nested classes are static, so they can
     * be created without any instance of this outer class.
     */
    private G1U_GraphsDescriptions() { }

    /**
     * The cross-type category, with position 5, the lowest of the four category positions (5, 10,
     * 20, 30). Cycle Counts applies Aggregation.COUNT to cycleDuration on each record class, so it
     * plots how many records occur rather than their durations; that is why it uses UNSPECIFIED
     * units plus a ylabel. Every other series leaves aggregation at whatever default GraphSeries
     * declares. For concurrent cycles, Pause Durations plots the remark and cleanup pauses, not
     * cycleDuration. Field names are plain strings, so renaming a record field compiles cleanly
     * but breaks the series unless it is changed here too.
     */
    @GraphsDescription(
            model = "G1U",
            category = "GC Cycles",
            position = 5,
            graphs = {
                    @GraphDescription(
                            title = "Cycle Counts",
                            units = UNSPECIFIED,
                            ylabel = "GC Cycles",
                            position = 10,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "cycleDuration",
                                            aggregation = Aggregation.COUNT,
                                            label = "Young GC Cycles"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "cycleDuration",
                                            aggregation = Aggregation.COUNT,
                                            label = "Full GC Cycles"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "cycleDuration",
                                            aggregation = Aggregation.COUNT,
                                            label = "Concurrent GC Cycles"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Time Between Cycles",
                            units = SECONDS,
                            position = 20,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "interCycleDuration",
                                            label = "Young GC"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "interCycleDuration",
                                            label = "Full GC"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "interCycleDuration",
                                            label = "Concurrent GC"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Pause Durations",
                            units = MILLISECONDS,
                            position = 30,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "cycleDuration",
                                            label = "Young GC Pause"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "cycleDuration",
                                            label = "Full GC Pause"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "remarkPauseDuration",
                                            label = "Concurrent GC Remark Pause"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "cleanupPauseDuration",
                                            label = "Concurrent GC Cleanup Pause"
                                    )
                            }
                    )
            }
    )
    public static class G1U_GCCyclesGraphsDescription extends GraphsDefinitionProvider {
    }

    /**
     * Young GC category, with position 10; every series reads G1PauseYoungRecord. The Reason graph
     * has UNSPECIFIED units and hands the reason field to G1PauseYoungReason's label converter.
     * Heap before and after each plot total heap plus eden, survivor, old and humongous, while
     * Heap Target Capacity has only heap, eden and survivor. Allocation Rate uses position 85,
     * between Metaspace After GC at 80 and Workers at 90. Its fields are suffixed _1 and _30,
     * which its labels tie to 1-second and 30-second windows. Many field names match the
     * full-compaction record, so a copied graph often needs only its source class changed.
     */
    @GraphsDescription(
            model = "G1U",
            category = "Young GC",
            position = 10,
            graphs = {
                    @GraphDescription(
                            title = "GC Reason",
                            ylabel = "Reason",
                            units = UNSPECIFIED,
                            label_converter = G1PauseYoungReason.LabelConverter.class,
                            position = 10,
                            series = @GraphSeries(
                                    source = G1U_LogRecords.G1PauseYoungRecord.class,
                                    field = "reason",
                                    label = "Reason"
                            )
                    ),
                    @GraphDescription(
                            title = "Pause Durations",
                            units = MILLISECONDS,
                            position = 20,
                            series = @GraphSeries(
                                    source = G1U_LogRecords.G1PauseYoungRecord.class,
                                    field = "cycleDuration",
                                    label = "Young GC Pause"
                            )
                    ),
                    @GraphDescription(
                            title = "Evacuation Phase Times",
                            units = MILLISECONDS,
                            position = 30,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "preEvacuateCollectionSetDuration",
                                            label = "Pre Evacuate Collection Set"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "evacuateCollectionSetDuration",
                                            label = "Evacuate Collection Set"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "postEvacuateCollectionSetDuration",
                                            label = "Post Evacuate Collection Set"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "otherDuration",
                                            label = "Other"

                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Heap Use Before GC",
                            units = MEGABYTES,
                            position = 40,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "heapUseBeforeGC",
                                            label = "Heap"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "edenBeforeGC",
                                            label = "Eden Regions"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "survivorBeforeGC",
                                            label = "Survival Regions"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "oldBeforeGC",
                                            label = "Old Regions"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "humongousBeforeGC",
                                            label = "Humongous Regions"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Heap Use After GC",
                            units = MEGABYTES,
                            position = 50,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "heapUseAfterGC",
                                            label = "Heap"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "edenAfterGC",
                                            label = "Eden Regions"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "survivorAfterGC",
                                            label = "Survival Regions"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "oldAfterGC",
                                            label = "Old Regions"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "humongousAfterGC",
                                            label = "Humongous Regions"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Heap Target Capacity",
                            units = MEGABYTES,
                            position = 60,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "heapAllocated",
                                            label = "Heap"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "edenAllocated",
                                            label = "Eden Regions"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "survivorAllocated",
                                            label = "Survival Regions"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Metaspace Before GC",
                            units = MEGABYTES,
                            position = 70,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "metaspaceAllocatedBeforeGC",
                                            label = "Total Capacity"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "metaspaceUseBeforeGC",
                                            label = "Total Use"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "metaspaceClassAllocatedBeforeGC",
                                            label = "Class Capacity"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "metaspaceClassUseBeforeGC",
                                            label = "Class Use"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "metaspaceNonClassAllocatedBeforeGC",
                                            label = "Non-Class Capacity"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "metaspaceNonClassUseBeforeGC",
                                            label = "Non-Class Use"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Metaspace After GC",
                            units = MEGABYTES,
                            position = 80,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "metaspaceAllocatedAfterGC",
                                            label = "Total Target Capacity"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "metaspaceUseAfterGC",
                                            label = "Total Use"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "metaspaceClassAllocatedAfterGC",
                                            label = "Class Target Capacity"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "metaspaceClassUseAfterGC",
                                            label = "Class Use"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "metaspaceNonClassAllocatedAfterGC",
                                            label = "Non-Class Target Capacity"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "metaspaceNonClassUseAfterGC",
                                            label = "Non-Class Use"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Intercycle Allocation Rate",
                            units = RATE_MBPS,
                            position = 85,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "interCycleAllocationRate",
                                            label = "Allocation Rate (Instant) "
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "interCycleAllocationRate_1",
                                            label = "Allocation Rate (Over 1 sec)"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "interCycleAllocationRate_30",
                                            label = "Allocation Rate (Over 30 sec)"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Workers",
                            units = COUNT,
                            position = 90,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "evacuationActiveWorkers",
                                            label = "Active Evacuation Workers"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "evacuationTotalWorkers",
                                            label = "Total Evacuation Workers"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "CPU Times",
                            units = MILLISECONDS,
                            position = 100,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "uTime",
                                            label = "User Time"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "sTime",
                                            label = "System Time"

                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseYoungRecord.class,
                                            field = "rTime",
                                            label = "Real Time"
                                    )
                            }
                    )
            }
    )
    public static class G1U_YoungGCGraphsDescription extends GraphsDefinitionProvider {
    }

    /**
     * Full GC category, with position 20; every series reads G1PauseFullCompactionRecord. It
     * follows the young layout, with some differences. The reason converter comes from
     * G1PauseFullCompactionReason. The phase graph lists four compaction phases instead of
     * evacuation phases. A String and Symbol Table graph at 70 pushes the metaspace graphs to 80
     * and 90, Workers to 100 and CPU Times to 110. There is no allocation-rate graph. The heap,
     * metaspace, uTime, sTime and rTime field names are the same as in the young record, and only
     * the source class differs.
     */
    @GraphsDescription(
            model = "G1U",
            category = "Full GC",
            position = 20,
            graphs = {
                    @GraphDescription(
                            title = "GC Reason",
                            ylabel = "Reason",
                            units = UNSPECIFIED,
                            label_converter = G1PauseFullCompactionReason.LabelConverter.class,
                            position = 10,
                            series = @GraphSeries(
                                    source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                    field = "reason",
                                    label = "Reason"
                            )
                    ),
                    @GraphDescription(
                            title = "Pause Durations",
                            units = MILLISECONDS,
                            position = 20,
                            series = @GraphSeries(
                                    source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                    field = "cycleDuration",
                                    label = "Full GC Pause"
                            )
                    ),
                    @GraphDescription(
                            title = "Compaction Phase Times",
                            units = MILLISECONDS,
                            position = 30,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "markLiveObjectsDuration",
                                            label = "Mark live objects"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "prepareForCompactionDuration",
                                            label = "Prepare for compaction"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "adjustPointersDuration",
                                            label = "Adjust pointers"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "compactHeapDuration",
                                            label = "Compact heap"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Heap Use Before GC",
                            units = MEGABYTES,
                            position = 40,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "heapUseBeforeGC",
                                            label = "Heap"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "edenBeforeGC",
                                            label = "Eden Regions"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "survivorBeforeGC",
                                            label = "Survival Regions"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "oldBeforeGC",
                                            label = "Old Regions"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "humongousBeforeGC",
                                            label = "Humongous Regions"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Heap Use After GC",
                            units = MEGABYTES,
                            position = 50,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "heapUseAfterGC",
                                            label = "Heap"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "edenAfterGC",
                                            label = "Eden Regions"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "survivorAfterGC",
                                            label = "Survival Regions"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "oldAfterGC",
                                            label = "Old Regions"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "humongousAfterGC",
                                            label = "Humongous Regions"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Heap Target Capacity",
                            units = MEGABYTES,
                            position = 60,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "heapAllocated",
                                            label = "Heap"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "edenAllocated",
                                            label = "Eden Regions"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "survivorAllocated",
                                            label = "Survival Regions"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "String and Symbol Table",
                            units = COUNT,
                            position = 70,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "stringsProcessed",
                                            label = "Strings Processed"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "stringsRemoved",
                                            label = "Strings Removed"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "symbolsProcessed",
                                            label = "Symbols Processed"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "symbolsRemoved",
                                            label = "Symbols Removed"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Metaspace Before GC",
                            units = MEGABYTES,
                            position = 80,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "metaspaceAllocatedBeforeGC",
                                            label = "Total Capacity"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "metaspaceUseBeforeGC",
                                            label = "Total Use"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "metaspaceClassAllocatedBeforeGC",
                                            label = "Class Capacity"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "metaspaceClassUseBeforeGC",
                                            label = "Class Use"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "metaspaceNonClassAllocatedBeforeGC",
                                            label = "Non-Class Capacity"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "metaspaceNonClassUseBeforeGC",
                                            label = "Non-Class Use"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Metaspace After GC",
                            units = MEGABYTES,
                            position = 90,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "metaspaceAllocatedAfterGC",
                                            label = "Total Target Capacity"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "metaspaceUseAfterGC",
                                            label = "Total Use"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "metaspaceClassAllocatedAfterGC",
                                            label = "Class Target Capacity"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "metaspaceClassUseAfterGC",
                                            label = "Class Use"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "metaspaceNonClassAllocatedAfterGC",
                                            label = "Non-Class Target Capacity"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "metaspaceNonClassUseAfterGC",
                                            label = "Non-Class Use"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Workers",
                            units = COUNT,
                            position = 100,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "fullCompactionActiveWorkers",
                                            label = "Active Full Compaction Workers"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "fullCompactionTotalWorkers",
                                            label = "Total Full Compaction Workers"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "CPU Times",
                            units = MILLISECONDS,
                            position = 110,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "uTime",
                                            label = "User Time"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "sTime",
                                            label = "System Time"

                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1PauseFullCompactionRecord.class,
                                            field = "rTime",
                                            label = "Real Time"
                                    )
                            }
                     )
            }
    )
    public static class G1U_FullGCGraphsDescription extends GraphsDefinitionProvider {
    }

    /**
     * Concurrent GC category, with position 30; every series reads G1ConcurrentCycleRecord. It has
     * no reason graph and plots no cycleDuration; its only pauses are remark and cleanup. Seven
     * concurrent phase durations share one graph. Each pause gets its own heap graph of occupancy
     * before, occupancy after, and the allocated field, which is labelled target capacity. The
     * string and symbol field names match the full-compaction record. Workers reads the marking
     * worker counts. There are no metaspace or CPU time graphs for this record class.
     */
    @GraphsDescription(
            model = "G1U",
            category = "Concurrent GC",
            position = 30,
            graphs = {
                    @GraphDescription(
                            title = "Pause Durations",
                            units = MILLISECONDS,
                            position = 10,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "remarkPauseDuration",
                                            label = "Remark Pause"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "cleanupPauseDuration",
                                            label = "Cleanup Pause"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Concurrent Phase Durations",
                            units = MILLISECONDS,
                            position = 20,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "concurrentClearClaimedMarksDuration",
                                            label = "Concurrent Clear Claimed Marks"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "concurrentScanRootRegionsDuration",
                                            label = "Concurrent Scan Root Regions"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "concurrentMarkFromRootsDuration",
                                            label = "Concurrent Mark From Roots"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "concurrentPrecleanDuration",
                                            label = "Concurrent Preclean"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "concurrentMarkDuration",
                                            label = "Concurrent Mark"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "concurrentRebuildRememberedSetsDuration",
                                            label = "Concurrent Rebuild Remembered Sets"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "concurrentCleanupForNextMarkDuration",
                                            label = "Concurrent Cleanup for Next Mark"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Heap @ Remark Pause",
                            units = MEGABYTES,
                            position = 30,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "remarkPauseHeapBefore",
                                            label = "Occupied Before Remark Pause"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "remarkPauseHeapAfter",
                                            label = "Occupied After Remark Pause"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "remarkPauseHeapAllocated",
                                            label = "Target Capacity After Remark Pause"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Heap @ Cleanup Pause",
                            units = MEGABYTES,
                            position = 40,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "cleanupPauseHeapBefore",
                                            label = "Occupied Before Cleanup Pause"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "cleanupPauseHeapAfter",
                                            label = "Occupied After Cleanup Pause"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "cleanupPauseHeapAllocated",
                                            label = "Target Capacity After Cleanup Pause"
                                    )

                            }
                    ),
                    @GraphDescription(
                            title = "String and Symbol Table",
                            units = COUNT,
                            position = 50,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "stringsProcessed",
                                            label = "Strings Processed"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "stringsRemoved",
                                            label = "Strings Removed"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "symbolsProcessed",
                                            label = "Symbols Processed"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "symbolsRemoved",
                                            label = "Symbols Removed"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Workers",
                            units = COUNT,
                            position = 60,
                            series = {
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "markingActiveWorkers",
                                            label = "Active Marking Workers"
                                    ),
                                    @GraphSeries(
                                            source = G1U_LogRecords.G1ConcurrentCycleRecord.class,
                                            field = "markingTotalWorkers",
                                            label = "Total Marking Workers"
                                    )
                            }
                    )
            }
    )
    public static class G1U_ConcurrentGCGraphsDescription extends GraphsDefinitionProvider {
    }

}
