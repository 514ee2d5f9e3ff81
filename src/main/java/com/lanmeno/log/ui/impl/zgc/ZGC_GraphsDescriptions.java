/*
 * Declares the ZGC log graphs entirely through annotations: a non-instantiable holder carries
 * eight empty nested classes, one per category, each extending GraphsDefinitionProvider and
 * annotated with a GraphsDescription whose model is "ZGC". Each description lists graphs, and each
 * graph lists series that name a record class from ZGC_LogRecords, a field of that record to plot,
 * a label and usually a color. No code runs here. Whatever reads these annotations gets every
 * title, unit, position and data source from the annotation values alone.
 */
package com.lanmeno.log.ui.impl.zgc;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.zgc.ZGC_LogRecords;

public final class ZGC_GraphsDescriptions {
    /**
     * The private constructor keeps the holder from being instantiated. Only the nested classes
     * are meant to be used.
     */
    private ZGC_GraphsDescriptions() {}

    /**
     * Category positions rise by 10 in the order the classes appear (10 to 80), so a new category
     * can take an unused value between two existing ones without renumbering. This is the only
     * series here that sets distinct_field ("reason") together with the {dv} token in its label,
     * and the only one with no color. Field names are plain strings, so the compiler does not
     * check them: renaming a member of a ZGC_LogRecords class raises no error here.
     */
    @GraphsDescription(model = "ZGC", category = "GC", position = 10, graphs = {
            @GraphDescription(
                    title = "Number of GC Cycles",
                    units = LogUnits.COUNT,
                    series = {
                            @GraphSeries(color = "#3774A6", source = ZGC_LogRecords.ZGC_GC_Record.class, field = "gc_cycle", label = "Number of GC Cycles")
                    }
            ),
            @GraphDescription(
                title = "Pauses",
                units = LogUnits.MILLISECONDS,
                series = @GraphSeries(source = ZGC_LogRecords.ZGC_Pause.class, distinct_field = "reason", field = "duration", label = "Pause {dv}")
            )
    })
    public static class ZGC_GCGraphsDescription extends GraphsDefinitionProvider {
    }

    /**
     * This is the only category whose graphs set their own position (10, 20, 30). The first graph
     * plots two fields of the same safepoint record side by side. The next two each take one of
     * those fields and split it by the record's "kind" value, with {dv} as the whole label.
     */
    @GraphsDescription(model = "ZGC", category = "Safepoint", position = 20, graphs = {
            @GraphDescription(
                title = "Pauses",
                position = 10,
                units = LogUnits.MILLISECONDS,
                series = {
                    @GraphSeries(color = "#AC3E39", source = ZGC_LogRecords.ZGC_Safepoint.class, field = "ttsp_ns", label = "Time-to-safepoint"),
                    @GraphSeries(color = "#92AB61", source = ZGC_LogRecords.ZGC_Safepoint.class, field = "duration_ns", label = "Operation Time")
                }
            ),
            @GraphDescription(
                title = "Time to Safepoint (TTSP)",
                position = 20,
                units = LogUnits.MILLISECONDS,
                series = @GraphSeries(source = ZGC_LogRecords.ZGC_Safepoint.class, distinct_field = "kind", field = "ttsp_ns", label = "{dv}")
            ),
            @GraphDescription(
                title = "Operation Time",
                position = 30,
                units = LogUnits.MILLISECONDS,
                series = @GraphSeries(source = ZGC_LogRecords.ZGC_Safepoint.class, distinct_field = "kind", field = "duration_ns", label = "{dv}")
            )
    })
    public static class ZGC_SafepointsGraphsDescription extends GraphsDefinitionProvider {
    }

    /**
     * Heap reads "before" and "after" from the same GC record whose "gc_cycle" feeds the cycle
     * count above. So both graphs depend on the same record class. Each of the other three graphs
     * draws on its own record class. Colors repeat across graphs (#47A7B9 leads all four), so one
     * color does not pick out one data source.
     */
    @GraphsDescription(model = "ZGC", category = "Memory", position = 30, graphs = {
            @GraphDescription(
                title = "Heap",
                units = LogUnits.MEGABYTES,
                series = {
                    @GraphSeries(color = "#47A7B9", source = ZGC_LogRecords.ZGC_GC_Record.class, field = "before", label = "Occupied Before GC"),
                    @GraphSeries(color = "#AC3E39", source = ZGC_LogRecords.ZGC_GC_Record.class, field = "after", label = "Occupied After GC")
                }
            ),
            @GraphDescription(
                title = "Metaspace",
                units = LogUnits.MEGABYTES,
                series = {
                    @GraphSeries(color = "#47A7B9", source = ZGC_LogRecords.ZGC_Metaspace.class, field = "used_mb", label = "Used"),
                    @GraphSeries(color = "#92AB61", source = ZGC_LogRecords.ZGC_Metaspace.class, field = "capacity_mb", label = "Capacity"),
                    @GraphSeries(color = "#28DC8E", source = ZGC_LogRecords.ZGC_Metaspace.class, field = "committed_mb", label = "Committed"),
                    @GraphSeries(color = "#826B9A", source = ZGC_LogRecords.ZGC_Metaspace.class, field = "reserved_mb", label = "Reserved")
                }
            ),
            @GraphDescription(
                title = "Allocation Stalls",
                units = LogUnits.MILLISECONDS,
                series = @GraphSeries(color = "#47A7B9", source = ZGC_LogRecords.ZGC_AllocationStallRecord.class, field = "duration", label = "Allocation Stall")
            ),
            @GraphDescription(
                title = "Relocation",
                units = LogUnits.MEGABYTES,
                series = @GraphSeries(color = "#47A7B9", source = ZGC_LogRecords.ZGC_Relocation.class, field = "relocated_mb", label = "Relocated")
            )
    })
    public static class ZGC_MemoryGraphsDescription extends GraphsDefinitionProvider {
    }

    /**
     * The same twelve values (four reference record classes, each with encountered, discovered and
     * enqueued) appear twice. The first three graphs compare the four kinds for one counter,
     * giving 3×4 series. The last four compare the three counters for one kind, giving 4×3 series.
     * Adding a kind or a counter means editing both groups. Within the first three graphs each
     * kind keeps one color: soft #47A7B9, weak #92AB61, phantom #28DC8E, final #826B9A.
     */
    @GraphsDescription(model = "ZGC", category = "References", position = 40, graphs = {
            @GraphDescription(
                title = "Encountered",
                units = LogUnits.COUNT,
                series = {
                    @GraphSeries(color = "#47A7B9", source = ZGC_LogRecords.ZGC_SoftRefCount.class, field = "encountered", label = "Soft References"),
                    @GraphSeries(color = "#92AB61", source = ZGC_LogRecords.ZGC_WeakRefCount.class, field = "encountered", label = "Weak References"),
                    @GraphSeries(color = "#28DC8E", source = ZGC_LogRecords.ZGC_PhantomRefCount.class, field = "encountered", label = "Phantom References"),
                    @GraphSeries(color = "#826B9A", source = ZGC_LogRecords.ZGC_FinalRefCount.class, field = "encountered", label = "Final References")
                }
            ),
            @GraphDescription(
                title = "Discovered",
                units = LogUnits.COUNT,
                series = {
                    @GraphSeries(color = "#47A7B9", source = ZGC_LogRecords.ZGC_SoftRefCount.class, field = "discovered", label = "Soft References"),
                    @GraphSeries(color = "#92AB61", source = ZGC_LogRecords.ZGC_WeakRefCount.class, field = "discovered", label = "Weak References"),
                    @GraphSeries(color = "#28DC8E", source = ZGC_LogRecords.ZGC_PhantomRefCount.class, field = "discovered", label = "Phantom References"),
                    @GraphSeries(color = "#826B9A", source = ZGC_LogRecords.ZGC_FinalRefCount.class, field = "discovered", label = "Final References")
                }
            ),
            @GraphDescription(
                title = "Enqueued",
                units = LogUnits.COUNT,
                series = {
                    @GraphSeries(color = "#47A7B9", source = ZGC_LogRecords.ZGC_SoftRefCount.class, field = "enqueued", label = "Soft References"),
                    @GraphSeries(color = "#92AB61", source = ZGC_LogRecords.ZGC_WeakRefCount.class, field = "enqueued", label = "Weak References"),
                    @GraphSeries(color = "#28DC8E", source = ZGC_LogRecords.ZGC_PhantomRefCount.class, field = "enqueued", label = "Phantom References"),
                    @GraphSeries(color = "#826B9A", source = ZGC_LogRecords.ZGC_FinalRefCount.class, field = "enqueued", label = "Final References")
                }
            ),
            @GraphDescription(
                title = "Soft",
                units = LogUnits.COUNT,
                series = {
                    @GraphSeries(color = "#47A7B9", source = ZGC_LogRecords.ZGC_SoftRefCount.class, field = "encountered", label = "Encountered"),
                    @GraphSeries(color = "#92AB61", source = ZGC_LogRecords.ZGC_SoftRefCount.class, field = "discovered", label = "Discovered"),
                    @GraphSeries(color = "#28DC8E", source = ZGC_LogRecords.ZGC_SoftRefCount.class, field = "enqueued", label = "Enqueued")
                }
            ),
            @GraphDescription(
                title = "Weak",
                units = LogUnits.COUNT,
                series = {
                    @GraphSeries(color = "#47A7B9", source = ZGC_LogRecords.ZGC_WeakRefCount.class, field = "encountered", label = "Encountered"),
                    @GraphSeries(color = "#92AB61", source = ZGC_LogRecords.ZGC_WeakRefCount.class, field = "discovered", label = "Discovered"),
                    @GraphSeries(color = "#28DC8E", source = ZGC_LogRecords.ZGC_WeakRefCount.class, field = "enqueued", label = "Enqueued")
                }
            ),
            @GraphDescription(
                title = "Phantom",
                units = LogUnits.COUNT,
                series = {
                    @GraphSeries(color = "#47A7B9", source = ZGC_LogRecords.ZGC_PhantomRefCount.class, field = "encountered", label = "Encountered"),
                    @GraphSeries(color = "#92AB61", source = ZGC_LogRecords.ZGC_PhantomRefCount.class, field = "discovered", label = "Discovered"),
                    @GraphSeries(color = "#826B9A", source = ZGC_LogRecords.ZGC_PhantomRefCount.class, field = "enqueued", label = "Enqueued")
                }
            ),
            @GraphDescription(
                title = "Final",
                units = LogUnits.COUNT,
                series = {
                    @GraphSeries(color = "#47A7B9", source = ZGC_LogRecords.ZGC_FinalRefCount.class, field = "encountered", label = "Encountered"),
                    @GraphSeries(color = "#92AB61", source = ZGC_LogRecords.ZGC_FinalRefCount.class, field = "discovered", label = "Discovered"),
                    @GraphSeries(color = "#826B9A", source = ZGC_LogRecords.ZGC_FinalRefCount.class, field = "enqueued", label = "Enqueued")
                }
            )
    })
    public static class ZGC_ReferencesGraphsDescription extends GraphsDefinitionProvider {
    }

    /**
     * The first graph puts six different concurrent-phase record classes on one axis, each
     * contributing its own "duration" field. The second takes six fields from a single utilization
     * record. Both use the same six colors in the same order.
     */
    @GraphsDescription(model = "ZGC", category = "GC Times", position = 50, graphs = {
            @GraphDescription(
                title = "GC Concurrent Times",
                units = LogUnits.MILLISECONDS,
                series = {
                    @GraphSeries(color = "#47A7B9", source = ZGC_LogRecords.ZGC_CProcessNonStrongRefs.class, field = "duration", label = "Concurrent Process Non-Strong References"),
                    @GraphSeries(color = "#92AB61", source = ZGC_LogRecords.ZGC_CResetRelocationSet.class, field = "duration", label = "Concurrent Reset Relocation Set"),
                    @GraphSeries(color = "#826B9A", source = ZGC_LogRecords.ZGC_CDestroyDetachedPages.class, field = "duration", label = "Concurrent Destroy Detached Pages"),
                    @GraphSeries(color = "#28DC8E", source = ZGC_LogRecords.ZGC_CSelectRelocationSet.class, field = "duration", label = "Concurrent Select Relocation Set"),
                    @GraphSeries(color = "#D9A09F", source = ZGC_LogRecords.ZGC_CPrepareRelocationSet.class, field = "duration", label = "Concurrent Prepare Relocation Set"),
                    @GraphSeries(color = "#39A09F", source = ZGC_LogRecords.ZGC_CRelocate.class, field = "duration", label = "Concurrent Relocate")
                }
            ),
            @GraphDescription(
                title = "Minimum Mutator Utilization",
                units = LogUnits.MILLISECONDS,
                series = {
                    @GraphSeries(color = "#47A7B9", source = ZGC_LogRecords.ZGC_MinMutatorUtilization.class, field = "mmu2ms", label = "MMU over 2 ms"),
                    @GraphSeries(color = "#92AB61", source = ZGC_LogRecords.ZGC_MinMutatorUtilization.class, field = "mmu5ms", label = "MMU over 5 ms"),
                    @GraphSeries(color = "#826B9A", source = ZGC_LogRecords.ZGC_MinMutatorUtilization.class, field = "mmu10ms", label = "MMU over 10 ms"),
                    @GraphSeries(color = "#28DC8E", source = ZGC_LogRecords.ZGC_MinMutatorUtilization.class, field = "mmu20ms", label = "MMU over 20 ms"),
                    @GraphSeries(color = "#D9A09F", source = ZGC_LogRecords.ZGC_MinMutatorUtilization.class, field = "mmu50ms", label = "MMU over 50 ms"),
                    @GraphSeries(color = "#39A09F", source = ZGC_LogRecords.ZGC_MinMutatorUtilization.class, field = "mmu100ms", label = "MMU over 100 ms")

                }
            )
    })
    public static class ZGC_GCTimesGraphsDescription extends GraphsDefinitionProvider {
    }

    /**
     * Adds a ylabel beside the units, as the NMethods category does. The three series are the 1-,
     * 5- and 15-minute fields of one load-average record.
     */
    @GraphsDescription(model = "ZGC", category = "System Info", position = 60, graphs = {
            @GraphDescription(
                title = "Average Load",
                ylabel = "Number of processes in the run queue",
                units = LogUnits.COUNT,
                series = {
                    @GraphSeries(color = "#47A7B9", source = ZGC_LogRecords.ZGC_SystemLoadAverage.class, field = "avg1", label = "Averaged over 1 minute"),
                    @GraphSeries(color = "#92AB61", source = ZGC_LogRecords.ZGC_SystemLoadAverage.class, field = "avg5", label = "Averaged over 5 minutes"),
                    @GraphSeries(color = "#826B9A", source = ZGC_LogRecords.ZGC_SystemLoadAverage.class, field = "avg15", label = "Averaged over 15 minutes")
                }
            )
    })
    public static class ZGC_SystemGraphsDescription extends GraphsDefinitionProvider {
    }

    /**
     * This is the only graph here using LogUnits.METHODS. Registered and unregistered counts come
     * from the same record, so each record supplies a point to both series.
     */
    @GraphsDescription(model = "ZGC", category = "NMethods", position = 70, graphs = {
            @GraphDescription(
                title = "Registered/Unregistered",
                ylabel = "Number of nmethods",
                units = LogUnits.METHODS,
                series = {
                    @GraphSeries(color = "#47A7B9", source = ZGC_LogRecords.ZGC_NMethods.class, field = "registered", label = "Registered"),
                    @GraphSeries(color = "#92AB61", source = ZGC_LogRecords.ZGC_NMethods.class, field = "unregistered", label = "Unregistered")
                }
            )
    })
    public static class ZGC_NMethodsGraphsDescription extends GraphsDefinitionProvider {
    }
    /**
     * Five counters of one mark-details record share a single COUNT graph. Any counter much larger
     * than the rest sets the scale for all five.
     */
    @GraphsDescription(model = "ZGC", category = "Marking", position = 80, graphs = {
            @GraphDescription(
                title = "Mark Details",
                units = LogUnits.COUNT,
                series = {
                    @GraphSeries(color = "#47A7B9", source = ZGC_LogRecords.ZGC_MarkDetails.class, field = "stripes", label = "Stripes"),
                    @GraphSeries(color = "#92AB61", source = ZGC_LogRecords.ZGC_MarkDetails.class, field = "proactive_flushes", label = "Proactive Flushes"),
                    @GraphSeries(color = "#826B9A", source = ZGC_LogRecords.ZGC_MarkDetails.class, field = "terminate_flushes", label = "Terminate Flushes"),
                    @GraphSeries(color = "#28DC8E", source = ZGC_LogRecords.ZGC_MarkDetails.class, field = "completions", label = "Completions"),
                    @GraphSeries(color = "#D9A09F", source = ZGC_LogRecords.ZGC_MarkDetails.class, field = "continuations", label = "Continuations")
                }
            )
    })
    public static class ZGC_MarkingGraphsDescription extends GraphsDefinitionProvider {
    }
}
