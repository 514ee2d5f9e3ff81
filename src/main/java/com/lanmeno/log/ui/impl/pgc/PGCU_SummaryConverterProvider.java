/*
 * Adds a "GC Info" summary section for PGCU logs, offered only when Context holds a PGCU_Summary.
 * The converter copies that summary's heap and compressed-oops values under fixed labels, and the
 * collector name is a literal string.
 */
package com.lanmeno.log.ui.impl.pgc;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.spi.LogSummaryToUIModelConverter;
import com.lanmeno.log.gui.model.spi.LogSummaryToUIModelConverterProvider;
import com.lanmeno.log.parser.impl.pgc.PGCU_Summary;

public final class PGCU_SummaryConverterProvider implements LogSummaryToUIModelConverterProvider {
    @Override
    public boolean canCreateConverter() {
        return Context.lookup(PGCU_Summary.class) != null;
    }

    @Override
    public LogSummaryToUIModelConverter createConverter() {
        return new Converter();
    }

    private static class Converter extends LogSummaryToUIModelConverter {
        private final PGCU_Summary summary;

        /**
         * The summary is looked up again here rather than passed in by the provider. convertImpl
         * therefore relies on the canCreateConverter check having held, because a null lookup
         * fails at the first field access.
         */
        public Converter() {
            summary = Context.lookup(PGCU_Summary.class);
        }

        @Override
        public void convertImpl(Callback cb) {
            cb.addSection("GC Info");
            cb.addValue("Garbage Collector", "PGC (Parallel Collector)");
            cb.addValue("Heap Address", summary.heapAddress);
            cb.addValue("Heap Size", summary.heapSize);
            cb.addValue("Compressed Oops Mode", summary.compressedOopsMode);
            cb.addValue("Oop Shift Amount", summary.oopShiftAmount);
        }
    }
}
