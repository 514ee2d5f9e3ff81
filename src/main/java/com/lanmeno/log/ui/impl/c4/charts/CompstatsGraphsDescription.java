/*
 * Declares the compiler statistics charts for the C4 model entirely through the annotation on an
 * empty class that extends GraphsDefinitionProvider. The annotation lists eleven graphs. Each is
 * built from series that read one named field of CompstatsRecord. Every series selects records by
 * the tier field with filter_value "1" or "2", so a single record type feeds the charts for both
 * tiers. Field names are plain strings that the compiler never checks against CompstatsRecord, so
 * renaming a record field means changing the matching string here by hand.
 */
package com.lanmeno.log.ui.impl.c4.charts;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.records.CompstatsRecord;

/**
 * No graph in this category sets its own position. In each distribution graph the field suffix is
 * the exclusive upper bound in milliseconds, and the label states the range. For example,
 * compileTimes_100 is labelled 10 - 99 ms, compileTimes_1000000 is 100,000 - 999,999 ms, and
 * compileTimes_10000000 is open-ended from 1,000,000. These graphs use METHODS units because each
 * bucket counts methods. The Threads and Queues charts mix both tiers in one chart by setting
 * filter_value on each series. Stashing labels such as Stash Hit are display text and are not
 * derived from the stash_ field names.
 */
@GraphsDescription(model = "C4", category = "Compiler Statistics", position = 80, graphs = {
		@GraphDescription(title = "Tier 1 Compile Counts", units = LogUnits.METHODS, series = {
				@GraphSeries(color = "#3774A6", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "comp_fullMethodCompiles", label = "Full Method Compiles"),
				@GraphSeries(color = "#D91414", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "comp_osrMethodCompiles", label = "OSR Method Compiles"),
				@GraphSeries(color = "#92AB61", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "comp_methodFailToInstall", label = "Method Fail To Install"),
				@GraphSeries(color = "#826B9A", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "comp_osrFailToInstall", label = "OSR Fail To Install") 
		}),
		@GraphDescription(title = "Tier 1 Times", units = LogUnits.MILLISECONDS, series = {
				@GraphSeries(color = "#3774A6", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "cpuTime", label = "CPU Time"),
                @GraphSeries(color = "#D91414", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "wallClockTime", label = "Wall Time"),
                @GraphSeries(color = "#92AB61", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "waitInQueueTime", label = "Wait-in-Queue Time") 
		}),
    	@GraphDescription(title = "Tier 1 Compilation Time Distribution", units = LogUnits.METHODS, series = {
    	        @GraphSeries(color = "#3774A6", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "compileTimes_10", label = "0 - 9 ms"),
                @GraphSeries(color = "#D91414", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "compileTimes_100", label = "10 - 99 ms"),
                @GraphSeries(color = "#92AB61", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "compileTimes_1000", label = "100 - 999 ms"),
                @GraphSeries(color = "#826B9A", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "compileTimes_10000", label = "1,000 - 9,999 ms"),
                @GraphSeries(color = "#DF833E", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "compileTimes_100000", label = "10,000 - 99,999 ms"),
                @GraphSeries(color = "#9EB6D2", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "compileTimes_1000000", label = "100,000 - 999,999 ms"),
                @GraphSeries(color = "#DCA7A6", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "compileTimes_10000000", label = "1,000,000 - \u221E"),
        }),
        @GraphDescription(title = "Tier 1 Wait Time Distribution", units = LogUnits.METHODS, series = {
                @GraphSeries(color = "#3774A6", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "waitTimes_10", label = "0 - 9 ms"),
                @GraphSeries(color = "#D91414", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "waitTimes_100", label = "10 - 99 ms"),
                @GraphSeries(color = "#92AB61", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "waitTimes_1000", label = "100 - 999 ms"),
                @GraphSeries(color = "#826B9A", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "waitTimes_10000", label = "1,000 - 9,999 ms"),
                @GraphSeries(color = "#DF833E", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "waitTimes_100000", label = "10,000 - 99,999 ms"),
                @GraphSeries(color = "#9EB6D2", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "waitTimes_1000000", label = "100,000 - 999,999 ms"),
                @GraphSeries(color = "#DCA7A6", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "waitTimes_10000000", label = "1,000,000 - \u221E"),
        }),
        @GraphDescription(title = "Tier 2 Compile Counts", units = LogUnits.METHODS, series = {
                @GraphSeries(color = "#3774A6", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "comp_fullMethodCompiles", label = "Full Method Compiles"),
                @GraphSeries(color = "#D91414", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "comp_osrMethodCompiles", label = "OSR Method Compiles"),
                @GraphSeries(color = "#92AB61", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "comp_methodFailToInstall", label = "Method Fail To Install"),
                @GraphSeries(color = "#826B9A", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "comp_osrFailToInstall", label = "OSR Fail To Install"),
                @GraphSeries(color = "#DF833E", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "comp_fullMethodEvicted", label = "Full Method Evicted"),
                @GraphSeries(color = "#9EB6D2", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "comp_osrMethodEvicted", label = "OSR Method Evicted"),
                @GraphSeries(color = "#DDBB00", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "comp_hotRankMethodCompiles", label = "Hot Rank Method Compiles"),
                @GraphSeries(color = "#00FF00", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "comp_warmRankMethodCompiles", label = "Warm Rank Method Compiles"),
                @GraphSeries(color = "#000000", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "comp_promotionSkippedMethods", label = "Promotion Skipped Methods") 
        }),
        @GraphDescription(title = "Tier 2 Compile Stashing", units = LogUnits.METHODS, series = {
                @GraphSeries(color = "#3774A6", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "stash_fullMethodCompiles", label = "Stash Hit"),
                @GraphSeries(color = "#92AB61", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "stash_methodFailToInstall", label = "Stash Miss"),
                @GraphSeries(color = "#D91414", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "stash_osrMethodCompiles", label = "OSR Stash Hit"),
                @GraphSeries(color = "#826B9A", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "stash_osrFailToInstall", label = "OSR Stash Miss"),
                @GraphSeries(color = "#DF833E", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "stash_fullMethodEvicted", label = "Stash Compile Evicted"),
                @GraphSeries(color = "#9EB6D2", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "stash_osrMethodEvicted", label = "OSR Stash Compile Evicted") 
        }),
        @GraphDescription(title = "Tier 2 Times", units = LogUnits.MILLISECONDS, series = {
                @GraphSeries(color = "#3774A6", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "cpuTime", label = "CPU Time"),
                @GraphSeries(color = "#D91414", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "wallClockTime", label = "Wall Time"),
                @GraphSeries(color = "#92AB61", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "waitInQueueTime", label = "Wait-in-Queue Time") 
        }),
        @GraphDescription(title = "Tier 2 Compilation Time Distribution", units = LogUnits.METHODS, series = {
                @GraphSeries(color = "#3774A6", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "compileTimes_10", label = "0 - 9 ms"),
                @GraphSeries(color = "#D91414", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "compileTimes_100", label = "10 - 99 ms"),
                @GraphSeries(color = "#92AB61", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "compileTimes_1000", label = "100 - 999 ms"),
                @GraphSeries(color = "#826B9A", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "compileTimes_10000", label = "1,000 - 9,999 ms"),
                @GraphSeries(color = "#DF833E", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "compileTimes_100000", label = "10,000 - 99,999 ms"),
                @GraphSeries(color = "#9EB6D2", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "compileTimes_1000000", label = "100,000 - 999,999 ms"),
                @GraphSeries(color = "#DCA7A6", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "compileTimes_10000000", label = "1,000,000 - \u221E"),
        }),
        @GraphDescription(title = "Tier 2 Wait Time Distribution", units = LogUnits.METHODS, series = {
                @GraphSeries(color = "#3774A6", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "waitTimes_10", label = "0 - 9 ms"),
                @GraphSeries(color = "#D91414", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "waitTimes_100", label = "10 - 99 ms"),
                @GraphSeries(color = "#92AB61", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "waitTimes_1000", label = "100 - 999 ms"),
                @GraphSeries(color = "#826B9A", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "waitTimes_10000", label = "1,000 - 9,999 ms"),
                @GraphSeries(color = "#DF833E", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "waitTimes_100000", label = "10,000 - 99,999 ms"),
                @GraphSeries(color = "#9EB6D2", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "waitTimes_1000000", label = "100,000 - 999,999 ms"),
                @GraphSeries(color = "#DCA7A6", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "waitTimes_10000000", label = "1,000,000 - \u221E"),
        }),
        @GraphDescription(title = "Compiler Threads", units = LogUnits.THREADS, series = {
                @GraphSeries(color = "#3774A6", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "threads_total", label = "Tier1 Total Threads"),
                @GraphSeries(color = "#D91414", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "threads_active", label = "Tier1 Active Threads"),
                @GraphSeries(color = "#92AB61", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "threads_total", label = "Tier2 Total Threads"),
                @GraphSeries(color = "#826B9A", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "threads_active", label = "Tier2 Active Threads"),
        }),
		@GraphDescription(title = "Compiler Queues", units = LogUnits.METHODS, series = {
                @GraphSeries(color = "#3774A6", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "comp_queue_peak", label = "Tier1 Peak"),
                @GraphSeries(color = "#D91414", source = CompstatsRecord.class, filter_field = "tier", filter_value = "1", field = "comp_queue_active", label = "Tier1 Active"),
                @GraphSeries(color = "#92AB61", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "comp_queue_peak", label = "Tier2 Peak"),
                @GraphSeries(color = "#826B9A", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "comp_queue_active", label = "Tier2 Active"),
                @GraphSeries(color = "#DF833E", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "stash_queue_peak", label = "Stash Lookup Peak"),
                @GraphSeries(color = "#9EB6D2", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "stash_queue_active", label = "Stash Lookup Active"),
                @GraphSeries(color = "#DCA7A6", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "cnc_queue_peak", label = "CNC Queue Peak"),
                @GraphSeries(color = "#00A000", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "cnc_queue_active", label = "CNC Queue Active"),
                @GraphSeries(color = "#00FF00", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "comp_queue_by_hot_rank_peak", label = "Tier2 Hot Rank in Queue Peak"),
                @GraphSeries(color = "#DDBB00", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "comp_queue_by_hot_rank_active", label = "Tier2 Hot Rank in Queue Active"),
                @GraphSeries(color = "#8A8A8A", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "comp_queue_by_warm_rank_peak", label = "Tier2 Warm Rank in Queue Peak"),
                @GraphSeries(color = "#000000", source = CompstatsRecord.class, filter_field = "tier", filter_value = "2", field = "comp_queue_by_warm_rank_active", label = "Tier2 Warm Rank in Queue Active"),
        })
})
public class CompstatsGraphsDescription extends GraphsDefinitionProvider {

}
