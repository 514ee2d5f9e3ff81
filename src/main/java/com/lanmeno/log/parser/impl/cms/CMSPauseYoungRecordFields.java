/*
 * Turns the public fields of CMSPauseYoungRecord into reflective Field constants, resolved by name
 * once when the interface is initialized. The Pause Young parser implements this interface, so its
 * regex rules can list these constants as the targets of their capture groups.
 */
package com.lanmeno.log.parser.impl.cms;

import java.lang.reflect.Field;

public interface CMSPauseYoungRecordFields {

  Field evacuationTotalWorkers = f("evacuationTotalWorkers");
  Field evacuationActiveWorkers = f("evacuationActiveWorkers");

  Field parNewGenBeforeGC = f("parNewGenBeforeGC");
  Field parNewGenAfterGC = f("parNewGenAfterGC");
  Field parNewGenAllocated = f("parNewGenAllocated");

  Field cmsBeforeGC = f("cmsBeforeGC");
  Field cmsAfterGC = f("cmsAfterGC");
  Field cmsAllocated = f("cmsAllocated");

  Field metaspaceUseBeforeGC = f("metaspaceUseBeforeGC");
  Field metaspaceAllocatedBeforeGC = f("metaspaceAllocatedBeforeGC");
  Field metaspaceUseAfterGC = f("metaspaceUseAfterGC");
  Field metaspaceAllocatedAfterGC = f("metaspaceAllocatedAfterGC");

  Field metaspaceNonClassUseBeforeGC = f("metaspaceNonClassUseBeforeGC");
  Field metaspaceNonClassAllocatedBeforeGC = f("metaspaceNonClassAllocatedBeforeGC");
  Field metaspaceNonClassUseAfterGC = f("metaspaceNonClassUseAfterGC");
  Field metaspaceNonClassAllocatedAfterGC = f("metaspaceNonClassAllocatedAfterGC");

  Field metaspaceClassUseBeforeGC = f("metaspaceClassUseBeforeGC");
  Field metaspaceClassAllocatedBeforeGC = f("metaspaceClassAllocatedBeforeGC");
  Field metaspaceClassUseAfterGC = f("metaspaceClassUseAfterGC");
  Field metaspaceClassAllocatedAfterGC = f("metaspaceClassAllocatedAfterGC");

  Field reason = f("reason");
  Field heapUseBeforeGC = f("heapUseBeforeGC");
  Field heapUseAfterGC = f("heapUseAfterGC");
  Field heapAllocated = f("heapAllocated");

  Field uTime = f("uTime");
  Field sTime = f("sTime");
  Field rTime = f("rTime");
  Field cycleDuration = f("cycleDuration");
  Field interCycleDuration = f("interCycleDuration");

  /**
   * Only public fields, declared or inherited, are found. cycleDuration and interCycleDuration
   * must therefore be inherited public fields, since CMSPauseYoungRecord does not declare them.
   */
  static Field f(String fldName) {
    try {
      return CMSU_LogRecords.CMSPauseYoungRecord.class.getField(fldName);
    }
    catch(NoSuchFieldException | SecurityException ex) {
      // An unknown name becomes an Error during interface initialization, because constant
      // initializers cannot throw checked exceptions.
      throw new InternalError(ex);
    }
  }

}
