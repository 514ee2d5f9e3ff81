/*
 * Declares the graphs shown for G1 garbage-collector logs, in four categories: system info, GC
 * times, memory and application stopped times. Each nested class extends GraphsDefinitionProvider
 * with an empty body, so everything it contributes is carried by its @GraphsDescription
 * annotation. A description names the model "G1", a category and a list of graphs. Each graph has
 * a title, a unit from LogUnits and one or more series. A series ties a record class from
 * G1_LogRecords, and the name of one of its fields, to a legend label and a hex color.
 */
package com.lanmeno.log.ui.impl.g1;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.g1.G1_LogRecords;

/**
 * Final holder for the nested description classes, which are static and so can be used without any
 * instance of this class.
 */
public final class G1_GraphsDescriptions {
    
    /**
     * The private constructor keeps the holder itself from being instantiated; only the nested
     * classes carry graph definitions.
     */
    private G1_GraphsDescriptions() {
    }

    /**
     * CPU time graph, in seconds. All three series come from the same record type, G1_CPUTimes,
     * reading its user, sys and real fields. Field names are plain strings, so the compiler does
     * not check them against G1_CPUTimes. Renaming a field there needs the matching string here
     * changed by hand.
     */
    @GraphsDescription(
        model = "G1",
        category = "System Info",
        graphs = {
            @GraphDescription(title = "CPU Times", units = LogUnits.SECONDS, series = {
                @GraphSeries(source = G1_LogRecords.G1_CPUTimes.class, field = "user", label = "User", color = "#AC3E39"),
                @GraphSeries(source = G1_LogRecords.G1_CPUTimes.class, field = "sys", label = "System", color= "#826B9A"),
                @GraphSeries(source = G1_LogRecords.G1_CPUTimes.class, field = "real", label = "Real", color = "#47A7B9")
            })
        }
    )
    public static class G1_SysInfoGraphsDescription extends GraphsDefinitionProvider {
    }

    /**
     * Ten GC timing graphs, in milliseconds except where noted. "Time Between GC Cycles" is
     * declared twice, in seconds, with the same title, label and color. One reads
     * interCycleDuration from G1_GCHeapStats and the other from G1_GCPauseWithMemStats. "Number of
     * Workers" is the only graph here with a ylabel, and it uses LogUnits.COUNT;
     * G1_ParallelPhaseStats also feeds the total parallel duration. The per-phase graph reads the
     * sum field of ten separate stats record types. The last two graphs read duration from
     * single-duration records.
     */
    @GraphsDescription(
        model = "G1",
        category = "GC Times",
        graphs = {
            @GraphDescription(
                title = "GC Pause", 
                units = LogUnits.MILLISECONDS,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_GCPauseWithMemStats.class, field = "cycleDuration", label = "GC Cycle Duration", color = "#AC3E39"),
                }
            ),
            @GraphDescription(
                title = "GC Other Times",
                units = LogUnits.MILLISECONDS,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_GCCleanupStats.class, field = "duration", label = "Cleanup Duration", color= "#47A7B9"),
                    @GraphSeries(source = G1_LogRecords.G1_GCRemarkStats.class, field = "duration", label = "Remark Duration", color= "#3774A6")
                }
            ),
            @GraphDescription(
                title = "GC Concurrent Times",
                units = LogUnits.MILLISECONDS,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_GCConcurrentMark.class, field = "duration", label = "Concurrent Mark Duration", color= "#47A7B9"),
                    @GraphSeries(source = G1_LogRecords.G1_GCConcurrentCleanup.class, field = "duration", label = "Concurrent Cleanup Duration", color= "#3774A6"),
                    @GraphSeries(source = G1_LogRecords.G1_GCConcurrentRootScan.class, field = "duration", label = "Concurrent Root Region Scan Duration", color = "#AC3E39")
                }
            ),
            @GraphDescription(
                title = "Time Between GC Cycles", 
                units = LogUnits.SECONDS,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_GCHeapStats.class, field = "interCycleDuration", label = "Time Between GC Cycles", color = "#AC3E39"),
                }
            ),
            @GraphDescription(
                title = "Time Between GC Cycles", 
                units = LogUnits.SECONDS,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_GCPauseWithMemStats.class, field = "interCycleDuration", label = "Time Between GC Cycles", color = "#AC3E39"),
                }
            ),
            @GraphDescription(
                title = "Number of Workers", 
                ylabel = "Workers",
                units = LogUnits.COUNT,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_ParallelPhaseStats.class, field = "workers", label = "Active GC Workers", color = "#AC3E39"),
                }
            ),
            @GraphDescription(
                title = "GC Parallel Phases Time",
                units = LogUnits.MILLISECONDS,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_ParallelPhaseStats.class, field = "duration", label = "Total Duration", color = "#AC3E39")
                }
            ),
            @GraphDescription(
                title = "GC Parallel Phase Times",
                units = LogUnits.MILLISECONDS,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_GCWorkerStartDurationStats.class, field = "sum", label = "GC Worker Start", color= "#47A7B9"),
                    @GraphSeries(source = G1_LogRecords.G1_ExtRootScanningDurationStats.class, field = "sum", label = "Ext Root Scanning", color= "#3774A6"),
                    @GraphSeries(source = G1_LogRecords.G1_UpdateRootSetDurationStats.class, field = "sum", label = "Update Remembered Set", color = "#AC3E39"),
                    @GraphSeries(source = G1_LogRecords.G1_ScanRSDurationStats.class, field = "sum", label = "Scan Remembered Set", color = "#92AB61"),
                    @GraphSeries(source = G1_LogRecords.G1_CodeRootScanningDurationStats.class, field = "sum", label = "Code Root Scanning", color = "#826B9A"),
                    @GraphSeries(source = G1_LogRecords.G1_ObjectCopyDurationStats.class, field = "sum", label = "Object Copy", color = "#28DC8E"),
                    @GraphSeries(source = G1_LogRecords.G1_TerminationDurationStats.class, field = "sum", label = "Termination", color = "#DF833E"),
                    @GraphSeries(source = G1_LogRecords.G1_GCWorkerOtherDurationStats.class, field = "sum", label = "GC Worker Other", color = "#AC3E39"),
                    @GraphSeries(source = G1_LogRecords.G1_GCWorkerTotalDurationStats.class, field = "sum", label = "GC Worker Total", color = "#AC3E39"),
                    @GraphSeries(source = G1_LogRecords.G1_GCWorkerEndDurationStats.class, field = "sum", label = "GC Worker End", color = "#AC3E39"),
                }
            ),
            @GraphDescription(
                title = "GC Phase Times", 
                units = LogUnits.MILLISECONDS,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_CodeRootFixupDuration.class, field = "duration", label = "Core Root Fixup", color= "#47A7B9"),
                    @GraphSeries(source = G1_LogRecords.G1_CodeRootPurgeDuration.class, field = "duration", label = "Code Root Purge", color= "#3774A6"),
                    @GraphSeries(source = G1_LogRecords.G1_ClearCardTableDuration.class, field = "duration", label = "Clear Card Table", color = "#AC3E39"),
                    @GraphSeries(source = G1_LogRecords.G1_OtherDuration.class, field = "duration", label = "Other", color = "#92AB61"),
                }
            ),
            @GraphDescription(
                title = "GC Other Phase Times", 
                units = LogUnits.MILLISECONDS,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_ChooseCSetDuration.class, field = "duration", label = "Choose Collection Set", color= "#47A7B9"),
                    @GraphSeries(source = G1_LogRecords.G1_RefProcDuration.class, field = "duration", label = "Ref Processing", color= "#3774A6"),
                    @GraphSeries(source = G1_LogRecords.G1_RefEnqDuration.class, field = "duration", label = "Ref Enqueuing", color = "#AC3E39"),
                    @GraphSeries(source = G1_LogRecords.G1_RedirtyCardsDuration.class, field = "duration", label = "Redirty Cards", color = "#92AB61"),
                    @GraphSeries(source = G1_LogRecords.G1_HumongousRegisterDuration.class, field = "duration", label = "Humongous Register", color = "#826B9A"),
                    @GraphSeries(source = G1_LogRecords.G1_HumongousReclaimDuration.class, field = "duration", label = "Humongous Reclaim", color = "#28DC8E"),
                    @GraphSeries(source = G1_LogRecords.G1_FreeCSetDuration.class, field = "duration", label = "Free Collection Set", color = "#DF833E"),
                }
            )
        }
    )
    public static class G1_GCGraphsDescription extends GraphsDefinitionProvider {
    }

    /**
     * Six memory graphs, in megabytes except the two allocation-rate graphs, which use
     * LogUnits.RATE_MBPS. Eden, survivors, the first Heap graph and the first Allocation Rate
     * graph read G1_GCHeapStats. The second Heap graph and the second Allocation Rate graph repeat
     * those titles but read G1_GCPauseWithMemStats. Its fields are useBeforeGC, useAfterGC and
     * allocated, not before/after size and use pairs. Survivors plots only the two use fields,
     * with no size series, unlike Eden and Heap.
     */
    @GraphsDescription(
        model = "G1",
        category = "Memory",
        graphs = {
            @GraphDescription(
                title = "Eden Regions", 
                units = LogUnits.MEGABYTES,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_GCHeapStats.class, field = "edenAllocatedBefore", label = "Size Before GC", color= "#47A7B9"),
                    @GraphSeries(source = G1_LogRecords.G1_GCHeapStats.class, field = "edenAllocatedAfter", label = "Size After GC", color= "#AC3E39"),
                    @GraphSeries(source = G1_LogRecords.G1_GCHeapStats.class, field = "edenUseBefore", label = "Use Before GC", color= "#3774A6"),
                    @GraphSeries(source = G1_LogRecords.G1_GCHeapStats.class, field = "edenUseAfter", label = "Use After GC", color = "#92AB61")
                }
            ),
            @GraphDescription(
                title = "Survivors Regions", 
                units = LogUnits.MEGABYTES,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_GCHeapStats.class, field = "survivorsUseBefore", label = "Use Before GC", color= "#47A7B9"),
                    @GraphSeries(source = G1_LogRecords.G1_GCHeapStats.class, field = "survivorsUseAfter", label = "Use After GC", color= "#AC3E39")
                }
            ),
            @GraphDescription(
                title = "Heap", 
                units = LogUnits.MEGABYTES,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_GCHeapStats.class, field = "heapAllocatedBefore", label = "Size Before GC", color= "#47A7B9"),
                    @GraphSeries(source = G1_LogRecords.G1_GCHeapStats.class, field = "heapAllocatedAfter", label = "Size After GC", color= "#AC3E39"),
                    @GraphSeries(source = G1_LogRecords.G1_GCHeapStats.class, field = "heapUseBefore", label = "Use Before GC", color= "#3774A6"),
                    @GraphSeries(source = G1_LogRecords.G1_GCHeapStats.class, field = "heapUseAfter", label = "Use After GC", color = "#92AB61")
                }
            ),
            @GraphDescription(
                title = "Heap", 
                units = LogUnits.MEGABYTES,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_GCPauseWithMemStats.class, field = "useBeforeGC", label = "Use Before GC", color= "#47A7B9"),
                    @GraphSeries(source = G1_LogRecords.G1_GCPauseWithMemStats.class, field = "useAfterGC", label = "Use After GC", color= "#AC3E39"),
                    @GraphSeries(source = G1_LogRecords.G1_GCPauseWithMemStats.class, field = "allocated", label = "Allocated", color= "#3774A6")
                }
            ),
            @GraphDescription(
                title = "Allocation Rate", 
                units = LogUnits.RATE_MBPS,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_GCHeapStats.class, field = "allocationRate", label = "Allocation Rate", color= "#47A7B9")
                }
            ),
            @GraphDescription(
                title = "Allocation Rate", 
                units = LogUnits.RATE_MBPS,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_GCPauseWithMemStats.class, field = "allocationRate", label = "Allocation Rate", color= "#47A7B9")
                }
            )
        }
    )
    public static class G1_GCHeapDescription extends GraphsDefinitionProvider {
    }

    /**
     * One graph, in milliseconds, holding two series from the same record type
     * G1_ApplicationStoppedTime: stoppedTime and stoppingTime. Each series has its own color.
     */
    @GraphsDescription(
        model = "G1",
        category = "Application Stopped Times",
        graphs = {
            @GraphDescription(
                title = "Application Stopped Times", 
                units = LogUnits.MILLISECONDS,
                series = {
                    @GraphSeries(source = G1_LogRecords.G1_ApplicationStoppedTime.class, field = "stoppedTime", label = "Application Stopped Time", color= "#47A7B9"),
                    @GraphSeries(source = G1_LogRecords.G1_ApplicationStoppedTime.class, field = "stoppingTime", label = "Application Stopping Time", color= "#AC3E39")
                }
            )
        }
    )
    public static class G1_AppStoppedTimeDescription extends GraphsDefinitionProvider {
    }
}
