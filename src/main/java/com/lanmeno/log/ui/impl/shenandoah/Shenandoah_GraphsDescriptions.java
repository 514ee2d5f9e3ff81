/*
 * Declares, purely through annotations, the graphs shown for a Shenandoah GC log, in three
 * categories: GC, Memory and GC Times. Each nested class is an empty subclass of
 * GraphsDefinitionProvider, and its whole content is the @GraphsDescription on it. Each graph
 * lists series. Each series names a source record class and a field on it by string. Every series
 * here reads from Shenandoah_GCCycleRecord, so one parsed cycle record feeds all of these graphs.
 */
package com.lanmeno.log.ui.impl.shenandoah;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.Aggregation;
import com.lanmeno.log.parser.impl.shenandoah.Shenandoah_FieldTypes;
import com.lanmeno.log.parser.impl.shenandoah.Shenandoah_LogRecords;

/**
 * Holds the three provider classes and nothing else. It is final and has no state or methods of
 * its own. A new category means adding another annotated nested subclass of
 * GraphsDefinitionProvider in the same form as those below.
 */
public final class Shenandoah_GraphsDescriptions {
    /**
     * The private constructor keeps the holder from being instantiated. Only its nested static
     * classes are meant to be used.
     */
    private Shenandoah_GraphsDescriptions() {}

    /**
     * GC category. Positions 10, 20 and 30 are distinct within the category, and the other
     * categories restart at 10. Cycle Counts is the only series in the file that sets an
     * aggregation: COUNT over cycleDuration counts cycle records rather than plotting their
     * durations. Every other series leaves aggregation at the annotation's default. GC Reason is
     * the only graph that sets label_converter, using the GCReason converter, because the reason
     * field is charted with a converter for its labels rather than as a plain number. Field names
     * are plain strings, so the compiler does not check them against the record; renaming a record
     * field silently breaks the matching series.
     */
    @GraphsDescription(
            model="Shenandoah",
            category = "GC",
            graphs = {
                    @GraphDescription(
                            title = "Cycle Counts",
                            units = LogUnits.UNSPECIFIED,
                            ylabel = "GC Cycles", 
                            position = 10,
                            series = {
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "cycleDuration",
                                            aggregation = Aggregation.COUNT,
                                            label = "Shenandoah GC Cycles"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "Time Between Cycles",
                            units = LogUnits.SECONDS, 
                            position = 20,
                            series = {
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "interCycleDuration",
                                            label = "Inter Cycle Duration"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "GC Reason",
                            ylabel = "Reason", 
                            units = LogUnits.UNSPECIFIED,
                            label_converter = Shenandoah_FieldTypes.GCReason.LabelConverter.class, 
                            position = 30,
                            series = {
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "reason",
                                            label = "Reason"
                                    )
                            }
                    )
            }
    )
    public static class Shenandoah_GCGraphsDescription extends GraphsDefinitionProvider {}

    /**
     * Memory category: six graphs at positions 10 to 60. Heap and Collectable Garbage are in
     * megabytes, the two graphs with Percent-style values are in percent, and both Metaspace
     * graphs are in megabytes. The size and percent garbage graphs are parallel: each uses the
     * same labels (Total, Immediate, Collection/Remembered Set) over the Size and Percent variants
     * of the same fields. The Before GC and After GC metaspace graphs also mirror each other field
     * for field. So a field added to one side of either pair should normally get a matching series
     * on the other.
     */
    @GraphsDescription(
            model="Shenandoah",
            category = "Memory",
            graphs = {
                    @GraphDescription(
                            title = "Heap", 
                            units = LogUnits.MEGABYTES,
                            position = 10,
                            series = {
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "heapFreeTotal",
                                            label = "Mutator Free Total"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "heapFreeMaxRegular",
                                            label = "Mutator Max Free Regular"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "heapFreeMaxHumongous",
                                            label = "Mutator Max Free Humongous"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "heapReserveFreeTotal",
                                            label = "Reserve Free Total"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "heapReserveFreeMaxRegular",
                                            label = "Reserve Max Free Regular"
                                    )
                            }
                    ),
                    
                    @GraphDescription(
                            title = "Heap Fragmentation", 
                            units = LogUnits.PERCENT,
                            position = 20,
                            series = {
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "heapFragExternal",
                                            label = "External"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "heapFragInternal",
                                            label = "Internal"
                                    )
                            }
                    ),

                    @GraphDescription(
                            title = "Collectable Garbage", 
                            units = LogUnits.MEGABYTES, 
                            position = 30,
                            series = {
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "collectableGarbageTotalSize",
                                            label = "Total"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "collectableGarbageImmediateSize",
                                            label = "Immediate"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "cSetSize",
                                            label = "Collection/Remembered Set"
                                    )
                            }
                    ),

                    @GraphDescription(
                            title = "Collectable Garbage (Percent)", 
                            units = LogUnits.PERCENT, 
                            position = 40,
                            series = {
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "collectableGarbageTotalPercent",
                                            label = "Total"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "collectableGarbageImmediatePercent",
                                            label = "Immediate"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "cSetPercent",
                                            label = "Collection/Remembered Set"
                                    )
                            }
                    ),

                    @GraphDescription(
                            title = "Metaspace Before GC", 
                            units = LogUnits.MEGABYTES, 
                            position = 50,
                            series = {
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "metaspaceAllocatedBeforeGC",
                                            label = "Total Capacity"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "metaspaceUseBeforeGC",
                                            label = "Total Use"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "metaspaceClassAllocatedBeforeGC",
                                            label = "Class Capacity"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "metaspaceClassUseBeforeGC",
                                            label = "Class Use"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "metaspaceNonClassAllocatedBeforeGC",
                                            label = "Non-Class Capacity"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "metaspaceNonClassUseBeforeGC",
                                            label = "Non-Class Use"
                                    )
                            }
                    ),

                    @GraphDescription(
                            title = "Metaspace After GC", 
                            units = LogUnits.MEGABYTES, 
                            position = 60,
                            series = {
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "metaspaceAllocatedAfterGC",
                                            label = "Total Target Capacity"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "metaspaceUseAfterGC",
                                            label = "Total Use"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "metaspaceClassAllocatedAfterGC",
                                            label = "Class Target Capacity"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "metaspaceClassUseAfterGC",
                                            label = "Class Use"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "metaspaceNonClassAllocatedAfterGC",
                                            label = "Non-Class Target Capacity"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "metaspaceNonClassUseAfterGC",
                                            label = "Non-Class Use"
                                    )
                            }
                    )
            }
    )
    public static class Shenandoah_MemoryGraphsDescription extends GraphsDefinitionProvider {}

    /**
     * GC Times category. Units differ between graphs here: cycleDuration is plotted in seconds,
     * while the concurrent phase and pause durations are in milliseconds. So the same record's
     * time fields are not all on one scale; a new series must use its graph's unit. The graphs
     * array ends with a trailing comma after the last element, which Java allows in annotation
     * array initializers.
     */
    @GraphsDescription(
            model="Shenandoah",
            category = "GC Times",
            graphs = {
                    @GraphDescription(
                            title = "GC Cycle Duration",
                            units = LogUnits.SECONDS,
                            position = 10,
                            series = {
                                    @GraphSeries(
                                        source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                        field = "cycleDuration",
                                        label = "Cycle Duration"
                                    )
                            }
    
                    ),
                    @GraphDescription(
                            title = "Concurrent Phase Times",
                            units = LogUnits.MILLISECONDS,
                            position = 20,
                            series = {
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "concurrentResetDuration",
                                            label = "Reset"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "concurrentMarkingDuration",
                                            label = "Marking"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "concurrentPrecleaningDuration",
                                            label = "Precleaning"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "concurrentEvacuationDuration",
                                            label = "Evacuation"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "concurrentUpdateRefsDuration",
                                            label = "Update Refs"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "concurrentCleanupDuration",
                                            label = "Cleanup"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "concurrentUncommitDuration",
                                            label = "Uncommit"
                                    )
                            }
                    ),
                    @GraphDescription(
                            title = "GC Pause Times",
                            units = LogUnits.MILLISECONDS,
                            position = 30,
                            series = {
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "pauseInitMarkDuration",
                                            label = "Init Mark"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "pauseFinalMarkDuration",
                                            label = "Final Mark"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "pauseInitUpdateRefsDuration",
                                            label = "Init Update Refs"
                                    ),
                                    @GraphSeries(
                                            source = Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class,
                                            field = "pauseFinalUpdateRefsDuration",
                                            label = "Final Update Refs"
                                    )
                            }
                    ),
            }
    )
    public static class Shenandoah_GCTimesGraphsDescription extends GraphsDefinitionProvider {}
}
