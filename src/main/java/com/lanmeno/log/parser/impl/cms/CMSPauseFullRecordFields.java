/*
 * Turns the public fields of CMSPauseFullRecord into reflective Field constants, looked up by name
 * once when the interface is initialized. The Pause Full parser in CMSU_LogParser implements this
 * interface, so its line rules can name, without qualification, the record field that each regex
 * group fills.
 */
package com.lanmeno.log.parser.impl.cms;

import java.lang.reflect.Field;

public interface CMSPauseFullRecordFields {

  Field markLiveObjectsDuration = f("markLiveObjectsDuration");
  Field computeNewObjectAddressesDuration = f("computeNewObjectAddressesDuration");
  Field adjustPointersDuration = f("adjustPointersDuration");
  Field moveObjectsDuration = f("moveObjectsDuration");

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
   * getField finds only public fields, including public ones inherited from a superclass. Each
   * name here must therefore match a public field exactly. cycleDuration and interCycleDuration
   * are not declared in CMSPauseFullRecord itself, so they can only resolve to public fields
   * inherited from GCCycleRecord.
   */
  static Field f(String fldName) {
    try {
      return CMSU_LogRecords.CMSPauseFullRecord.class.getField(fldName);
    }
    catch(NoSuchFieldException | SecurityException ex) {
      // A constant initializer cannot throw a checked exception, so a failed lookup is rethrown as
      // an Error. Renaming a record field then breaks the first use of the interface, not a later
      // parse.
      throw new InternalError(ex);
    }
  }

}
