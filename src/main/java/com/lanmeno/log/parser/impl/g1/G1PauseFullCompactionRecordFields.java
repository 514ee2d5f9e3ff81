/*
 * Holds reflective Field handles for public fields of G1U_LogRecords.G1PauseFullCompactionRecord,
 * resolved once by name through f when the interface is initialized. They cover worker counts,
 * string and symbol counts, phase durations, per-space and metaspace sizes, heap use, CPU times
 * and cycle timing. Callers can read or write those record fields through the constants. A missing
 * or non-public name makes initialization throw InternalError, so no constant here can be
 * half-resolved.
 */
package com.lanmeno.log.parser.impl.g1;

import java.lang.reflect.Field;

public interface G1PauseFullCompactionRecordFields {
    
    Field fullCompactionActiveWorkers
            = f("fullCompactionActiveWorkers");    
    Field fullCompactionTotalWorkers
            = f("fullCompactionTotalWorkers");
    
    /**
     * These four names also appear in G1ConcurrentCycleRecordFields, but each copy here is looked
     * up on G1PauseFullCompactionRecord.
     */
    Field stringsProcessed
            = f("stringsProcessed");
    Field stringsRemoved
            = f("stringsRemoved");
    Field symbolsProcessed
            = f("symbolsProcessed");
    Field symbolsRemoved
            = f("symbolsRemoved");
    
    Field markLiveObjectsDuration
            = f("markLiveObjectsDuration");
    Field prepareForCompactionDuration
            = f("prepareForCompactionDuration");
    Field adjustPointersDuration
            = f("adjustPointersDuration");
    Field compactHeapDuration
            = f("compactHeapDuration");
            
    /**
     * Eden and survivor each get before, after and allocated handles; old and humongous get only
     * before and after.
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
    
    Field cycleDuration 
            = f("cycleDuration");
    Field interCycleDuration 
            = f("interCycleDuration");
    
    /**
     * An Error thrown from an interface field initializer propagates as itself, so callers see
     * this InternalError wrapping the lookup exception.
     */
    static Field f(String fldName) {
        try {
            return G1U_LogRecords.G1PauseFullCompactionRecord.class.getField(fldName);
        } catch (NoSuchFieldException | SecurityException ex) {
            throw new InternalError(ex);
        }
    }
}
