/*
 * Computes an allocation rate per time bucket and writes it back into log records through a
 * caller-supplied RecordUpdater.
 */
package com.lanmeno.log.parser.impl.support;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogFieldTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Support mechanism for line based post processing.
 */
public final class RecordsProcessingSupport {
    
    public static final class OverTimeAllocationRate {
        private final List<LogRecord> records = new ArrayList<>();
        private final RecordUpdater recordUpdater;
        private final long bucketDuration;
        private long accumulatedDuration = 0;
        private long accumulatedAllocated = 0;
        private double lastRate = 0;
        
        public OverTimeAllocationRate(long bucketDuration, TimeUnit units, RecordUpdater recordUpdater) {
            this.recordUpdater = recordUpdater;
            this.bucketDuration = units.toNanos(bucketDuration);
        }
        
        /**
         * Each record first gets the last computed rate and is queued. The first queued record's
         * own sample is not counted, and a negative allocation counts as zero. Once the summed
         * durations exceed the bucket, megabytes over seconds becomes the new rate, which is
         * written into every queued record; the bucket then restarts with the current record. E.g.
         * with a 1 s bucket and samples of 0.4 s and 100 MB, three later samples give 300 MB over
         * 1.2 s, a rate of 250.
         */
        public void process(LogFieldTypes.Duration sampleDuration, LogFieldTypes.Size sampleAllocated, LogRecord record) {
            if (!records.isEmpty()) {
                accumulatedDuration += sampleDuration.getNanos();
                accumulatedAllocated += Math.max(0, sampleAllocated.getBytes());
                if (accumulatedDuration > bucketDuration) {
                    double mb = LogUnits.BYTES.convertTo(accumulatedAllocated, LogUnits.MEGABYTES);
                    double sec = LogUnits.NANOSECONDS.convertTo(accumulatedDuration, LogUnits.SECONDS);
                    lastRate = mb/sec;
                    records.forEach(r->recordUpdater.set(r, lastRate));
                    accumulatedAllocated = 0;
                    accumulatedDuration = 0;
                    records.clear();
                }
            }
            recordUpdater.set(record, lastRate);
            records.add(record);
        }
    }
    
     @FunctionalInterface
    public interface RecordUpdater {
        void set(LogRecord record, double rate);
    }
}
