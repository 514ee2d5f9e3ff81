/*
 * Builds the G1 part of the log summary view. The provider reports whether a G1_Summary is
 * registered in Context. The converter it creates copies that summary's fields into labelled
 * sections through the callback. canCreateConverter should return true before createConverter is
 * called, because the converter looks up the summary once, when constructed, and reads its fields
 * without a null check.
 */
package com.lanmeno.log.ui.impl.g1;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.spi.LogSummaryToUIModelConverter;
import com.lanmeno.log.gui.model.spi.LogSummaryToUIModelConverterProvider;
import com.lanmeno.log.parser.impl.g1.G1_Summary;

public final class G1_SummaryConverterProvider implements LogSummaryToUIModelConverterProvider {

    @Override
    public boolean canCreateConverter() {
        // True only when Context holds a G1_Summary; with no G1 summary registered, this provider
        // offers no converter.
        return Context.lookup(G1_Summary.class) != null;
    }

    @Override
    public LogSummaryToUIModelConverter createConverter() {
        return new Converter();
    }

    private static class Converter extends LogSummaryToUIModelConverter {

        private final G1_Summary summary;

        public Converter() {
            // Captured once at construction, so a summary registered later is not seen by this
            // converter. A null here makes convertImpl fail on its first field read.
            this.summary = Context.lookup(G1_Summary.class);
        }

        @Override
        public void convertImpl(Callback cb) {
            cb.addSection("VM Info");
            cb.addValue("VM Version", summary.vmVersion);
            cb.addValues("VM Flags", summary.vmFlags);
            cb.addValue("Memory", summary.memInfo);
            
            cb.addSection("CPU Info");
            cb.addValue("Total CPUs", summary.totalCPUs);
            cb.addValue("Available CPUs", summary.availableCPUs);
            
            cb.addSection("GC Info");
            // Fixed text rather than a summary field, since this converter is only created when a
            // G1_Summary is present.
            cb.addValue("Garbage Collector", "G1 (Garbage-First)"); 
            cb.addValue("Periodic GC", summary.periodicGC);
            cb.addValue("Parallel Workers", summary.parallelWorkers);
            cb.addValue("Concurrent Workers", summary.concurrentWorkers);
            cb.addValue("Concurrent Refinement Workers", summary.concurrentRefinementWorkers);
            
            cb.addSection("Heap Info");
            // Every heap entry goes through addValueIfPresent, while the earlier sections call
            // addValue or addValues for each field unconditionally.
            cb.addValueIfPresent("Large Page Support", summary.largePageSupport);
            cb.addValueIfPresent("NUMA Support", summary.numaSupport);
            cb.addValueIfPresent("NUMA Nodes", summary.numaNodes);
            cb.addValueIfPresent("Heap Region Size", summary.heapRegionSize);
            cb.addValueIfPresent("Heap Address", summary.heapAddress);
            cb.addValueIfPresent("Heap Size", summary.heapSize);
            cb.addValueIfPresent("Heap Min Capacity", summary.heapMinCapacity);
            cb.addValueIfPresent("Heap Initial Capacity", summary.heapInitialCapacity);
            cb.addValueIfPresent("Heap Max Capacity", summary.heapMaxCapacity);
            cb.addValueIfPresent("Compressed Oops", summary.compressedOops);
            cb.addValueIfPresent("Compressed Oops Mode", summary.compressedOopsMode);
            cb.addValueIfPresent("Oop Shift Amount", summary.oopShiftAmount);
            cb.addValueIfPresent("Pre-Touch", summary.preTouch);
        }
    }

}
