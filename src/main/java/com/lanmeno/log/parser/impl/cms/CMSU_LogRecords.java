/*
 * Declares the two records that the unified CMS cycle parsers fill, one per pause kind. Every
 * annotated field is public, because the Fields interfaces resolve them with getField. The names
 * are matched as exact strings against those interfaces, so renaming a field here needs the same
 * change there. The two records share the generation, metaspace, heap and CPU-time fields, and
 * differ only in the worker counts and the compaction-phase durations.
 */
package com.lanmeno.log.parser.impl.cms;

import com.lanmeno.log.parser.api.LogFieldTypes;
import com.lanmeno.log.parser.impl.support.UnifiedLogGCCycleParser;
import com.lanmeno.log.parser.spi.annotations.LogRecordField;

public final class CMSU_LogRecords {

  /**
   * The private constructor keeps this a holder of nested types that is never instantiated.
   */
  private CMSU_LogRecords() {
  }

  /**
   * Built through CMSPauseYoungRecord::new in the Pause Young parser, which passes the id on to
   * GCCycleRecord.
   */
  public static final class CMSPauseYoungRecord extends UnifiedLogGCCycleParser.GCCycleRecord {

    /**
     * Filled from the second number in "Using N workers of M for evacuation", so this field is
     * declared before, but is the later group than, evacuationActiveWorkers.
     */
    @LogRecordField
    public int evacuationTotalWorkers;
    @LogRecordField
    public int evacuationActiveWorkers;

    // Generation sizes
    @LogRecordField
    public LogFieldTypes.Size parNewGenBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size parNewGenAfterGC;
    @LogRecordField
    public LogFieldTypes.Size parNewGenAllocated;

    @LogRecordField
    public LogFieldTypes.Size cmsBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size cmsAfterGC;
    @LogRecordField
    public LogFieldTypes.Size cmsAllocated;

    @LogRecordField
    public LogFieldTypes.Size metaspaceUseBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceAllocatedBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceUseAfterGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceAllocatedAfterGC;

    @LogRecordField
    public LogFieldTypes.Size metaspaceNonClassUseBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceNonClassAllocatedBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceNonClassUseAfterGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceNonClassAllocatedAfterGC;

    @LogRecordField
    public LogFieldTypes.Size metaspaceClassUseBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceClassAllocatedBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceClassUseAfterGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceClassAllocatedAfterGC;

    @LogRecordField
    public CMS_FieldTypes.GCReason reason;
    @LogRecordField
    public LogFieldTypes.Size heapUseBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size heapUseAfterGC;
    @LogRecordField
    public LogFieldTypes.Size heapAllocated;

    @LogRecordField
    public LogFieldTypes.Duration uTime;
    @LogRecordField
    public LogFieldTypes.Duration sTime;
    @LogRecordField
    public LogFieldTypes.Duration rTime;

    /**
     * The id is passed unchanged to GCCycleRecord.
     */
    public CMSPauseYoungRecord(int id) {
      super(id);
    }
  }

  /**
   * Matches CMSPauseYoungRecord apart from the four phase durations in place of the worker counts.
   */
  public static final class CMSPauseFullRecord extends UnifiedLogGCCycleParser.GCCycleRecord {

    // Compacting phases
    @LogRecordField
    public LogFieldTypes.Duration markLiveObjectsDuration;
    @LogRecordField
    public LogFieldTypes.Duration computeNewObjectAddressesDuration;
    @LogRecordField
    public LogFieldTypes.Duration adjustPointersDuration;
    @LogRecordField
    public LogFieldTypes.Duration moveObjectsDuration;

    // Generation sizes
    @LogRecordField
    public LogFieldTypes.Size parNewGenBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size parNewGenAfterGC;
    @LogRecordField
    public LogFieldTypes.Size parNewGenAllocated;

    @LogRecordField
    public LogFieldTypes.Size cmsBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size cmsAfterGC;
    @LogRecordField
    public LogFieldTypes.Size cmsAllocated;

    @LogRecordField
    public LogFieldTypes.Size metaspaceUseBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceAllocatedBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceUseAfterGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceAllocatedAfterGC;

    @LogRecordField
    public LogFieldTypes.Size metaspaceNonClassUseBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceNonClassAllocatedBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceNonClassUseAfterGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceNonClassAllocatedAfterGC;

    @LogRecordField
    public LogFieldTypes.Size metaspaceClassUseBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceClassAllocatedBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceClassUseAfterGC;
    @LogRecordField
    public LogFieldTypes.Size metaspaceClassAllocatedAfterGC;

    @LogRecordField
    public CMS_FieldTypes.GCReason reason;
    @LogRecordField
    public LogFieldTypes.Size heapUseBeforeGC;
    @LogRecordField
    public LogFieldTypes.Size heapUseAfterGC;
    @LogRecordField
    public LogFieldTypes.Size heapAllocated;

    @LogRecordField
    public LogFieldTypes.Duration uTime;
    @LogRecordField
    public LogFieldTypes.Duration sTime;
    @LogRecordField
    public LogFieldTypes.Duration rTime;

    /**
     * Built through CMSPauseFullRecord::new in the Pause Full parser.
     */
    public CMSPauseFullRecord(int id) {
      super(id);
    }
  }

}
