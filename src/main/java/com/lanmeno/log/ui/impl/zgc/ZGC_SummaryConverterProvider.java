/*
 * Fills the summary panel for ZGC logs. The provider offers a converter only when Context holds a
 * ZGC_Summary, and the converter copies that summary's fields into labelled values under two
 * sections. createConverter makes no check of its own, so the summary is present only if
 * canCreateConverter returned true first.
 */
package com.lanmeno.log.ui.impl.zgc;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.spi.LogSummaryToUIModelConverter;
import com.lanmeno.log.gui.model.spi.LogSummaryToUIModelConverterProvider;
import com.lanmeno.log.parser.impl.zgc.ZGC_Summary;

public final class ZGC_SummaryConverterProvider implements LogSummaryToUIModelConverterProvider {
    @Override
    public boolean canCreateConverter() {
        return Context.lookup(ZGC_Summary.class) != null;
    }

    @Override
    public LogSummaryToUIModelConverter createConverter() {
        return new Converter();
    }

    private static class Converter extends LogSummaryToUIModelConverter {
        /**
         * Looked up once, when the Converter is built, so later changes to Context are not seen.
         * convertImpl dereferences it without a null check.
         */
        private final ZGC_Summary summary = Context.lookup(ZGC_Summary.class);

        public Converter() {
        }

        @Override
        public void convertImpl(Callback cb) {
            // Calls run in order, and each section header is added before the values listed after
            // it. The "GC Info" value is fixed and does not depend on the summary.
            cb.addSection("GC Info");
            cb.addValue("Garbage Collector", "ZGC");

            cb.addSection("VM Info");
            cb.addValue("Version", summary.version);
            cb.addValue("NUMA Support", summary.numaSupport);
            cb.addValue("NUMA Nodes", summary.numaNodes);
            cb.addValue("CPUs", summary.cpuInfo);
            cb.addValue("Memory", summary.memory);
            cb.addValue("Large Page Support", summary.largePageSupport);
            cb.addValue("Workers", summary.workers);
            cb.addValue("Heap backed by file", summary.heapBackFile);
            cb.addValue("Available space on backing filesystem", summary.heapBackAvailable);
            cb.addValue("Pre-touching", summary.preTouching);
            cb.addValue("Pre-mapping", summary.preMapping);
            cb.addValue("Runtime Workers", summary.runtimeWorkers);
        }
    }
}
