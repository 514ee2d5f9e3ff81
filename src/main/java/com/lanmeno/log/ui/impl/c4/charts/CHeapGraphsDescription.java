package com.lanmeno.log.ui.impl.c4.charts;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.records.GCNativeMemRecord;
import com.lanmeno.log.parser.impl.c4.records.GCRecord;
import com.lanmeno.log.parser.impl.c4.records.JemallocInfoRecord;
import com.lanmeno.log.parser.impl.c4.records.MallocInfoRecord;
import com.lanmeno.log.parser.impl.c4.records.NMTRecord;
import com.lanmeno.log.parser.impl.c4.records.SysinfoRecord;

/**
 * C-Heap summary
 */

@GraphsDescription(model="C4", category = "Native Memory Usage", position = 45, graphs={
        @GraphDescription(title = "RSS Decomposition",  position = 10, units = LogUnits.MEGABYTES, series={
                @GraphSeries(source = SysinfoRecord.class, field = "cg_mem_total_rss_bytes", label = "CGroup Total RSS"),
                @GraphSeries(source = GCRecord.class, field = "code_cache_cap_mb", label = "Code Cache (in C-Heap)",  filter_field = "code_cache_location",  filter_value = "C Heap"),
                @GraphSeries(source = NMTRecord.class, field = "nonJavaHeapMmapMinusCodeMmapCommitted", label = "Mmap Committed (NMT Total - CodeCache - JavaHeap)"),
                @GraphSeries(source = NMTRecord.class, field = "totalMallocBytes", label = "Malloc LiveSet (NMT)"),
                @GraphSeries(source = MallocInfoRecord.class, field = "mallocLiveSet", label = "Malloc LiveSet (Used Heap + Huge Off-Heap Allocations)"),
                @GraphSeries(source = MallocInfoRecord.class, field = "fordblks", label = "Free Heap in Malloc's"),
                @GraphSeries(source = JemallocInfoRecord.class, field = "resident", label = "Jemalloc Resident"),
        }),
        @GraphDescription(title = "Code Cache",  position = 20, units = LogUnits.MEGABYTES, series={
                @GraphSeries(color = "#826B9A",source = GCRecord.class, field = "code_cache_initial_size_mb", label = "Initial Code Cache Size",  filter_field = "code_cache_location",  filter_value = "C Heap"),
                @GraphSeries(color = "#DF833E",source = GCRecord.class, field = "code_cache_used_mb", label = "Code Cache Use",  filter_field = "code_cache_location",  filter_value = "C Heap"),
                @GraphSeries(color = "#AC3E39",source = GCRecord.class, field = "code_cache_cap_mb", label = "Code Cache Size",  filter_field = "code_cache_location",  filter_value = "C Heap"),
                @GraphSeries(color = "#47A7B9",source = GCRecord.class, field = "code_cache_size_limit_mb", label = "Code Cache Size Limit",  filter_field = "code_cache_location",  filter_value = "C Heap"),
        }),
        @GraphDescription(title = "Monitor Cache",  position = 30, units = LogUnits.MEGABYTES, series={
                @GraphSeries(color = "#826B9A", source = GCRecord.class, field = "monitor_cache_initial_size_mb", label = "Initial Monitor Cache Size",  filter_field = "monitor_cache_location",  filter_value = "C Heap"),
                @GraphSeries(color = "#DF833E",source = GCRecord.class, field = "monitor_cache_used_mb", label = "Monitor Cache Use",  filter_field = "monitor_cache_location",  filter_value = "C Heap"),
                @GraphSeries(color = "#47A7B9",source = GCRecord.class, field = "monitor_cache_size_limit_mb", label = "Monitor Cache Size Limit",  filter_field = "monitor_cache_location",  filter_value = "C Heap"),
        }),
        @GraphDescription(title = "Garbage Collector",  position = 40, ylabel = "Megabytes", units = LogUnits.MEGABYTES, series={
                @GraphSeries(color = "#826B9A", source = GCNativeMemRecord.class, field = "markStacks_kb", label = "Mark Stacks"),
                @GraphSeries(color = "#DF833E", source = GCNativeMemRecord.class, field = "pageStats_kb", label = "Page Stats"),
                @GraphSeries(color = "#AC3E39", source = GCNativeMemRecord.class, field = "mapped_kb", label = "Mapped"),
                @GraphSeries(color = "#47A7B9", source = GCNativeMemRecord.class, field = "memoryManager_kb", label = "Memory Manager"),
        }),
        @GraphDescription(title = "Malloc Space Info",   units = LogUnits.MEGABYTES, position = 50, series={
                @GraphSeries(source = MallocInfoRecord.class, field = "arena", label = "Heap size"),
                @GraphSeries(source = MallocInfoRecord.class, field = "hblkhd", label = "Huge off-heap allocations"),
                @GraphSeries(source = MallocInfoRecord.class, field = "fsmblks", label = "Space in freed fastbin blocks"),
                @GraphSeries(source = MallocInfoRecord.class, field = "uordblks", label = "Used heap"),
                @GraphSeries(source = MallocInfoRecord.class, field = "fordblks", label = "Free heap"),
                @GraphSeries(source = MallocInfoRecord.class, field = "keepcost", label = "Top-most, releasable space"),
        }),
        @GraphDescription(title = "Malloc Blocks Info",  units = LogUnits.COUNT,position = 60, series={
                @GraphSeries(source = MallocInfoRecord.class, field = "ordblks", label = "Number of free chunks"),
                @GraphSeries(source = MallocInfoRecord.class, field = "smblks", label = "Number of free fastbin blocks"),
                @GraphSeries(source = MallocInfoRecord.class, field = "hblks", label = "Number of mmapped regions"),
        }),
        @GraphDescription(title = "Jemalloc Stats",  units = LogUnits.MEGABYTES,position = 70, series={
                @GraphSeries(source = JemallocInfoRecord.class, field = "allocated", label = "Allocated"),
                @GraphSeries(source = JemallocInfoRecord.class, field = "active", label = "Active"),
                @GraphSeries(source = JemallocInfoRecord.class, field = "metadata", label = "Metadata"),
                @GraphSeries(source = JemallocInfoRecord.class, field = "resident", label = "Resident"),
                @GraphSeries(source = JemallocInfoRecord.class, field = "mapped", label = "Mapped"),
        }),
        @GraphDescription(title = "NMT - Total Committed",  position = 80, units = LogUnits.MEGABYTES, series={
                @GraphSeries(source = NMTRecord.class, field = "totalCommittedBytes",label = "Total Committed"),
        }),
        @GraphDescription(title = "NMT - Malloc Allocated",  position = 90, units = LogUnits.MEGABYTES, series={
                @GraphSeries(source = NMTRecord.class, field = "totalMallocBytes",label = "Total"),
                @GraphSeries(source = NMTRecord.class, field = "classMallocBytes",label = "Class"),
                @GraphSeries(source = NMTRecord.class, field = "threadMallocBytes",label = "Thread"),
                @GraphSeries(source = NMTRecord.class, field = "codeMallocBytes",label = "Code"),
                @GraphSeries(source = NMTRecord.class, field = "gcMallocBytes",label = "GC"),
                @GraphSeries(source = NMTRecord.class, field = "compilerMallocBytes",label = "Compiler"),
                @GraphSeries(source = NMTRecord.class, field = "compilerRuntimeMallocBytes",label = "CompilerRuntime"),
                @GraphSeries(source = NMTRecord.class, field = "internalMallocBytes",label = "Internal"),
                @GraphSeries(source = NMTRecord.class, field = "unsafeMallocBytes",label = "Unsafe"),
                @GraphSeries(source = NMTRecord.class, field = "otherMallocBytes",label = "Other"),
                @GraphSeries(source = NMTRecord.class, field = "symbolMallocBytes",label = "Symbol"),
                @GraphSeries(source = NMTRecord.class, field = "nmtMallocBytes",label = "NMT"),
                @GraphSeries(source = NMTRecord.class, field = "chunkMallocBytes",label = "Chunk"),
                @GraphSeries(source = NMTRecord.class, field = "tracingMallocBytes",label = "Tracing"),
                @GraphSeries(source = NMTRecord.class, field = "loggingMallocBytes",label = "Logging"),
                @GraphSeries(source = NMTRecord.class, field = "statisticsMallocBytes",label = "Statistics"),
                @GraphSeries(source = NMTRecord.class, field = "argumentsMallocBytes",label = "Arguments"),
                @GraphSeries(source = NMTRecord.class, field = "moduleMallocBytes",label = "Module"),
                @GraphSeries(source = NMTRecord.class, field = "synchronizerMallocBytes",label = "Synchronizer"),
                @GraphSeries(source = NMTRecord.class, field = "serviceabilityMallocBytes",label = "Serviceability"),
                @GraphSeries(source = NMTRecord.class, field = "objectMonitorMallocBytes",label = "ObjectMonitor"),
        }),
        @GraphDescription(title = "NMT - Arena Allocated",  position = 100, units = LogUnits.MEGABYTES, series={
                @GraphSeries(source = NMTRecord.class, field = "threadArenaBytes",label = "ThreadArena"),
                @GraphSeries(source = NMTRecord.class, field = "compilerArenaBytes",label = "CompilerArena"),
                @GraphSeries(source = NMTRecord.class, field = "compilerRuntimeArenaBytes",label = "CompilerRuntimeArena"),
        }),
        @GraphDescription(title = "NMT - Mapped Memory",  position = 110, units = LogUnits.MEGABYTES, series={
                @GraphSeries(source = NMTRecord.class, field = "totalMmapReserved",label = "Total Reserved"),
                @GraphSeries(source = NMTRecord.class, field = "totalMmapCommitted",label = "Total Committed"),
                @GraphSeries(source = NMTRecord.class, field = "javaHeapMmapReserved",label = "JavaHeap Reserved"),
                @GraphSeries(source = NMTRecord.class, field = "javaHeapMmapCommitted",label = "JavaHeap Committed"),
                @GraphSeries(source = NMTRecord.class, field = "threadStackReserved",label = "ThreadStack Reserved"),
                @GraphSeries(source = NMTRecord.class, field = "threadStackCommitted",label = "ThreadStack Committed"),
                @GraphSeries(source = NMTRecord.class, field = "codeMmapReserved",label = "Code Reserved"),
                @GraphSeries(source = NMTRecord.class, field = "codeMmapCommitted",label = "Code Committed"),
                @GraphSeries(source = NMTRecord.class, field = "gcMmapReserved",label = "GC Reserved"),
                @GraphSeries(source = NMTRecord.class, field = "gcMmapCommitted",label = "GC Committed"),
                @GraphSeries(source = NMTRecord.class, field = "internalMmapReserved",label = "Internal Reserved"),
                @GraphSeries(source = NMTRecord.class, field = "internalMmapCommitted",label = "Internal Committed"),
        }),
        @GraphDescription(title = "NMT - NMT Tracking Overhead",  position = 120, units = LogUnits.MEGABYTES, series={
                @GraphSeries(source = NMTRecord.class, field = "nmtTrackingOverhead",label = "Overhead"),
        }),
        @GraphDescription(title = "NMT - Count",  position = 130, units = LogUnits.COUNT, series={
                @GraphSeries(source = NMTRecord.class, field = "totalMallocCnt",label = "TotalMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "classInstanceCnt",label = "ClassInstance"),
                @GraphSeries(source = NMTRecord.class, field = "classArrayCnt",label = "ClassArray"),
                @GraphSeries(source = NMTRecord.class, field = "classMallocCnt",label = "ClassMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "threadCnt",label = "Thread"),
                @GraphSeries(source = NMTRecord.class, field = "threadMallocCnt",label = "ThreadMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "threadArenaCnt",label = "ThreadArena"),
                @GraphSeries(source = NMTRecord.class, field = "codeMallocCnt",label = "CodeMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "gcMallocCnt",label = "GCMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "compilerMallocCnt",label = "CompilerMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "compilerRuntimeMallocCnt",label = "CompilerRuntimeMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "compilerArenaCnt",label = "CompilerArena"),
                @GraphSeries(source = NMTRecord.class, field = "compilerRuntimeArenaCnt",label = "CompilerRuntimeArena"),
                @GraphSeries(source = NMTRecord.class, field = "internalMallocCnt",label = "InternalMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "unsafeMallocCnt",label = "UnsafeMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "otherMallocCnt",label = "OtherMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "symbolMallocCnt",label = "SymbolMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "nmtMallocCnt",label = "NMTMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "tracingMallocCnt",label = "TracingMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "loggingMallocCnt",label = "LoggingMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "argumentsMallocCnt",label = "ArgumentsMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "moduleMallocCnt",label = "ModuleMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "synchronizerMallocCnt",label = "SynchronizerMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "objectMonitorMallocCnt",label = "ObjectMonitorMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "statisticsMallocCnt",label = "StatisticsMalloc"),
                @GraphSeries(source = NMTRecord.class, field = "serviceabilityMallocCnt",label = "ServiceabilityMalloc"),
        }),
})

public class CHeapGraphsDescription extends GraphsDefinitionProvider {

}
