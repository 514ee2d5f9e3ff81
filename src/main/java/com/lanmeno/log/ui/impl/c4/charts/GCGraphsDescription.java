/*
 * Declares the charts for the C4 "GC" category using annotation data only: each graph entry gives
 * a title, a unit, a sort position and a list of series. Each series takes one numeric field from
 * GCRecord, and most pair an isNew filter with an isOld filter so that new-generation and
 * old-generation cycles plot side by side. GCGraphsDescription adds no members to
 * GraphsDefinitionProvider, so to change a chart you edit the annotation. The field and filter
 * values are plain strings, and the compiler does not check them against GCRecord.
 */
package com.lanmeno.log.ui.impl.c4.charts;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.records.GCRecord;

/**
 * The six graphs carry positions 10, 20, 30, 40, 50 and 70, skipping 60. Concurrent Phase Times
 * has five new-generation phases but only four old-generation ones, because there is no old
 * premark_time series. GC Reason plots the numeric reason_code, and its label_converter supplies
 * the axis labels, which is why its units are UNSPECIFIED. In GC Time (Percent), the visible
 * new-generation line uses the isNewNotPureFullGC filter. A second series over the same field uses
 * isNew to include pure full GCs and starts hidden through default_state.
 */
@GraphsDescription(model="C4", category="GC", position = 10, graphs = {
   @GraphDescription(
      title = "GC Concurrent Phase Times",
      units = LogUnits.SECONDS,
      position = 10,
      series = {
         @GraphSeries(color="#47A7B9", source = GCRecord.class, filter = "isNew", field = "premark_time", label = "New GC PreMark"),
         @GraphSeries(color="#3774A6", source = GCRecord.class, filter = "isNew", field = "mark_time", label = "New GC Mark"),
         @GraphSeries(color="#AC3E39", source = GCRecord.class, filter = "isNew", field = "ref_proc_time", label = "New GC Ref Processing and Weak Mark"),
         @GraphSeries(color="#92AB61", source = GCRecord.class, filter = "isNew", field = "mcar_setup_time", label = "New GC MarkCleanup and Relocation Setup"),
         @GraphSeries(color="#826B9A", source = GCRecord.class, filter = "isNew", field = "reloc_time", label = "New GC Relocation"),
         @GraphSeries(color="#28DC8E", source = GCRecord.class, filter = "isOld", field = "mark_time", label = "Old GC Mark"),
         @GraphSeries(color="#DF833E", source = GCRecord.class, filter = "isOld", field = "ref_proc_time", label = "Old GC Ref Processing and Weak Mark"),
         @GraphSeries(color="#9EB6D2", source = GCRecord.class, filter = "isOld", field = "mcar_setup_time", label = "Old GC MarkCleanup and Relocation Setup"),
         @GraphSeries(color="#D9A09F", source = GCRecord.class, filter = "isOld", field = "reloc_time", label = "Old GC Relocation")
      }      
      ),
   @GraphDescription(
      title = "GC Count",
      units = LogUnits.GCCYCLES,
      position = 20,
      series = {
         @GraphSeries(color="#3774A6", source = GCRecord.class, filter = "isNew", field = "gc_count", label = "New GC Count"),
         @GraphSeries(color="#AC3E39", source = GCRecord.class, filter = "isOld", field = "gc_count", label = "Old GC Count")
      }
      ),
   @GraphDescription(
      title = "GC Duration",
      units = LogUnits.SECONDS,
      position = 30,
      series = {
         @GraphSeries(color="#AC3E39", source = GCRecord.class, filter = "isNew", field = "intra_seconds", label = "New GC Duration"),
         @GraphSeries(color="#826B9A", source = GCRecord.class, filter = "isOld", field = "intra_seconds", label = "Old GC Duration")
      }
      ),
   @GraphDescription(
         title = "GC Reason",
         ylabel = "GC Reason Code",
         units = LogUnits.UNSPECIFIED,
         label_converter = GCRecord.ReasonCodes.GCInfoLabelConverter.class,
         position = 40,
         series = {
            @GraphSeries(color="#3774A6", source = GCRecord.class, filter = "isNew", field = "reason_code", label = "New GC Reason"),
            @GraphSeries(color="#AC3E39", source = GCRecord.class, filter = "isOld", field = "reason_code", label = "Old GC Reason")
         }
         ),		
   @GraphDescription(
      title = "GC Time (Percent)",
      ylabel = "Percent of Time Collector is Running Concurrently With User Program",
      units = LogUnits.PERCENT,
      position = 50,
      series = {
         @GraphSeries(color="#47A7B9", source = GCRecord.class, filter = "isNewNotPureFullGC", field = "percent_time_in_gc", label = "NewGC Time Percent"),
         @GraphSeries(color="#3774A6", source = GCRecord.class, filter = "isNew", field = "percent_time_in_gc", label = "NewGC Time Percent including Pure Full GCs", default_state="hidden"),
         @GraphSeries(color="#28DC8E", source = GCRecord.class, filter = "isOld", field = "percent_time_in_gc", label = "OldGC Time Percent")
      }
      ),
   @GraphDescription(
      title = "GC Time Between Cycles",
      units = LogUnits.SECONDS,
      position = 70,
      series = {
         @GraphSeries(color="#47A7B9", source = GCRecord.class, filter = "isNew", field = "inter_seconds", label = "New GC Time between End of Last GC and Start of this GC"),
         @GraphSeries(color="#92AB61", source = GCRecord.class, filter = "isOld", field = "inter_seconds", label = "Old GC Time between End of Last GC and Start of this GC")
      }
      )
   
})
public class GCGraphsDescription extends GraphsDefinitionProvider {

}
