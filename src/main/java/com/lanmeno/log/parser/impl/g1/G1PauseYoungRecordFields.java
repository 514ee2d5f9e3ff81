/*
 * Holds reflective Field handles for public fields of G1U_LogRecords.G1PauseYoungRecord, each
 * resolved by exact name through f during interface initialization. Compared with the
 * full-compaction set, it adds evacuation workers and phase durations, a type field and three
 * allocation-rate fields. Callers use the constants to reach record fields without repeating name
 * lookups. An unresolvable name throws InternalError during initialization and makes the interface
 * unusable.
 */
package com.lanmeno.log.parser.impl.g1;

import java.lang.reflect.Field;

public interface G1PauseYoungRecordFields {
    
    Field evacuationTotalWorkers
            = f("evacuationTotalWorkers"); 
    Field evacuationActiveWorkers
            = f("evacuationActiveWorkers");
    
    Field preEvacuateCollectionSetDuration
            = f("preEvacuateCollectionSetDuration");    
    Field evacuateCollectionSetDuration
            = f("evacuateCollectionSetDuration"); 
    Field postEvacuateCollectionSetDuration
            = f("postEvacuateCollectionSetDuration");   
    Field otherDuration
            = f("otherDuration");
    
    /**
     * As in the full-compaction set, only eden and survivor have an allocated handle; old and
     * humongous have before and after alone.
     */
    Field edenBeforeGC
            = f("edenBeforeGC");
    Field edenAfterGC 
            = f("edenAfterGC");
    Field edenAllocated
            = f("edenAllocated");
    
    Field survivorBeforeGC
            = f("survivorBeforeGC");
    Field survivorAfterGC 
            = f("survivorAfterGC");
    Field survivorAllocated
            = f("survivorAllocated");
    
    Field oldBeforeGC
            = f("oldBeforeGC");
    Field oldAfterGC 
            = f("oldAfterGC");
    
    Field humongousBeforeGC
            = f("humongousBeforeGC");
    Field humongousAfterGC 
            = f("humongousAfterGC");
    
    Field metaspaceUseBeforeGC
            = f("metaspaceUseBeforeGC");
    Field metaspaceAllocatedBeforeGC
            = f("metaspaceAllocatedBeforeGC");
    Field metaspaceUseAfterGC
            = f("metaspaceUseAfterGC");
    Field metaspaceAllocatedAfterGC
            = f("metaspaceAllocatedAfterGC");
    
    Field metaspaceNonClassUseBeforeGC
            = f("metaspaceNonClassUseBeforeGC");
    Field metaspaceNonClassAllocatedBeforeGC
            = f("metaspaceNonClassAllocatedBeforeGC");
    Field metaspaceNonClassUseAfterGC
            = f("metaspaceNonClassUseAfterGC");
    Field metaspaceNonClassAllocatedAfterGC
            = f("metaspaceNonClassAllocatedAfterGC");
    
    Field metaspaceClassUseBeforeGC
            = f("metaspaceClassUseBeforeGC");
    Field metaspaceClassAllocatedBeforeGC
            = f("metaspaceClassAllocatedBeforeGC");
    Field metaspaceClassUseAfterGC
            = f("metaspaceClassUseAfterGC");
    Field metaspaceClassAllocatedAfterGC
            = f("metaspaceClassAllocatedAfterGC");
    
    /**
     * type appears in this set only; the other two field interfaces have no handle for it.
     */
    Field type
            = f("type");   
    Field reason
            = f("reason");
    
    Field heapUseBeforeGC
            = f("heapUseBeforeGC");
    Field heapUseAfterGC 
            = f("heapUseAfterGC");
    Field heapAllocated
            = f("heapAllocated");
    
    Field uTime
            = f("uTime");
    Field sTime
            = f("sTime");
    Field rTime
            = f("rTime");
    
    /**
     * The three allocation-rate fields differ only by suffix, and each must exist as its own
     * public field.
     */
    Field interCycleAllocationRate 
            = f("interCycleAllocationRate");
    Field interCycleAllocationRate_1  
            = f("interCycleAllocationRate_1"); 
    Field interCycleAllocationRate_30  
            = f("interCycleAllocationRate_30"); 
    
    Field cycleDuration 
            = f("cycleDuration");
    Field interCycleDuration 
            = f("interCycleDuration");
    
    /**
     * getField also finds inherited public fields; a NoSuchFieldException or SecurityException
     * becomes an InternalError, so a bad name fails when the interface loads rather than later.
     */
    static Field f(String fldName) {
        try {
            return G1U_LogRecords.G1PauseYoungRecord.class.getField(fldName);
        } catch (NoSuchFieldException | SecurityException ex) {
            throw new InternalError(ex);
        }
    }
}
