/*
 * Applies a per-thread time shift to relative timestamps. withLogModel sets the calling thread's
 * shift to the model's nanosecond adjustment while the runnable or callable runs. It restores the
 * previous value afterwards, so scopes can nest. adjust shifts a timestamp by the current value,
 * which is zero outside any scope.
 */
package com.lanmeno.log.parser.support;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;

import java.util.concurrent.Callable;

public final class TimeAdjustmentSupport {
    private TimeAdjustmentSupport() {
    }

    private final static ThreadLocal<Long> timeAdjustmentNanoRef = ThreadLocal.withInitial(() -> 0l);

    public static RelativeTimestamp adjust(RelativeTimestamp ts) {
        return ts.shift(timeAdjustmentNanoRef.get(), LogUnits.NANOSECONDS);
    }

    public static void withLogModel(LogModel logModel, Runnable runnable) {
        Long prev = timeAdjustmentNanoRef.get();
        timeAdjustmentNanoRef.set(logModel.getTimeAdjustmentNano());
        try {
            runnable.run();
        } finally {
            // Restoring the saved value instead of zero keeps an outer model's adjustment in force
            // after a nested call returns.
            timeAdjustmentNanoRef.set(prev);
        }
    }

    public static <T> T withLogModel(LogModel logModel, Callable<T> callable) {
        Long prev = timeAdjustmentNanoRef.get();
        timeAdjustmentNanoRef.set(logModel.getTimeAdjustmentNano());
        try {
            return callable.call();
        } catch (Exception e) {
            // Any exception from the callable, checked or unchecked, is rethrown wrapped in a
            // RuntimeException; the finally block still restores the previous shift.
            throw new RuntimeException(e);
        } finally {
            timeAdjustmentNanoRef.set(prev);
        }
    }

}
