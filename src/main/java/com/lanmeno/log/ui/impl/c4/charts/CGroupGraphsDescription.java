/*
 * Declares five C4 graphs under the "CGroup" category entirely through annotations on an otherwise
 * empty GraphsDefinitionProvider subclass. Each series names a field of SysinfoRecord by its
 * string name together with a label, so a renamed record field has to be renamed here too. The
 * graphs cover cgroup memory, CPU enforcement period counts, throttled time, total CPU time, and
 * CPU percentages over three windows.
 */
package com.lanmeno.log.ui.impl.c4.charts;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.records.SysinfoRecord;

/**
 * Memory series read fields ending in _bytes while the graph declares MEGABYTES, and the CPU Use
 * series read fields ending in _ms under SECONDS. Series without a color attribute leave the
 * choice to the annotation's default. Position 75 orders this group among the other graph
 * categories.
 */
@GraphsDescription(
   model = "C4",
   category = "CGroup",
   position = 75,
   graphs =
{
   @GraphDescription(
      title = "Memory Use",
      units = LogUnits.MEGABYTES,
      series =
      {
         @GraphSeries(source = SysinfoRecord.class, field = "cg_mem_limit_bytes", label = "CGroup Memory Limit"),
         @GraphSeries(source = SysinfoRecord.class, field = "cg_mem_usage_bytes", label = "CGroup Memory Usage"),
         @GraphSeries(source = SysinfoRecord.class, field = "cg_mem_max_usage_bytes", label = "CGroup Max Memory Usage"),
         @GraphSeries(source = SysinfoRecord.class, field = "cg_mem_total_rss_bytes", label = "CGroup Total RSS"),
         @GraphSeries(source = SysinfoRecord.class, field = "cg_mem_total_shmem_bytes", label = "CGroup Total Shmem"),
         @GraphSeries(source = SysinfoRecord.class, field = "cg_mem_total_active_file_bytes", label = "CGroup Total Active File"),
         @GraphSeries(source = SysinfoRecord.class, field = "cg_mem_total_inactive_file_bytes", label = "CGroup Total Inactive File")
      }),
   @GraphDescription(
      title = "CPU Enforcement Counters",
      ylabel = "CPU Period Intervals (in cpu.cfs_period_us)",
      units = LogUnits.COUNT,
      series =
      {
         @GraphSeries(color = "#AC3E39", source = SysinfoRecord.class, field = "cg_cpu_throttle_nof_periods", label = "Enforcement"),
         @GraphSeries(color = "#3774A6", source = SysinfoRecord.class, field = "cg_cpu_throttle_nof_throttle", label = "Throttled/Limited")
      }),
   @GraphDescription(
      title = "CPU Throttled Time",
      units = LogUnits.MILLISECONDS,
      series =
      {
         @GraphSeries(color = "#AC3E39", source = SysinfoRecord.class, field = "cg_cpu_throttle_throttled_ms", label = "Total Throttled Time")
      }),
   @GraphDescription(
      title = "CPU Use",
      ylabel = "Seconds of CPU Time Consumed by All Tasks in the CGroup",
      units = LogUnits.SECONDS,
      series =
      {
         @GraphSeries(color = "#AC3E39", source = SysinfoRecord.class, field = "cg_cpu_usage_ms", label = "Total CPU Time"),
         @GraphSeries(color = "#3774A6", source = SysinfoRecord.class, field = "cg_cpu_system_usage_ms", label = "CPU Time in Kernel Mode"),
         @GraphSeries(color = "#92AB61", source = SysinfoRecord.class, field = "cg_cpu_user_usage_ms", label = "CPU Time in User Mode")
      }),
   @GraphDescription(
      title = "CPU Use Percent",
      ylabel = "Percent of CPU Time Consumed by All Tasks in the CGroup",
      units = LogUnits.PERCENT,
      series =
      {
         @GraphSeries(source = SysinfoRecord.class, field = "cg_cpu_usage_percent", label = "Total CPU Percent (Instant)"),
         @GraphSeries(source = SysinfoRecord.class, field = "cg_cpu_usage_percent_30", label = "Total CPU Percent (Over 30 seconds)"),
         @GraphSeries(source = SysinfoRecord.class, field = "cg_cpu_usage_percent_60", label = "Total CPU Percent (Over 60 seconds)")
      })


})
public final class CGroupGraphsDescription extends GraphsDefinitionProvider 
{
}
