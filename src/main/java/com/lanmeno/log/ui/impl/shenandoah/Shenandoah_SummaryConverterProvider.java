/*
 * Plugs the Shenandoah summary into the UI summary view. The provider reports that it can build a
 * converter only when Context.lookup finds a Shenandoah_Summary. The converter captures that
 * summary when it is constructed. convertImpl then writes the summary's fields into a "GC Info"
 * section through the callback, and opens a "VM Process Info" section.
 */
package com.lanmeno.log.ui.impl.shenandoah;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.spi.LogSummaryToUIModelConverter;
import com.lanmeno.log.gui.model.spi.LogSummaryToUIModelConverterProvider;
import com.lanmeno.log.parser.impl.shenandoah.Shenandoah_Summary;

public final class Shenandoah_SummaryConverterProvider implements LogSummaryToUIModelConverterProvider {

    @Override
    public boolean canCreateConverter() {
        return Context.lookup(Shenandoah_Summary.class) != null;
    }

    @Override
    public LogSummaryToUIModelConverter createConverter() {
        return new Converter();
    }

    private static class Converter extends LogSummaryToUIModelConverter {
        /**
         * Resolved once, when the converter is built, not on each conversion. If lookup returns
         * null at that moment, convertImpl throws a NullPointerException at its first summary
         * field access. So createConverter relies on canCreateConverter having returned true.
         */
        private final Shenandoah_Summary summary = Context.lookup(Shenandoah_Summary.class);

        public Converter() {}

        @Override
        public void convertImpl(Callback cb) {
            cb.addSection("GC Info");
            cb.addValue("Garbage Collector", "Shenandoah");
            // Multi-valued entries such as ergoFlags, initialHeap and gcThreads go through
            // addValues; single settings go through addValue.
            cb.addValues("Flags Set By Ergonomics", summary.ergoFlags);
            cb.addValues("Shenandoah Heap", summary.initialHeap);
            cb.addValue("Regions", summary.regions);
            cb.addValues("GC Threads", summary.gcThreads);
            cb.addValue("Humongous Object Threshold", summary.humongousObjThreshold);
            cb.addValue("Max TLAB Size", summary.maxTLABSize);
            cb.addValue("Safepointing Mode", summary.safepointingMode);
            cb.addValue("Reference Processing Mode", summary.referenceProcessingMode);
            cb.addValue("Heuristics Mode", summary.heuristicsMode);
            
            // The section is opened last and receives no values from this method.
            cb.addSection("VM Process Info");
        }
    }
}
