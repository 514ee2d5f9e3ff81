/*
 * Holds the records of one type in append-only order and can keep, per record, a value computed by
 * an optional aggregator. Records are stored in fixed arrays of 4096 entries kept in a list, so
 * adding never copies earlier records. Adds and reads are synchronized on the bucket list.
 * Iterators take the size at creation and fail if records were added afterwards.
 */
package com.lanmeno.log.model.api;

import com.lanmeno.log.model.spi.LogDataAggregator;
import com.lanmeno.log.model.spi.LogDataConverter;
import com.lanmeno.log.parser.api.Aggregation;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

public class LogRecordsList<T extends LogRecord> implements Iterable<T> {

    /**
     * Shared empty instance returned by emptyList; adding to it throws.
     */
    private static final LogRecordsList<LogRecord> EMPTY = new LogRecordsList<LogRecord>(null, null) {

        @Override
        public void add(LogRecord line) {
            throw new IllegalAccessError();
        }
    };

    /**
     * Each bucket holds 2^12 = 4096 records; the shift and mask split an index into bucket and
     * slot.
     */
    private static final int LOG = 12;
    private static final int BUCKET_SIZE = 1 << LOG;
    private static final int IDX_MASK = BUCKET_SIZE - 1;

    private final List<LogRecord[]> list = new ArrayList<>();
    private final List<Double> aggregatedValues = new ArrayList<>();
    private final LogDataAggregator aggregator;
    private final LogDataConverter converter;

    private LogRecord[] bucket = null;
    /**
     * Starts at BUCKET_SIZE so that the first add allocates the first bucket.
     */
    private int bucket_idx = BUCKET_SIZE;
    private int total_size = 0;

    public LogRecordsList(final LogDataAggregator aggregator, final LogDataConverter converter) {
        this.aggregator = aggregator;
        this.converter = converter;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends LogRecord> LogRecordsList<T> emptyList() {
        return (LogRecordsList<T>) (LogRecordsList) EMPTY;
    }

    void add(T line) {
        synchronized (list) {
            if (bucket_idx == BUCKET_SIZE) {
                bucket = new LogRecord[BUCKET_SIZE];
                list.add(bucket);
                bucket_idx = 0;
            }
            bucket[bucket_idx++] = line;
            total_size++;
            if (aggregator != null) {
                // Aggregated values are kept at the same index as their record so the iterator can
                // pair them.
                aggregatedValues.add(aggregator.aggregate(line, converter));
            }
        }
    }

    @Override
    public LogRecordsIterator<T> iterator() {
        final int size_total;
        synchronized (list) {
            size_total = total_size;
        }
        return new LogRecordsIterator<T>() {

            int idx = 0;

            @Override
            public boolean hasNext() {
                return idx < size_total;
            }

            @Override
            public T next() {
                // Any add after the iterator was created makes the next call fail.
                if (size_total != total_size) {
                    throw new ConcurrentModificationException();
                }
                return get(idx++);
            }

            @Override
            public Double getAggregatedValue() {
                // Refers to the record last returned by next, so next must have been called first.
                return LogRecordsList.this.getAggregatedValue(idx - 1);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("remove");
            }

        };
    }

    public boolean isEmpty() {
        synchronized (list) {
            // A bucket is added only together with a record, so no buckets means no records.
            return list.isEmpty();
        }
    }

    public boolean hasData() {
        return !isEmpty();
    }

    @SuppressWarnings("unchecked")
    public T get(int idx) {
        synchronized (list) {
            // For example index 5000 maps to bucket 5000 >> 12 = 1 and slot 5000 & 4095 = 904.
            LogRecord[] b = list.get(idx >> LOG);
            return (T) b[idx & IDX_MASK];
        }
    }

    public Aggregation getAggregation() {
        return aggregator == null ? Aggregation.UNSPECIFIED : aggregator.getAggregation();
    }

    public Double getAggregatedValue(int idx) {
        return aggregator == null ? null : aggregatedValues.get(idx);
    }

    public int size() {
        synchronized (list) {
            return total_size;
        }
    }

    public interface LogRecordsIterator<T> extends Iterator<T> {

        public Double getAggregatedValue();
    }
}
