/*
 * Declares the charts for the C4 "Java Heap" category as annotation data on an otherwise empty
 * GraphsDefinitionProvider subclass. Most graphs draw from GCRecord and split each field into
 * new-generation and old-generation series with the isNew and isOld filters. The two allocation
 * graphs driven by ObjcreatRecord have no filter, and the two cache graphs filter on a record
 * field's value instead of a named filter. Every source, filter and field is a class literal or a
 * plain string, so renaming a record field means editing the matching string here by hand.
 */
package com.lanmeno.log.ui.impl.c4.charts;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.records.GCRecord;
import com.lanmeno.log.parser.impl.c4.records.ObjcreatRecord;

/**
 * The category sits at position 40, and its graphs run from 10 to 130. Code Cache and Monitor
 * Cache both carry position 40. Those two graphs use filter_field "code_cache_location" or
 * "monitor_cache_location" with filter_value "Java Heap", so only records whose location field
 * holds that text feed them. Memory Allocation Rate (Objects) and Memory Allocation Total read
 * per-generation fields from ObjcreatRecord with no filter. The page-based rate graph crosses
 * inter-cycle and intra-cycle rates with general and perm space for each generation, giving eight
 * series. Page Behavior has seven series because promoted_to_old appears only for new GC.
 */
@GraphsDescription(
      model = "C4",
      category = "Java Heap",
      position = 40,
      graphs = {
         @GraphDescription(
            title = "Live Set (Known Live)",
            position = 10,
            units = LogUnits.MEGABYTES,
            series = {
               @GraphSeries(color="#3774A6", source = GCRecord.class, filter = "isNew", field = "gen_known_live", label = "New Gen Live Objects"),
               @GraphSeries(color="#AC3E39", source = GCRecord.class, filter = "isOld", field = "gen_known_live", label = "Old Gen Live Objects")
            }
            ),
         @GraphDescription(
            title = "Live Set (Not Known as Dead)",
            position = 20,
            units = LogUnits.MEGABYTES,
            series = {
               @GraphSeries(color="#3774A6", source = GCRecord.class, filter = "isNew", field = "gen_live", label = "New GC Not Known As Dead"),
               @GraphSeries(color="#AC3E39", source = GCRecord.class, filter = "isOld", field = "gen_live", label = "Old GC Not Known As Dead")
            }
            ),
         @GraphDescription(
            title = "Fragmentation",
            position = 30,
            units = LogUnits.MEGABYTES,
            series = {
               @GraphSeries(color="#47A7B9", source = GCRecord.class, filter = "isNew", field = "gen_frag", label = "New Gen Fragmentation"),
               @GraphSeries(color="#DCA7A6", source = GCRecord.class, filter = "isOld", field = "gen_frag", label = "Old Gen Fragmentation")
            }
            ),
         @GraphDescription(
            title = "Code Cache",
            position = 40,
            units = LogUnits.MEGABYTES,
            series = {
               @GraphSeries(color="#826B9A", source = GCRecord.class, filter_field="code_cache_location", filter_value = "Java Heap", field = "code_cache_initial_size_mb", label = "Initial Code Cache Size"),
               @GraphSeries(color="#DF833E", source = GCRecord.class, filter_field="code_cache_location", filter_value = "Java Heap", field = "code_cache_used_mb", label = "Code Cache Use"),
               @GraphSeries(color="#AC3E39", source = GCRecord.class, filter_field="code_cache_location", filter_value = "Java Heap", field = "code_cache_cap_mb", label = "Code Cache Size"),
               @GraphSeries(color="#47A7B9", source = GCRecord.class, filter_field="code_cache_location", filter_value = "Java Heap", field = "code_cache_size_limit_mb", label = "Code Cache Size Limit")
            }
            ),
         @GraphDescription(
            title = "Monitor Cache",
            position = 40,
            units = LogUnits.MEGABYTES,
            series = {
               @GraphSeries(color="#826B9A", source = GCRecord.class, filter_field="monitor_cache_location", filter_value = "Java Heap", field = "monitor_cache_initial_size_mb", label = "Initial Monitor Cache Size"),
               @GraphSeries(color="#DF833E", source = GCRecord.class, filter_field="monitor_cache_location", filter_value = "Java Heap", field = "monitor_cache_used_mb", label = "Monitor Cache Use"),
               @GraphSeries(color="#47A7B9", source = GCRecord.class, filter_field="monitor_cache_location", filter_value = "Java Heap", field = "monitor_cache_size_limit_mb", label = "Monitor Cache Size Limit")
            }
            ),
         @GraphDescription(
            title = "Pause Prevention Memory Use",
            position = 50,
            units = LogUnits.MEGABYTES,
            series = {
               @GraphSeries(color="#47A7B9", source = GCRecord.class, filter = "isNew", field = "peak_pause_mb_used", label = "New GC Peak Pause Use"),
               @GraphSeries(color="#AC3E39", source = GCRecord.class, filter = "isNew", field = "unreturned_pause_mb", label = "New GC After Collection Pause Use"),
               @GraphSeries(color="#92AB61", source = GCRecord.class, filter = "isOld", field = "peak_pause_mb_used", label = "Old GC Peak Pause Use"),
               @GraphSeries(color="#826B9A", source = GCRecord.class, filter = "isOld", field = "unreturned_pause_mb", label = "Old GC After Collection Pause Use")
            }
            ),
         @GraphDescription(
            title = "Sideband Limited Use",
            position = 60,
            units = LogUnits.MEGABYTES,
            series = {
               @GraphSeries(color="#47A7B9", source = GCRecord.class, filter = "isNew", field = "sideband_limited", label = "New GC Limited"),
               @GraphSeries(color="#AC3E39", source = GCRecord.class, filter = "isOld", field = "sideband_limited", label = "Old GC Limited")
            }
            ),
         @GraphDescription(
            title = "Contingency Memory Use",
            position = 70,
            units = LogUnits.MEGABYTES,
            series = {
               @GraphSeries(color="#47A7B9", source = GCRecord.class, filter = "isNew", field = "peak_contingency_use_mb", label = "New GC Peak Contingency Use"),
               @GraphSeries(color="#AC3E39", source = GCRecord.class, filter = "isNew", field = "after_gc_contingency_use_mb", label = "New GC After Collection Contingency Use"),
               @GraphSeries(color="#92AB61", source = GCRecord.class, filter = "isOld", field = "peak_contingency_use_mb", label = "Old GC Peak Contingency Use"),
               @GraphSeries(color="#826B9A", source = GCRecord.class, filter = "isOld", field = "after_gc_contingency_use_mb", label = "Old GC After Collection Contingency Use")
            }
            ),
         
         @GraphDescription(
      		   title = "Memory Allocation Rate (Objects)",
      		   position = 80,
      		   units = LogUnits.RATE_MBPS,
      		   series = {
      		      @GraphSeries(color="#3774A6", source = ObjcreatRecord.class, field = "newGen_mbs", label = "New Generation"),
      		      @GraphSeries(color="#47A7B9", source = ObjcreatRecord.class, field = "permGen_mbs", label = "Permanent Generation"),
      		      @GraphSeries(color="#DF833E", source = ObjcreatRecord.class, field = "oldGen_mbs", label = "Old Generation (promoted)")
      		   }
      		   ),         		   
         		
         @GraphDescription(
               title = "Memory Allocation Rate (Pages)",
               position = 90,
               units = LogUnits.RATE_MBPS,
               series = {
                  @GraphSeries(color="#3774A6", source = GCRecord.class, filter = "isNew", field = "inter_gen_alloc_rate", label = "New GC Rate between End of Last GC and Start of this GC"),
                  @GraphSeries(color="#92AB61", source = GCRecord.class, filter = "isNew", field = "inter_perm_alloc_rate", label = "New GC Perm Rate between End of Last GC and Start of this GC"),
                  @GraphSeries(color="#AC3E39", source = GCRecord.class, filter = "isNew", field = "intra_gen_alloc_rate", label = "New GC Rate during GC"),
                  @GraphSeries(color="#826B9A", source = GCRecord.class, filter = "isNew", field = "intra_perm_alloc_rate", label = "New GC Perm Rate during GC"),
                  @GraphSeries(color="#47A7B9", source = GCRecord.class, filter = "isOld", field = "inter_gen_alloc_rate", label = "Old GC Rate between End of Last GC and Start of this GC"),
                  @GraphSeries(color="#9EB6D2", source = GCRecord.class, filter = "isOld", field = "inter_perm_alloc_rate", label = "Old GC Perm Rate between End of Last GC and Start of this GC"),
                  @GraphSeries(color="#DF833E", source = GCRecord.class, filter = "isOld", field = "intra_gen_alloc_rate", label = "Old GC Rate during GC"),
                  @GraphSeries(color="#D9A09F", source = GCRecord.class, filter = "isOld", field = "intra_perm_alloc_rate", label = "Old GC Perm Rate during GC")
               }
               ),
               
         @GraphDescription(
            title = "Memory Allocation Total",
            position = 100,
            units = LogUnits.MEGABYTES,
            series = {
               @GraphSeries(color="#3774A6", source = ObjcreatRecord.class, field = "newGen_kb", label = "New Generation"),
               @GraphSeries(color="#47A7B9", source = ObjcreatRecord.class, field = "permGen_kb", label = "Permanent Generation"),
               @GraphSeries(color="#DF833E", source = ObjcreatRecord.class, field = "oldGen_kb", label = "Old Generation (promoted)")
            }
            ),
         @GraphDescription(
            title = "Page Behavior",
            position = 110,
            units = LogUnits.PAGES,
            series = {
               @GraphSeries(color="#826B9A", source = GCRecord.class, filter = "isNew", field = "reloc_spike", label = "New GC R Spike"),
               @GraphSeries(color="#3774A6", source = GCRecord.class, filter = "isNew", field = "promoted_to_old", label = "New GC Promoted"),
               @GraphSeries(color="#AC3E39", source = GCRecord.class, filter = "isNew", field = "relocated", label = "New GC Relocated"),
               @GraphSeries(color="#92AB61", source = GCRecord.class, filter = "isNew", field = "norelocate", label = "New GC No Relocate"),
               @GraphSeries(color="#D9A09F", source = GCRecord.class, filter = "isOld", field = "reloc_spike", label = "Old GC R Spike"),
               @GraphSeries(color="#DF833E", source = GCRecord.class, filter = "isOld", field = "relocated", label = "Old GC Relocated"),
               @GraphSeries(color="#9EB6D2", source = GCRecord.class, filter = "isOld", field = "norelocate", label = "Old GC No Relocate")
            }
            ),
         @GraphDescription(
            title = "Page Size Distribution",
            position = 120,
            units = LogUnits.PAGES,
            series = {
               @GraphSeries(color="#3774A6", source = GCRecord.class, filter = "isNew", field = "small_space_count", label = "New GC Small Pages"),
               @GraphSeries(color="#AC3E39", source = GCRecord.class, filter = "isNew", field = "mid_space_count", label = "New GC Medium Pages"),
               @GraphSeries(color="#92AB61", source = GCRecord.class, filter = "isNew", field = "large_space_count", label = "New GC Large Pages"),
               @GraphSeries(color="#826B9A", source = GCRecord.class, filter = "isOld", field = "small_space_count", label = "Old GC Small Pages"),
               @GraphSeries(color="#47A7B9", source = GCRecord.class, filter = "isOld", field = "mid_space_count", label = "Old GC Medium Pages"),
               @GraphSeries(color="#DF833E", source = GCRecord.class, filter = "isOld", field = "large_space_count", label = "Old GC Large Pages")
            }
            ),
         @GraphDescription(
            title = "Garbage Collected",
            position = 130,
            units = LogUnits.MEGABYTES,
            series = {
               @GraphSeries(color="#AC3E39", source = GCRecord.class, filter = "isNew", field = "garbage_collected", label = "New GC Collected"),
               @GraphSeries(color="#47A7B9", source = GCRecord.class, filter = "isNew", field = "garbage_mb_found", label = "New GC Found"),
               @GraphSeries(color="#826B9A", source = GCRecord.class, filter = "isOld", field = "garbage_collected", label = "Old GC Collected"),
               @GraphSeries(color="#92AB61", source = GCRecord.class, filter = "isOld", field = "garbage_mb_found", label = "Old GC Found")
            }
            )         
   })
public class HeapGraphsDescription extends GraphsDefinitionProvider {

}
