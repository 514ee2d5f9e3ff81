/*
 * Caches reflective Field handles for public fields of G1U_LogRecords.G1ConcurrentCycleRecord.
 * Each handle is looked up by its exact name through the static helper f when the interface is
 * initialized. Interface fields are implicitly public static final, so callers and implementers
 * read them as constants. A name that no longer resolves fails initialization with InternalError,
 * and later uses of the interface fail as well.
 */
package com.lanmeno.log.parser.impl.g1;

import java.lang.reflect.Field;

public interface G1ConcurrentCycleRecordFields {
    
    /**
     * The names are plain strings, so renaming a record field without updating its string here
     * stops this interface from loading.
     */
    Field concurrentClearClaimedMarksDuration
            = f("concurrentClearClaimedMarksDuration");
    Field concurrentScanRootRegionsDuration
            = f("concurrentScanRootRegionsDuration");
    
    Field markingActiveWorkers
            = f("markingActiveWorkers");    
    Field markingTotalWorkers
            = f("markingTotalWorkers");
    Field concurrentMarkFromRootsDuration
            = f("concurrentMarkFromRootsDuration");
    Field concurrentPrecleanDuration
            = f("concurrentPrecleanDuration");
        
    Field concurrentMarkStart
            = f("concurrentMarkStart");
    Field concurrentMarkEnd
            = f("concurrentMarkEnd");
    Field concurrentMarkDuration
            = f("concurrentMarkDuration");
    
    Field stringsProcessed
            = f("stringsProcessed");
    Field stringsRemoved
            = f("stringsRemoved");
    Field symbolsProcessed
            = f("symbolsProcessed");
    Field symbolsRemoved
            = f("symbolsRemoved");
    
    Field remarkPauseHeapBefore
            = f("remarkPauseHeapBefore");
    Field remarkPauseHeapAfter
            = f("remarkPauseHeapAfter");    
    Field remarkPauseHeapAllocated
            = f("remarkPauseHeapAllocated");
    Field remarkPauseDuration
            = f("remarkPauseDuration");
    
    Field concurrentRebuildRememberedSetsDuration
            = f("concurrentRebuildRememberedSetsDuration");
        
    Field cleanupPauseHeapBefore
            = f("cleanupPauseHeapBefore");
    Field cleanupPauseHeapAfter
            = f("cleanupPauseHeapAfter");    
    Field cleanupPauseHeapAllocated
            = f("cleanupPauseHeapAllocated");    
    Field cleanupPauseDuration
            = f("cleanupPauseDuration");    
        
    Field concurrentCleanupForNextMarkDuration 
            = f("concurrentCleanupForNextMarkDuration");
        
    Field cycleDuration 
            = f("cycleDuration");
    Field interCycleDuration 
            = f("interCycleDuration");
    
    /**
     * getField sees only public fields, inherited ones included, so each name must match a public
     * field of the record class or one of its superclasses.
     */
    static Field f(String fldName) {
        try {
            return G1U_LogRecords.G1ConcurrentCycleRecord.class.getField(fldName);
        } catch (NoSuchFieldException | SecurityException ex) {
            throw new InternalError(ex);
        }
    }
}
