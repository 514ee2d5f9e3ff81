/*
 * Declares fourteen system graphs through one class-level annotation and supplies two nested
 * helpers that the last graph names by class literal. Nine graphs plot SysinfoRecord fields and
 * four plot HugePageStatRecord fields. The Thread CPU usage graph instead plots the cores field of
 * SystemThreadCpuUsageRecord, with distinct_field set to threadName and a "{dv}" label template.
 * For that graph the colors provider pins fixed colors to the labels TOTAL and OTHER and hands
 * palette colors to any other label. The comparator sorts ordinary labels ascending, then OTHER,
 * then TOTAL. Both helpers match labels only through the two shared constants, with exact,
 * case-sensitive comparisons.
 */
package com.lanmeno.log.ui.impl.c4.charts;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.DataSeries;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.ColorsProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.gui.graphs.spi.SeriesComparator;
import com.lanmeno.log.gui.ui.ColorPalette;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.records.HugePageStatRecord;
import com.lanmeno.log.parser.impl.c4.records.SysinfoRecord;
import com.lanmeno.log.parser.impl.c4.records.SystemThreadCpuUsageRecord;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * The SysinfoRecord series each give an explicit hex color. The HugePageStatRecord series give
 * none. The thread CPU series gives none either and names a colors_provider class in its place.
 * Only some graphs set ylabel. Field names such as delta_pageIn or thp_fault_alloc are string
 * literals the compiler cannot check, so they must be kept in step with the record classes by
 * hand. The thread CPU graph is the only one that sets series_comparator, distinct_field or
 * colors_provider.
 */
@GraphsDescription(
    model = "C4",
    category = "System",
    position = 70,
    graphs = {

        // Memory Use
        @GraphDescription(
            title = "Memory Use",
            units = LogUnits.MEGABYTES,
            series = {
                @GraphSeries(
                    color = "#47A7B9",
                    source = SysinfoRecord.class,
                    field = "sysMemUsed",
                    label = "System Memory Used"),
                @GraphSeries(
                    color = "#AC3E39",
                    source = SysinfoRecord.class,
                    field = "sysMemMax",
                    label = "System Memory Max"),
                @GraphSeries(
                    color = "#92AB61",
                    source = SysinfoRecord.class,
                    field = "memAvailable",
                    label = "System Memory Available")
            }
        ),

        // Swap Memory
        @GraphDescription(
            title = "Swap Memory",
            units = LogUnits.MEGABYTES,
            series = {
                @GraphSeries(
                    color = "#47A7B9",
                    source = SysinfoRecord.class,
                    field = "swapUsed",
                    label = "Swap Memory Used"),
                @GraphSeries(
                    color = "#AC3E39",
                    source = SysinfoRecord.class,
                    field = "swapMax",
                    label = "Swap Memory Max")
            }
        ),

        // Load Average
        @GraphDescription(
            title = "Load Average",
            ylabel = "Threads Runnable",
            units = LogUnits.THREADS,
            series = {
                @GraphSeries(
                    color = "#47A7B9",
                    source = SysinfoRecord.class,
                    field = "load1",
                    label = "Average over Last 1 Minute"),
                @GraphSeries(
                    color = "#AC3E39",
                    source = SysinfoRecord.class,
                    field = "load5",
                    label = "Average over Last 5 Minutes"),
                @GraphSeries(
                    color = "#92AB61",
                    source = SysinfoRecord.class,
                    field = "load15",
                    label = "Average over Last 15 Minutes")
            }
        ),

        // Paging Behavior
        @GraphDescription(
            title = "Paging Behavior",
            ylabel = "Pages Since Program Start",
            units = LogUnits.PAGES,
            series = {
                @GraphSeries(
                    color = "#47A7B9",
                    source = SysinfoRecord.class,
                    field = "delta_pageIn",
                    label = "Pages In"),
                @GraphSeries(
                    color = "#AC3E39",
                    source = SysinfoRecord.class,
                    field = "delta_pageOut",
                    label = "Pages Out")
            }
        ),

        // Swapping Behavior
        @GraphDescription(
            title = "Swapping Behavior",
            ylabel = "Pages Since Program Start",
            units = LogUnits.PAGES,
            series = {
                @GraphSeries(
                    color = "#47A7B9",
                    source = SysinfoRecord.class,
                    field = "delta_swapPageIn",
                    label = "Swap Pages In"),
                @GraphSeries(
                    color = "#AC3E39",
                    source = SysinfoRecord.class,
                    field = "delta_swapPageOut",
                    label = "Swap Pages Out")
            }
        ),

        // Cache
        @GraphDescription(
            title = "Linux Memory and Page Cache Use",
            units = LogUnits.MEGABYTES,
            series = {
                @GraphSeries(
                    color = "#AC3E39",
                    source = SysinfoRecord.class,
                    field = "sysLinuxMemTotal",
                    label = "System Linux Memory Total"),
                @GraphSeries(
                    color = "#3774A6",
                    source = SysinfoRecord.class,
                    field = "cacheUseTotal",
                    label = "Page Cache Memory Use Total"),
                @GraphSeries(
                    color = "#DF833E",
                    source = SysinfoRecord.class,
                    field = "cacheActiveFile",
                    label = "Page Cache Active (File)"),
                @GraphSeries(
                    color = "#9EB6D2",
                    source = SysinfoRecord.class,
                    field = "cacheInactiveFile",
                    label = "Page Cache Inactive (File)"),
                @GraphSeries(
                    color = "#48A7B9",
                    source = SysinfoRecord.class,
                    field = "cacheActiveAnon",
                    label = "Page Cache Active (Anon)"),
                @GraphSeries(
                    color = "#82559A",
                    source = SysinfoRecord.class,
                    field = "cacheInactiveAnon",
                    label = "Page Cache Inactive (Anon)"),
                @GraphSeries(
                    color = "#92AB61",
                    source = SysinfoRecord.class,
                    field = "swapCached",
                    label = "SwapCached"),
                @GraphSeries(
                    color = "#47A7B9",
                    source = SysinfoRecord.class,
                    field = "buffers",
                    label = "Buffers (I/O)"),
                @GraphSeries(
                    color = "#0ABCC8",
                    source = SysinfoRecord.class,
                    field = "unevictable",
                    label = "Unevictable"),
                @GraphSeries(
                    color = "#D20A3E",
                    source = SysinfoRecord.class,
                    field = "mlocked",
                    label = "MLocked"),
                @GraphSeries(
                    color = "#808080",
                    source = SysinfoRecord.class,
                    field = "mapped",
                    label = "Mapped"),
                @GraphSeries(
                    color = "#00A000",
                    source = SysinfoRecord.class,
                    field = "dirty",
                    label = "Dirty (Waiting to be written to disk)")
            }
        ),

        // ZING MEMORY
        @GraphDescription(
            title = "System Zing Memory Total and Use",
            units = LogUnits.MEGABYTES,
            series = {
                @GraphSeries(
                    color = "#AC3E39",
                    source = SysinfoRecord.class,
                    field = "sysZingMemTot",
                    label = "System Zing Memory Total (for Partition)"),
                @GraphSeries(
                    color = "#3774A6",
                    source = SysinfoRecord.class,
                    field = "sysZingReservableTot",
                    label = "System Zing Reservable Memory Total"),
                @GraphSeries(
                    color = "#DF833E",
                    source = SysinfoRecord.class,
                    field = "sysZingReservableUsed",
                    label = "System Zing Reservable Memory Used"),
                @GraphSeries(
                    color = "#9EB6D2",
                    source = SysinfoRecord.class,
                    field = "sysZingContMemTot",
                    label = "System Zing Contingency Memory Total"),
                @GraphSeries(
                    color = "#47A7B9",
                    source = SysinfoRecord.class,
                    field = "sysZingContMemUsed",
                    label = "System Zing Contingency Memory Used"),
                @GraphSeries(
                    color = "#826B9A",
                    source = SysinfoRecord.class,
                    field = "sysZingPPMemTot",
                    label = "System Zing Pause Prevention Memory Total"),
                @GraphSeries(
                    color = "#92AB61",
                    source = SysinfoRecord.class,
                    field = "sysZingPPMemUsed",
                    label = "System Zing Pause Prevention Memory Used")
            }
        ),

        // Processes
        @GraphDescription(
            title = "Threads Blocked/Running/Total",
            units = LogUnits.PROCESSES,
            ylabel = "Count",
            series = {
                @GraphSeries(
                    color = "#DF833E",
                    source = SysinfoRecord.class,
                    field = "procsBlocked",
                    label = "Threads Blocked"),
                @GraphSeries(
                    color = "#3774A6",
                    source = SysinfoRecord.class,
                    field = "procsRunning",
                    label = "Threads Running"),
                @GraphSeries(
                    color = "#47A7B9",
                    source = SysinfoRecord.class,
                    field = "procsTotal",
                    label = "Threads Total")
            }
        ),

        @GraphDescription(
            title = "Threads Total Launched Since Program Start",
            units = LogUnits.PROCESSES,
            ylabel = "Count",
            series = {
                @GraphSeries(
                    color = "#AC3E39",
                    source = SysinfoRecord.class,
                    field = "delta_processes",
                    label = "Total Threads Launched Since Zing VM Start")
            }
        ),

        // THP
        @GraphDescription(
            title = "THP Allocation",
            units = LogUnits.PAGES,
            ylabel = "Pages Allocated Since Program Start",
            series = {
                @GraphSeries(
                    source = HugePageStatRecord.class,
                    field = "thp_fault_alloc",
                    label = "Huge Page allocated (thp_fault_alloc)"),
                @GraphSeries(
                    source = HugePageStatRecord.class,
                    field = "thp_fault_fallback",
                    label = "Fallbacks to Small Pages allocation (thp_fault_fallback)"),
                @GraphSeries(
                    source = HugePageStatRecord.class,
                    field = "thp_file_alloc",
                    label = "File Huge Page allocated (thp_file_alloc)")
            }
        ),

        @GraphDescription(
            title = "THP Mapping",
            units = LogUnits.MEGABYTES,
            ylabel = "Megabytes Mapped Since Program Start",
            series = {
                @GraphSeries(
                    source = HugePageStatRecord.class,
                    field = "anon_huge_pages",
                    label = "Non-file backed HP (AnonHugePages)"),
                @GraphSeries(
                    source = HugePageStatRecord.class,
                    field = "shmem_pmd_mapped",
                    label = "Shared memory mapped with HP (ShmemPmdMapped)"),
                @GraphSeries(
                    source = HugePageStatRecord.class,
                    field = "shmem_huge_pages",
                    label = "Shared memory + tmpfs allocated with HP (ShmemHugePages)")
            }
        ),

        @GraphDescription(
            title = "Static Huge Pages",
            units = LogUnits.MEGABYTES,
            ylabel = "Megabytes",
            series = {
                @GraphSeries(
                    source = HugePageStatRecord.class,
                    field = "huge_pages_total_mb",
                    label = "Total Huge Page Size"),
                @GraphSeries(
                    source = HugePageStatRecord.class,
                    field = "huge_pages_free_mb",
                    label = "Free Huge Page Size")
            }
        ),

        @GraphDescription(
            title = "Memory Compaction",
            units = LogUnits.COUNT,
            ylabel = "Compactions Since Program Start",
            series = {
                @GraphSeries(
                    source = HugePageStatRecord.class,
                    field = "compact_stall",
                    label = "A Process Stalls for Memory Compaction"),
                @GraphSeries(
                    source = HugePageStatRecord.class,
                    field = "compact_success",
                    label = "Successful Memory Compaction"),
                @GraphSeries(
                    source = HugePageStatRecord.class,
                    field = "compact_fail",
                    label = "Failed Memory Compaction"),
                @GraphSeries(
                    source = HugePageStatRecord.class,
                    field = "compact_pages_moved",
                    label = "Page moved")
            }
        ),

        @GraphDescription(
            title = "Thread CPU usage",
            units = LogUnits.CORES,
            ylabel = "CPU Utilization (cores)",
            series_comparator = SysinfoGraphsDescription.SystemThreadCpuUsageRecordSeriesComparator.class,
            series = {
                @GraphSeries(
                    source = SystemThreadCpuUsageRecord.class,
                    field = "cores",
                    distinct_field = "threadName",
                    label = "{dv}",
                    colors_provider = SysinfoGraphsDescription.SystemThreadCpuUsageRecordColorsProvider.class)
            }
        )
    }
)
public final class SysinfoGraphsDescription extends GraphsDefinitionProvider {

  // Reserved label shared by both nested helpers. The comparator ranks it after every other label,
  // and the colors provider pins it to #AC3E39. A label matches only if it equals this string
  // exactly, including case.
  private static final String LBL_TOTAL = "TOTAL";
  // Second reserved label. The comparator ranks it after ordinary labels but before TOTAL, and the
  // colors provider pins it to #DF833E.
  private static final String LBL_OTHER = "OTHER";

  // Resolves a series label to a color in one of two ways. A reserved label is found directly in
  // the map. Any other label walks the palette iterator past colors already reserved. Both the map
  // and the iterator are instance fields, so the color an unreserved label receives depends on how
  // many unreserved lookups this instance has already answered.
  public static class SystemThreadCpuUsageRecordColorsProvider implements ColorsProvider {

    /**
     * Holds only the two reserved entries set in the constructor. getColor reads it but never adds
     * to it, so it also serves as the set of colors the palette walk must skip.
     */
    private final Map<String, Color> colors = new HashMap<>();
    /**
     * Obtained once when the provider is constructed, and advanced by every lookup of an
     * unreserved label. The shown code never resets or replaces it.
     */
    private final Iterator<Color> iterator = ColorPalette.iterator();

    /**
     * Seeds the reserved colors before any lookup. getColor relies on them both for direct hits
     * and for the skip check in its palette loop.
     */
    public SystemThreadCpuUsageRecordColorsProvider() {
      // Color.decode parses the hex string as an opaque RGB color.
      colors.put(LBL_TOTAL, Color.decode("#AC3E39"));
      colors.put(LBL_OTHER, Color.decode("#DF833E"));
    }

    /**
     * Example: getColor("TOTAL") returns #AC3E39 without touching the iterator. For
     * getColor("main") the iterator's next color is returned, unless it equals one of the two
     * reserved colors, in which case the loop keeps drawing until it reaches one that does not.
     */
    @Override
    public Color getColor(String value) {
      // A label outside the two reserved ones, including null, finds no entry here and falls
      // through to the palette branch.
      Color color = colors.get(value);
      if (color != null) {
        return color;
      } else {
        // Each call in this branch consumes at least one palette color, even when the same label
        // was asked for before.
        color = iterator.next();
        // Color.equals compares the packed RGBA value, so a palette entry equal to #AC3E39 or
        // #DF833E is skipped rather than shared with a reserved series. containsValue scans the
        // two-entry map on each pass.
        while (colors.containsValue(color)) {
          color = iterator.next();
        }
        // The drawn color is returned without being recorded in the map.
        return color;
      }
    }
  }

  // Orders the series of the thread CPU graph so the two reserved labels come after all others.
  // Each reserved-label test is mirrored for the other argument, so swapping s1 and s2 flips the
  // sign of the result.
  public static class SystemThreadCpuUsageRecordSeriesComparator implements SeriesComparator {

    /**
     * Only the labels take part in the ordering. Two series with equal labels, or with both labels
     * null, compare as 0 whatever their data.
     */
    @Override
    public int compare(DataSeries s1, DataSeries s2) {
      // The reserved-label tests below call equals on the constants rather than on these labels,
      // so a null label does not fail in those tests.
      String l1 = s1.getLabel();
      String l2 = s2.getLabel();
      // The order of the tests decides the ranking. Equal labels return 0 first, so TOTAL against
      // TOTAL never reaches the TOTAL branches. TOTAL outranks OTHER because its test comes before
      // OTHER's. Trace with "gc", "OTHER", "TOTAL" and "Main": "Main" against "gc" reaches
      // compareTo and is negative, since 'M' (77) sorts before 'g' (103). OTHER against "gc"
      // returns 1, and TOTAL against OTHER returns 1, giving Main, gc, OTHER, TOTAL. Only the
      // final branch calls a method on l1, so labels that reach it are expected to be non-null.
      return Objects.equals(l1, l2) ? 0
          : LBL_TOTAL.equals(l1) ? 1
              : LBL_TOTAL.equals(l2) ? -1
                  : LBL_OTHER.equals(l1) ? 1
                      : LBL_OTHER.equals(l2) ? -1
                          : l1.compareTo(l2);
    }
  }

}
