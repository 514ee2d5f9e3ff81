/*
 * Resolves reflective handles to the public fields of Shenandoah_GCCycleRecord so that a parser
 * implementing this interface can name record fields as plain constants. Each handle is looked up
 * by exact name with getField, which sees only public fields, including public ones inherited from
 * superclasses. A name that does not resolve raises InternalError while the interface initializes,
 * so renaming a record field means renaming its string here.
 */
package com.lanmeno.log.parser.impl.shenandoah;

import java.lang.reflect.Field;

/**
 * Interface fields are implicitly public static final, so each handle is computed once, on first
 * use of the interface, and shared by every implementer.
 */
public interface Shenandoah_GCCycleRecordFields {

	/**
	 * Wraps the checked lookup exceptions in InternalError, because a field initializer cannot
	 * throw a checked exception; any failure becomes an error during interface initialization.
	 */
	static Field f(String fldName) {
		try {
			return Shenandoah_LogRecords.Shenandoah_GCCycleRecord.class.getField(fldName);
		} catch (NoSuchFieldException | SecurityException ex) {
			// we cannot continue if exception is thrown
			throw new InternalError(ex);
		}
	}

	/**
	 * The compiler does not check these strings; a typo fails only at run time, when the interface
	 * is initialized.
	 */
	Field reason                              = f("reason");
	Field concurrentResetDuration             = f("concurrentResetDuration");
	Field pauseInitMarkDuration               = f("pauseInitMarkDuration");
	Field concurrentMarkingDuration           = f("concurrentMarkingDuration");
	Field concurrentPrecleaningDuration       = f("concurrentPrecleaningDuration");
	Field pauseFinalMarkDuration              = f("pauseFinalMarkDuration");
	Field concurrentEvacuationDuration        = f("concurrentEvacuationDuration");
	Field pauseInitUpdateRefsDuration         = f("pauseInitUpdateRefsDuration");
	Field concurrentUpdateRefsDuration        = f("concurrentUpdateRefsDuration");
	Field pauseFinalUpdateRefsDuration        = f("pauseFinalUpdateRefsDuration");
	/**
	 * Before, after and allocated sizes followed by the duration, in the order that the Concurrent
	 * cleanup and Concurrent uncommit lines print them and the parser's set call fills them.
	 */
	Field heapUseBeforeConcurrentCleanup      = f("heapUseBeforeConcurrentCleanup");
	Field heapUseAfterConcurrentCleanup       = f("heapUseAfterConcurrentCleanup");
	Field heapAllocAfterConcurrentCleanup     = f("heapAllocAfterConcurrentCleanup");
	Field concurrentCleanupDuration           = f("concurrentCleanupDuration");
	Field heapUseBeforeConcurrentUncommit     = f("heapUseBeforeConcurrentUncommit");
	Field heapUseAfterConcurrentUncommit      = f("heapUseAfterConcurrentUncommit");
	Field heapAllocAfterConcurrentUncommit    = f("heapAllocAfterConcurrentUncommit");
	Field concurrentUncommitDuration          = f("concurrentUncommitDuration");
	Field heapFreeTotal                       = f("heapFreeTotal");
	Field heapFreeMaxRegular                  = f("heapFreeMaxRegular");
	Field heapFreeMaxHumongous                = f("heapFreeMaxHumongous");
	Field heapFragExternal                    = f("heapFragExternal");
	Field heapFragInternal                    = f("heapFragInternal");
	Field heapReserveFreeTotal                = f("heapReserveFreeTotal");
	Field heapReserveFreeMaxRegular           = f("heapReserveFreeMaxRegular");
	/**
	 * Twelve metaspace handles, ordered to match the twelve capture groups of the Metaspace line
	 * pattern: total, then NonClass, then Class, with each group giving use and allocation before
	 * and after.
	 */
	Field metaspaceUseBeforeGC                = f("metaspaceUseBeforeGC");
	Field metaspaceAllocatedBeforeGC          = f("metaspaceAllocatedBeforeGC");
	Field metaspaceUseAfterGC                 = f("metaspaceUseAfterGC");
	Field metaspaceAllocatedAfterGC           = f("metaspaceAllocatedAfterGC");
	Field metaspaceNonClassUseBeforeGC        = f("metaspaceNonClassUseBeforeGC");
	Field metaspaceNonClassAllocatedBeforeGC  = f("metaspaceNonClassAllocatedBeforeGC");
	Field metaspaceNonClassUseAfterGC         = f("metaspaceNonClassUseAfterGC");
	Field metaspaceNonClassAllocatedAfterGC   = f("metaspaceNonClassAllocatedAfterGC");
	Field metaspaceClassUseBeforeGC           = f("metaspaceClassUseBeforeGC");
	Field metaspaceClassAllocatedBeforeGC     = f("metaspaceClassAllocatedBeforeGC");
	Field metaspaceClassUseAfterGC            = f("metaspaceClassUseAfterGC");
	Field metaspaceClassAllocatedAfterGC      = f("metaspaceClassAllocatedAfterGC");
	Field collectableGarbageTotalSize         = f("collectableGarbageTotalSize");
	Field collectableGarbageTotalPercent      = f("collectableGarbageTotalPercent");
	Field collectableGarbageImmediateSize     = f("collectableGarbageImmediateSize");
	Field collectableGarbageImmediatePercent  = f("collectableGarbageImmediatePercent");
	Field cSetSize                            = f("cSetSize");
	Field cSetPercent                         = f("cSetPercent");
	/**
	 * start_ns is declared on the record itself; cycleDuration and interCycleDuration are not, so
	 * they resolve only if a superclass declares them public.
	 */
	Field start_ns                            = f("start_ns");
	Field cycleDuration                       = f("cycleDuration");
	Field interCycleDuration                  = f("interCycleDuration");
}
