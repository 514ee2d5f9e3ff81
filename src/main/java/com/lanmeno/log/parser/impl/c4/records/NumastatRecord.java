/*
 * Parses NUMASTATS rows, one per NUMA node, into counters plus an end time, and turns the counters
 * into deltas. The Parser keeps a per-node copy of the first record it sees for that node and
 * subtracts that baseline from every later record of the same node, so each node's series starts
 * at zero. init_impl clears the baselines, so a new parse does not reuse those of an earlier log.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;
import com.lanmeno.log.parser.spi.annotations.LogRecordCalculatedField;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.openide.util.Lookup;

// Log lines look like:
//  [NUMASTATSH node numa_hit numa_miss numa_foreign interleave_hit local_node other_node end(s)]
//  [NUMASTATS 0 3751305 90574364 83737138 14989525 1513129 73342460 2.488]
//  [NUMASTATS 1 226689 21773355 65230811 14957780 921913 21077509 2.488]
@C4_LogDataRecord(header_marker="NUMASTATSH",data_marker="NUMASTATS")
@C4_FieldsDescription(file="c4/NumastatRecord")
public final class NumastatRecord extends C4_LogRecord {
    //numastat delta stats (first record of each node subtracted as offset)
    @C4_GCLogRecordField(header="node")
    public int node;

    /**
     * Each counter is both parsed and calculated: the raw column value is stored first, then
     * computeCalculatedFields overwrites it with the delta from the node's first record.
     */
    @LogRecordCalculatedField(defaultUnits=LogUnits.COUNT,deps="numa_hit")
    @C4_GCLogRecordField(header="numa_hit",defaultUnits=LogUnits.COUNT)
    public long numa_hit;
    @LogRecordCalculatedField(defaultUnits=LogUnits.COUNT,deps="numa_miss")
    @C4_GCLogRecordField(header="numa_miss",defaultUnits=LogUnits.COUNT)
    public long numa_miss;
    @LogRecordCalculatedField(defaultUnits=LogUnits.COUNT,deps="numa_foreign")
    @C4_GCLogRecordField(header="numa_foreign",defaultUnits=LogUnits.COUNT)
    public long numa_foreign;
    @LogRecordCalculatedField(defaultUnits=LogUnits.COUNT,deps="interleave_hit")
    @C4_GCLogRecordField(header="interleave_hit",defaultUnits=LogUnits.COUNT)
    public long interleave_hit;
    @LogRecordCalculatedField(defaultUnits=LogUnits.COUNT,deps="local_node")
    @C4_GCLogRecordField(header="local_node",defaultUnits=LogUnits.COUNT)
    public long local_node;
    @LogRecordCalculatedField(defaultUnits=LogUnits.COUNT,deps="other_node")
    @C4_GCLogRecordField(header="other_node",defaultUnits=LogUnits.COUNT)
    public long other_node;
    @LogRecordCalculatedField(defaultUnits=LogUnits.COUNT,deps="other_node")
    @C4_GCLogRecordField(header="end(s)",defaultUnits=LogUnits.SECONDS)
    public double end;

    /**
     * The event time comes from the end(s) column, read as seconds.
     */
    @Override
    public RelativeTimestamp getEventRelativeTimestampEx() {
        return RelativeTimestamp.of(end,TimeUnit.SECONDS);
    }

    static public final class Parser extends C4_SingleHeaderDataParser<NumastatRecord> {
        /**
         * Keyed by node number; each value holds the raw counters of that node's first record.
         */
        Map<Integer, NumastatRecord> init = new HashMap<>();

        public Parser() {
            super(NumastatRecord.class);
        }

        @Override
        protected void computeCalculatedFields(NumastatRecord record) {
            int node = record.node;
            // A fresh copy is stored because record is changed in place below; storing record
            // itself would make the baseline subtract itself to zero and spoil later deltas. For
            // node 0 in the sample lines, numa_hit 3751305 becomes the baseline, that row reads 0,
            // and a later row with 3760000 reads 8695.
            if(!init.containsKey(node)) {
                final NumastatRecord r = new NumastatRecord();
                r.node = record.node;
                r.numa_hit = record.numa_hit;
                r.numa_miss = record.numa_miss;
                r.numa_foreign = record.numa_foreign;
                r.interleave_hit = record.interleave_hit;
                r.local_node = record.local_node;
                r.other_node = record.other_node;
                init.put(node, r);
            }
            final NumastatRecord first = init.get(node);
            record.numa_hit -= first.numa_hit;
            record.numa_miss -= first.numa_miss;
            record.numa_foreign -= first.numa_foreign;
            record.interleave_hit -= first.interleave_hit;
            record.local_node -= first.local_node;
            record.other_node -= first.other_node;
        }

        @Override
        public void init_impl(final Lookup lookup) {
            // Replaces the map so baselines from an earlier parse are not carried into the next
            // one.
            init = new HashMap<>();
        }
    }
}
