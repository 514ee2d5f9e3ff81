/*
 * Builds the ZGC log parser as a prefixed-lines parser. It holds a table mapping each line prefix
 * to a record class, and those classes' annotations define how each line's fields are parsed.
 * Every raw line is also passed to a summary support whose extractors write header values into one
 * ZGC_Summary. That summary is added to ic in the constructor, after the extractors that fill it
 * are registered.
 */
package com.lanmeno.log.parser.impl.zgc;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.parser.impl.UnifiedPrefixedLinesParser;
import com.lanmeno.log.parser.impl.support.SummarySupport;
import com.lanmeno.log.parser.impl.zgc.ZGC_LogRecords.*;

/**
 * Record parsing comes entirely from the prefix table given to the base class; this class adds
 * only summary extraction.
 */
public class ZGC_LogParser extends UnifiedPrefixedLinesParser<ZGC_ParserState> {
    // parser support objects
    private final SummarySupport    summarySupport;

    /**
     * Filled in place by the extractor lambdas below, so the same instance must be the one
     * registered through ic.
     */
    private final ZGC_Summary summary = new ZGC_Summary();

    public ZGC_LogParser(LogModel model) {
        // Each definition pairs the text a line's data is matched against with the record class
        // built from it. The state object created here is the one later read through state.
        super(model,
              new ZGC_ParserState(),
              new PrefixedLineDefinition[] {
                    new PrefixedLineDefinition("Garbage Collection",
                                               ZGC_GC_Record.class),
                    new PrefixedLineDefinition("Allocation Stall",
                                               ZGC_AllocationStallRecord.class),
                    new PrefixedLineDefinition("Concurrent Process Non-Strong References",
                                               ZGC_CProcessNonStrongRefs.class),
                    new PrefixedLineDefinition("Concurrent Reset Relocation Set",
                                               ZGC_CResetRelocationSet.class),
                    new PrefixedLineDefinition("Concurrent Destroy Detached Pages",
                                               ZGC_CDestroyDetachedPages.class),
                    new PrefixedLineDefinition("Concurrent Select Relocation Set",
                                               ZGC_CSelectRelocationSet.class),
                    new PrefixedLineDefinition("Concurrent Prepare Relocation Set",
                                               ZGC_CPrepareRelocationSet.class),
                    new PrefixedLineDefinition("Concurrent Relocate",
                                               ZGC_CRelocate.class),
                    new PrefixedLineDefinition("Load: ",
                                               ZGC_SystemLoadAverage.class),
                    new PrefixedLineDefinition("MMU: ",
                                               ZGC_MinMutatorUtilization.class),
                    new PrefixedLineDefinition("Mark: ",
                                               ZGC_MarkDetails.class),
                    new PrefixedLineDefinition("Relocation: ",
                                               ZGC_Relocation.class),
                    new PrefixedLineDefinition("NMethods: ",
                                               ZGC_NMethods.class),
                    new PrefixedLineDefinition("Metaspace: ",
                                               ZGC_Metaspace.class),
                    new PrefixedLineDefinition("Soft: ",
                                               ZGC_SoftRefCount.class),
                    new PrefixedLineDefinition("Weak: ",
                                               ZGC_WeakRefCount.class),
                    new PrefixedLineDefinition("Final: ",
                                               ZGC_FinalRefCount.class),
                    new PrefixedLineDefinition("Phantom: ",
                                               ZGC_PhantomRefCount.class),
                    new PrefixedLineDefinition("Pause ",
                                               ZGC_Pause.class),
                    new PrefixedLineDefinition("Safepoint ",
                                               ZGC_Safepoint.class),
              });
        // extraction of Summary info
        this.summarySupport = initSummarySupport();
        // init<->build internal connections
        ic.add(summary);
    }

    @Override
    protected boolean processRawLine(CharSequence line) {
        // pass down to specialized parsers
        summarySupport.process(line);
        // Returns true for every line, after the summary support has seen it.
        return true;
    }

    // ==============================
    // Summary parser factory
    // ==============================

    private SummarySupport initSummarySupport() {
        // The predicate ignores its argument and becomes true once the current line number from
        // the shared state is past 50.
        SummarySupport ss = new SummarySupport(l -> state.getCurrentLineNumber() > 50);
        // ZGC log file is highly regular
        ss.addPrefixedExtractorC("Version: ",          v -> summary.version          = v);
        ss.addPrefixedExtractorC("NUMA Support: ",     v -> summary.numaSupport      = v);
        ss.addPrefixedExtractorC("NUMA Nodes: ",       v -> summary.numaNodes        = v);
        ss.addPrefixedExtractorC("CPUs: ",             v -> summary.cpuInfo          = v);
        ss.addPrefixedExtractorC("Memory: ",           v -> summary.memory           = v);
        ss.addPrefixedExtractorC("Large Page Support: ", v -> summary.largePageSupport = v);
        ss.addPrefixedExtractorC("Workers: ",          v -> summary.workers          = v);
        // These last prefixes have no trailing colon and space, so they also match lines that only
        // begin with the same words.
        ss.addPrefixedExtractorC("Heap backed by file", v -> summary.heapBackFile    = v);
        ss.addPrefixedExtractorC("Available space on backing filesystem", v -> summary.heapBackAvailable = v);
        ss.addPrefixedExtractorC("Pre-touching",       v -> summary.preTouching      = v);
        ss.addPrefixedExtractorC("Pre-mapping",        v -> summary.preMapping       = v);
        ss.addPrefixedExtractorC("Runtime Workers",    v -> summary.runtimeWorkers   = v);
        return ss;
    }
}
