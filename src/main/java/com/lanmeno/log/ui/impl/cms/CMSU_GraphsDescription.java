/*
 * Declares, through annotations alone, the graphs shown for logs of the CMSU model. Three empty
 * GraphsDefinitionProvider subclasses each carry a GraphsDescription that gives a category, its
 * ordering position and a list of graphs, so no code here reads data itself. Every series names a
 * record class from CMSU_LogRecords and one of its fields as a string, and may add an aggregation
 * or a label converter. Categories are ordered GC Cycles (5), Young GC (10) and Full GC (20), and
 * graphs inside a category are ordered by their own position values. The Young and Full categories
 * mirror each other: they differ in the record class read and in a few graphs that only one of
 * them has.
 */
package com.lanmeno.log.ui.impl.cms;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.Aggregation;
import com.lanmeno.log.parser.impl.cms.CMSU_LogRecords;
import com.lanmeno.log.parser.impl.cms.CMS_FieldTypes;

/**
 * Holder only: the class is final and has a private constructor, so it is neither subclassed nor
 * created, and all graph definitions sit in the annotations on its nested static classes. Across
 * the Young and Full categories, the heap graphs each plot three series: Heap, ParNew and CMS.
 * Heap Target Capacity reads the *Allocated fields. The metaspace graphs plot six series: total,
 * class and non-class capacity and use. The Before GC charts label the *Allocated fields Capacity,
 * while the After GC charts label the same kind of field Target Capacity.
 */
public final class CMSU_GraphsDescription {

  /**
   * Private so that the outer class cannot be created; the nested providers are static and need no
   * outer instance.
   */
  private CMSU_GraphsDescription() {
  }

  /**
   * The "GC Cycles" category is at position 5, ahead of Young GC (10) and Full GC (20) in this
   * file. Every graph here pairs one Young series with one Full series, each read from its own
   * pause record type, so both collections appear on the same chart. In Cycle Counts both series
   * apply Aggregation.COUNT to cycleDuration rather than plotting it, while Pause Durations plots
   * the same field without aggregation. Time Between Cycles reads interCycleDuration and is given
   * in seconds, Pause Durations in milliseconds.
   */
  @GraphsDescription(
          model = "CMSU",
          category = "GC Cycles",
          position = 5,
          graphs = {
                  @GraphDescription(title = "Cycle Counts", units = LogUnits.UNSPECIFIED, ylabel = "GC Cycles", position = 10,
                          series = {
                                  @GraphSeries(label = "Young GC Cycles", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "cycleDuration", aggregation = Aggregation.COUNT),
                                  @GraphSeries(label = "Full GC Cycles", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "cycleDuration", aggregation = Aggregation.COUNT)
                          }),
                  @GraphDescription(title = "Time Between Cycles", units = LogUnits.SECONDS, position = 20,
                          series = {
                                  @GraphSeries(label = "Young GC", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "interCycleDuration"),
                                  @GraphSeries(label = "Full GC", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "interCycleDuration")
                          }),
                  @GraphDescription(title = "Pause Durations", units = LogUnits.MILLISECONDS, position = 30,
                          series = {
                                  @GraphSeries(label = "Young GC Pause", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "cycleDuration"),
                                  @GraphSeries(label = "Full GC Pause", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "cycleDuration")
                          }),
          }
  )
  public static class CMSU_GCCyclesGraphsDescription extends GraphsDefinitionProvider {
  }

  /**
   * Young GC category: every series reads CMSPauseYoungRecord. Graph positions run 10, 20, 40, 50,
   * 60, 80, 90, 100 and 110, so 30 and 70 are free here; the Full GC category uses 30 for Cycle
   * Phase Times. A new graph needs an unused position to land where intended. GC Reason plots the
   * reason field through GCReason.LabelConverter with the y-axis labelled Reason and UNSPECIFIED
   * units. Workers appears only in this category and compares active with total evacuation workers
   * as counts. Field strings name members of the record class, so renaming such a member means
   * updating the string here too.
   */
  @GraphsDescription(
          model = "CMSU",
          category = "Young GC",
          position = 10,
          graphs = {
                  @GraphDescription(title = "GC Reason", ylabel = "Reason", units = LogUnits.UNSPECIFIED, label_converter = CMS_FieldTypes.GCReason.LabelConverter.class, position = 10,
                          series = {
                                  @GraphSeries(label = "Reason", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "reason")
                          }),
                  @GraphDescription(title = "Pause Durations", units = LogUnits.MILLISECONDS, position = 20,
                          series = {
                                  @GraphSeries(label = "Young GC Pause", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "cycleDuration")
                          }),
                  @GraphDescription(title = "Heap Use Before GC", units = LogUnits.MEGABYTES, position = 40,
                          series = {
                                  @GraphSeries(label = "Heap", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "heapUseBeforeGC"),
                                  @GraphSeries(label = "ParNew", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "parNewGenBeforeGC"),
                                  @GraphSeries(label = "CMS", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "cmsBeforeGC")
                          }),
                  @GraphDescription(title = "Heap Use After GC", units = LogUnits.MEGABYTES, position = 50,
                          series = {
                                  @GraphSeries(label = "Heap", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "heapUseAfterGC"),
                                  @GraphSeries(label = "ParNew", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "parNewGenAfterGC"),
                                  @GraphSeries(label = "CMS", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "cmsAfterGC")
                          }),
                  @GraphDescription(title = "Heap Target Capacity", units = LogUnits.MEGABYTES, position = 60,
                          series = {
                                  @GraphSeries(label = "Heap", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "heapAllocated"),
                                  @GraphSeries(label = "ParNew", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "parNewGenAllocated"),
                                  @GraphSeries(label = "CMS", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "cmsAllocated")
                          }),
                  @GraphDescription(title = "Metaspace Before GC", units = LogUnits.MEGABYTES, position = 80,
                          series = {
                                  @GraphSeries(label = "Total Capacity", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "metaspaceAllocatedBeforeGC"),
                                  @GraphSeries(label = "Total Use", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "metaspaceUseBeforeGC"),
                                  @GraphSeries(label = "Class Capacity", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "metaspaceClassAllocatedBeforeGC"),
                                  @GraphSeries(label = "Class Use", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "metaspaceClassUseBeforeGC"),
                                  @GraphSeries(label = "Non-Class Capacity", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "metaspaceNonClassAllocatedBeforeGC"),
                                  @GraphSeries(label = "Non-Class Use", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "metaspaceNonClassUseBeforeGC")
                          }),
                  @GraphDescription(title = "Metaspace After GC", units = LogUnits.MEGABYTES, position = 90,
                          series = {
                                  @GraphSeries(label = "Total Target Capacity", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "metaspaceAllocatedAfterGC"),
                                  @GraphSeries(label = "Total Use", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "metaspaceUseAfterGC"),
                                  @GraphSeries(label = "Class Target Capacity", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "metaspaceClassAllocatedAfterGC"),
                                  @GraphSeries(label = "Class Use", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "metaspaceClassUseAfterGC"),
                                  @GraphSeries(label = "Non-Class Target Capacity", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "metaspaceNonClassAllocatedAfterGC"),
                                  @GraphSeries(label = "Non-Class Use", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "metaspaceNonClassUseAfterGC")
                          }),
                  @GraphDescription(title = "Workers", units = LogUnits.COUNT, position = 100,
                          series = {
                                  @GraphSeries(label = "Active Evacuation Workers", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "evacuationActiveWorkers"),
                                  @GraphSeries(label = "Total Evacuation Workers", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "evacuationTotalWorkers")
                          }),
                  @GraphDescription(title = "CPU Times", units = LogUnits.MILLISECONDS, position = 110,
                          series = {
                                  @GraphSeries(label = "User Time", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "uTime"),
                                  @GraphSeries(label = "System Time", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "sTime"),
                                  @GraphSeries(label = "Real Time", source = CMSU_LogRecords.CMSPauseYoungRecord.class, field = "rTime")
                          }),
          }
  )
  public static class CMSU_YoungCGraphsDescription extends GraphsDefinitionProvider {
  }

  /**
   * Full GC category: every series reads CMSPauseFullRecord. It repeats the Young GC graphs at the
   * same positions and with the same series labels, but it has no Workers graph at 100. At 30 it
   * adds Cycle Phase Times, which plots four phase durations as separate millisecond series: mark
   * live objects, compute new addresses, adjust pointers and move objects. Pause Durations here
   * plots the same field, cycleDuration, as the Full GC Pause series in the GC Cycles category.
   */
  @GraphsDescription(
          model = "CMSU",
          category = "Full GC",
          position = 20,
          graphs = {
                  @GraphDescription(title = "GC Reason", ylabel = "Reason", units = LogUnits.UNSPECIFIED, label_converter = CMS_FieldTypes.GCReason.LabelConverter.class, position = 10,
                          series = {
                                  @GraphSeries(label = "Reason", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "reason")
                          }),
                  @GraphDescription(title = "Pause Durations", units = LogUnits.MILLISECONDS, position = 20,
                          series = {
                                  @GraphSeries(label = "Full GC Pause", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "cycleDuration")
                          }),
                  @GraphDescription(title = "Cycle Phase Times", units = LogUnits.MILLISECONDS, position = 30,
                          series = {
                                  @GraphSeries(label = "Mark Live Objects", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "markLiveObjectsDuration"),
                                  @GraphSeries(label = "Compute New Object Addresses", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "computeNewObjectAddressesDuration"),
                                  @GraphSeries(label = "Adjust Pointer", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "adjustPointersDuration"),
                                  @GraphSeries(label = "Move Objects", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "moveObjectsDuration")
                          }),
                  @GraphDescription(title = "Heap Use Before GC", units = LogUnits.MEGABYTES, position = 40,
                          series = {
                                  @GraphSeries(label = "Heap", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "heapUseBeforeGC"),
                                  @GraphSeries(label = "ParNew", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "parNewGenBeforeGC"),
                                  @GraphSeries(label = "CMS", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "cmsBeforeGC")
                          }),
                  @GraphDescription(title = "Heap Use After GC", units = LogUnits.MEGABYTES, position = 50,
                          series = {
                                  @GraphSeries(label = "Heap", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "heapUseAfterGC"),
                                  @GraphSeries(label = "ParNew", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "parNewGenAfterGC"),
                                  @GraphSeries(label = "CMS", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "cmsAfterGC")
                          }),
                  @GraphDescription(title = "Heap Target Capacity", units = LogUnits.MEGABYTES, position = 60,
                          series = {
                                  @GraphSeries(label = "Heap", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "heapAllocated"),
                                  @GraphSeries(label = "ParNew", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "parNewGenAllocated"),
                                  @GraphSeries(label = "CMS", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "cmsAllocated")
                          }),
                  @GraphDescription(title = "Metaspace Before GC", units = LogUnits.MEGABYTES, position = 80,
                          series = {
                                  @GraphSeries(label = "Total Capacity", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "metaspaceAllocatedBeforeGC"),
                                  @GraphSeries(label = "Total Use", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "metaspaceUseBeforeGC"),
                                  @GraphSeries(label = "Class Capacity", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "metaspaceClassAllocatedBeforeGC"),
                                  @GraphSeries(label = "Class Use", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "metaspaceClassUseBeforeGC"),
                                  @GraphSeries(label = "Non-Class Capacity", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "metaspaceNonClassAllocatedBeforeGC"),
                                  @GraphSeries(label = "Non-Class Use", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "metaspaceNonClassUseBeforeGC")
                          }),
                  @GraphDescription(title = "Metaspace After GC", units = LogUnits.MEGABYTES, position = 90,
                          series = {
                                  @GraphSeries(label = "Total Target Capacity", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "metaspaceAllocatedAfterGC"),
                                  @GraphSeries(label = "Total Use", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "metaspaceUseAfterGC"),
                                  @GraphSeries(label = "Class Target Capacity", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "metaspaceClassAllocatedAfterGC"),
                                  @GraphSeries(label = "Class Use", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "metaspaceClassUseAfterGC"),
                                  @GraphSeries(label = "Non-Class Target Capacity", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "metaspaceNonClassAllocatedAfterGC"),
                                  @GraphSeries(label = "Non-Class Use", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "metaspaceNonClassUseAfterGC")
                          }),
                  @GraphDescription(title = "CPU Times", units = LogUnits.MILLISECONDS, position = 110,
                          series = {
                                  @GraphSeries(label = "User Time", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "uTime"),
                                  @GraphSeries(label = "System Time", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "sTime"),
                                  @GraphSeries(label = "Real Time", source = CMSU_LogRecords.CMSPauseFullRecord.class, field = "rTime")
                          }),
          }
  )
  public static class CMSU_FullCGraphsDescription extends GraphsDefinitionProvider {
  }
}
