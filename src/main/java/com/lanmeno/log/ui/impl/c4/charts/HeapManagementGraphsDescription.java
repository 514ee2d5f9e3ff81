/*
 * Declares the charts for the C4 "Non ZST Heap Management" category from annotation data alone,
 * drawing on three record types: HeapManagementPStatsRecord for PMEM mapping,
 * HeapManagementVStatsMultiSpaceRecord for VMEM figures kept per generation, and
 * HeapManagementVStatsRecord for the same VMEM figures as a single set. None of these graphs or
 * series sets a position or a color, unlike the other C4 chart descriptions. The trailing commas
 * inside the series arrays are legal Java array-initializer syntax.
 */
package com.lanmeno.log.ui.impl.c4.charts;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.records.HeapManagementPStatsRecord;
import com.lanmeno.log.parser.impl.c4.records.HeapManagementVStatsMultiSpaceRecord;
import com.lanmeno.log.parser.impl.c4.records.HeapManagementVStatsRecord;

/**
 * The four multi-space VMEM graphs reuse the titles of the four single-set VMEM graphs that follow
 * them. Each multi-space series names distinct_field "gen" and puts a {dv} token in its label,
 * while the single-set series name no distinct field. The two mapping-stats graphs differ: the
 * multi-space one plots map_misses, and the single-set one has only maps, map_stomps and
 * map_reuses. PMEM Mapping Sizes pairs the mapped and unmapped totals, and PMEM Mapping Stats
 * plots only the maps count.
 */
@GraphsDescription(
      model = "C4",
      category = "Non ZST Heap Management",
      position = 55,
      graphs = {
            @GraphDescription(
                  title = "PMEM Mapping Sizes",
                  units = LogUnits.MEGABYTES,
                  series = {
                        @GraphSeries(source = HeapManagementPStatsRecord.class, field = "mapped", label = "Total Mapped"),
                        @GraphSeries(source = HeapManagementPStatsRecord.class, field = "unmapped", label = "Total Unmapped")
                  }
            ),
            @GraphDescription(
                  title = "PMEM Mapping Stats",
                  units = LogUnits.COUNT,
                  series = {
                        @GraphSeries(source = HeapManagementPStatsRecord.class, field = "maps", label = "Mapping Calls"),
                  }
            ),
            
            @GraphDescription(
                  title = "VMEM Caching Sizes",
                  units = LogUnits.MEGABYTES,
                  series = {
                        @GraphSeries(source = HeapManagementVStatsMultiSpaceRecord.class, field = "cached", distinct_field = "gen", label = "{dv} Gen Cached"),
                        @GraphSeries(source = HeapManagementVStatsMultiSpaceRecord.class, field = "cachedMin", distinct_field = "gen", label = "{dv} Gen Cached Min"),
                        @GraphSeries(source = HeapManagementVStatsMultiSpaceRecord.class, field = "cachedMax", distinct_field = "gen", label = "{dv} Gen Cached Max"),
                  }
            ),
            @GraphDescription(
                  title = "VMEM Cache Stats",
                  units = LogUnits.COUNT,
                  series = {
                        @GraphSeries(source = HeapManagementVStatsMultiSpaceRecord.class, field = "cache_hits", distinct_field = "gen", label = "{dv} Gen Cache Hits"),
                        @GraphSeries(source = HeapManagementVStatsMultiSpaceRecord.class, field = "cache_misses", distinct_field = "gen", label = "{dv} Gen Cache Misses"),
                        @GraphSeries(source = HeapManagementVStatsMultiSpaceRecord.class, field = "cache_part_flushes", distinct_field = "gen", label = "{dv} Gen Partial Cache Flushes"),
                        @GraphSeries(source = HeapManagementVStatsMultiSpaceRecord.class, field = "cache_full_flushes", distinct_field = "gen", label = "{dv} Gen Complete Cache Flushes"),
                  }
            ),
            @GraphDescription(
                  title = "VMEM Mapping Sizes",
                  units = LogUnits.MEGABYTES,
                  series = {
                        @GraphSeries(source = HeapManagementVStatsMultiSpaceRecord.class, field = "watermark", distinct_field = "gen", label = "{dv} Gen Watermark"),
                  }
            ),
            @GraphDescription(
                  title = "VMEM Mapping Stats",
                  units = LogUnits.COUNT,
                  series = {
                        @GraphSeries(source = HeapManagementVStatsMultiSpaceRecord.class, field = "maps", distinct_field = "gen", label = "{dv} Gen Mapping Calls"),
                        @GraphSeries(source = HeapManagementVStatsMultiSpaceRecord.class, field = "map_stomps", distinct_field = "gen", label = "{dv} Gen Map Stomp Count"),
                        @GraphSeries(source = HeapManagementVStatsMultiSpaceRecord.class, field = "map_reuses", distinct_field = "gen", label = "{dv} Gen Map Reuse Count"),
                        @GraphSeries(source = HeapManagementVStatsMultiSpaceRecord.class, field = "map_misses", distinct_field = "gen", label = "{dv} Gen Map Miss Count"),
                  }
            ),
            @GraphDescription(
                  title = "VMEM Caching Sizes",
                  units = LogUnits.MEGABYTES,
                  series = {
                        @GraphSeries(source = HeapManagementVStatsRecord.class, field = "cached", label = "Cached"),
                        @GraphSeries(source = HeapManagementVStatsRecord.class, field = "cachedMin", label = "Cached Min"),
                        @GraphSeries(source = HeapManagementVStatsRecord.class, field = "cachedMax", label = "Cached Max"),
                  }
            ),
            @GraphDescription(
                  title = "VMEM Cache Stats",
                  units = LogUnits.COUNT,
                  series = {
                        @GraphSeries(source = HeapManagementVStatsRecord.class, field = "cache_hits", label = "Cache Hits"),
                        @GraphSeries(source = HeapManagementVStatsRecord.class, field = "cache_misses", label = "Cache Misses"),
                        @GraphSeries(source = HeapManagementVStatsRecord.class, field = "cache_part_flushes", label = "Partial Cache Flushes"),
                        @GraphSeries(source = HeapManagementVStatsRecord.class, field = "cache_full_flushes", label = "Complete Cache Flushes"),
                  }
            ),
            @GraphDescription(
                  title = "VMEM Mapping Sizes",
                  units = LogUnits.MEGABYTES,
                  series = {
                        @GraphSeries(source = HeapManagementVStatsRecord.class, field = "watermark", label = "Watermark"),
                  }
            ),
            @GraphDescription(
                  title = "VMEM Mapping Stats",
                  units = LogUnits.COUNT,
                  series = {
                        @GraphSeries(source = HeapManagementVStatsRecord.class, field = "maps", label = "Mapping Calls"),
                        @GraphSeries(source = HeapManagementVStatsRecord.class, field = "map_stomps", label = "Map Stomp Count"),
                        @GraphSeries(source = HeapManagementVStatsRecord.class, field = "map_reuses", label = "Map Reuse Count"),
                  }
            )
      }
)
public class HeapManagementGraphsDescription extends GraphsDefinitionProvider {

}
