/*
 * Supplies the summary converter for CMS logs, offered only when a CMS_Summary is registered in
 * Context. The converter writes a GC Info section and a VM Process Info section from that summary,
 * ending with the start time formatted by DisplayTimeModel.
 */
package com.lanmeno.log.ui.impl.cms;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.DisplayTimeModel;
import com.lanmeno.log.gui.model.spi.LogSummaryToUIModelConverter;
import com.lanmeno.log.gui.model.spi.LogSummaryToUIModelConverterProvider;
import com.lanmeno.log.model.api.LogTimeModel;
import com.lanmeno.log.parser.impl.cms.CMS_Summary;

public final class CMS_SummaryConverterProvider implements LogSummaryToUIModelConverterProvider {

  @Override
  public boolean canCreateConverter() {
    return Context.lookup(CMS_Summary.class) != null;
  }

  @Override
  public LogSummaryToUIModelConverter createConverter() {
    return new Converter();
  }

  private static class Converter extends LogSummaryToUIModelConverter {
    /**
     * Both lookups run when the converter is built, so createConverter has to follow registration
     * of CMS_Summary and LogTimeModel; canCreateConverter checks only the summary.
     */
    private final CMS_Summary summary = Context.lookup(CMS_Summary.class);
    private final LogTimeModel timeModel = Context.lookup(LogTimeModel.class);

    public Converter() {
    }

    @Override
    public void convertImpl(Callback cb) {
      cb.addSection("GC Info");
      cb.addValue("Garbage Collector", "CMS (Concurrent Mark Sweep)");
      cb.addSection("VM Process Info");
      cb.addValue("VM Version", summary.vmVersion);
      cb.addValues("VM Flags", summary.vmFlags);
      cb.addValue("Heap Address", summary.heapAddress);
      cb.addValue("Heap Size", summary.heapSize);
      cb.addValue("Compressed Oops mode", summary.compressedOopsMode);
      cb.addValue("Oop shift amount", summary.oopShiftAmount);

      // Looked up at conversion time, not at construction, and used to format the log's absolute
      // timestamp base.
      DisplayTimeModel dtm = Context.lookup(DisplayTimeModel.class);
      cb.addValue("Start Time", timeModel.getAbsoluteTimestampBase(), dtm::toString);
    }
  }
}
