/*
 * Accumulates headline figures from a stream of parsed C4 log records: processRecord routes each
 * record by its runtime class to one handler, which updates public fields holding running maxima,
 * first-seen GC thread counts, the highest-generation ProfInfoRecord and the first and last
 * incoming chunk records. Fields start at -1 or null, and keep those values when no matching
 * record arrives.
 */
package com.lanmeno.log.parser.impl.c4;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.spi.LogSummary;
import com.lanmeno.log.parser.impl.c4.records.CompstatsRecord;
import com.lanmeno.log.parser.impl.c4.records.GCRecord;
import com.lanmeno.log.parser.impl.c4.records.ProfChunkInfoRecord;
import com.lanmeno.log.parser.impl.c4.records.ProfInfoRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class C4_Summary implements LogSummary {

    public long codeCacheUseMax           = -1;
    public long codeCacheAllocatedMax     = -1;
    public long javaHeapUseMax            = -1; // peak
    public long monitorCacheUseMax        = -1;
    public long monitorCacheAllocatedMax  = -1;

    public int compTier1Threads = -1; // max
    public int compTier2Threads = -1; // max

    public int newGCThreads     = -1;
    public int oldGCThreads     = -1;

    public ProfInfoRecord       profInfo                          = null; // last generation
    public ProfChunkInfoRecord  firstProfChunkInfoINRecord  = null; // first
    public ProfChunkInfoRecord  lastProfChunkInfoINRecord   = null; // last

    /**
     * Keyed by record class; the value is the handler chosen the first time that class is seen, or
     * a no-op, so later records of that class skip the type checks.
     */
    private final Map<Class<? extends LogRecord>, Consumer<LogRecord>> map = new HashMap<>();

    @Override
    public boolean processRecord(final LogRecord logRecord) {
        // Each check asks whether the named type is assignable to the record's runtime class, so
        // it matches that type itself or its supertypes; checks run in order and the first match
        // wins.
        map.computeIfAbsent(logRecord.getClass(),
            logRecordClass -> {
                if (logRecordClass.isAssignableFrom(GCRecord.class)) {
                    return record -> processGCRecord(record);
                }
                if (logRecordClass.isAssignableFrom(CompstatsRecord.class)) {
                    return record -> processCompstatsRecord(record);
                }
                if (logRecordClass.isAssignableFrom(ProfInfoRecord.class)) {
                    return record -> processProfInfoRecord(record);
                }
                if (logRecordClass.isAssignableFrom(ProfChunkInfoRecord.class)) {
                    return record -> processProfChunkInfoRecord(record);
                }
                return record -> {};
            }).accept(logRecord);
        // Returns true for every record, ignored ones included.
        return true;
    }

    private void processGCRecord(final LogRecord record) {
        final GCRecord gcRecord = (GCRecord)record;

        // Taking the max against the -1 start accepts the first value as is, e.g. max(-1, 48) =
        // 48.
        codeCacheUseMax         = Math.max(codeCacheUseMax,           gcRecord.code_cache_used_mb);
        codeCacheAllocatedMax   = Math.max(codeCacheAllocatedMax,     gcRecord.code_cache_cap_mb);
        monitorCacheUseMax      = Math.max(monitorCacheUseMax,        gcRecord.monitor_cache_used_mb);
        monitorCacheAllocatedMax = monitorCacheUseMax;
        javaHeapUseMax          = Math.max(javaHeapUseMax,            gcRecord.peak);

        // Only the first young and first old GC record set a thread count; the negative check
        // stops later records overwriting it.
        if (newGCThreads < 0 && gcRecord.isNew()) {
            newGCThreads = gcRecord.thread_count;
        }

        if (oldGCThreads < 0 && gcRecord.isOld()) {
            oldGCThreads = gcRecord.thread_count;
        }
    }

    private void processCompstatsRecord(final LogRecord record) {
        final CompstatsRecord compstatsRecord = (CompstatsRecord)record;
        // Non-positive totals are ignored; a tier of "1" feeds tier 1 and any other tier, null
        // included, feeds tier 2.
        if (compstatsRecord.threads_total > 0) {
            if ("1".equals(compstatsRecord.tier)) {
                compTier1Threads = Math.max(compTier1Threads, compstatsRecord.threads_total);
            } else {
                compTier2Threads = Math.max(compTier2Threads, compstatsRecord.threads_total);
            }
        }
    }

    private void processProfInfoRecord(final LogRecord record) {
        final ProfInfoRecord profInfoRecord = (ProfInfoRecord)record;
        // Strict less-than keeps the earlier record when generations tie.
        if ((profInfo == null) ||
            (profInfo.generation < profInfoRecord.generation)) {
            profInfo = profInfoRecord;
        }
    }

    private void processProfChunkInfoRecord(final LogRecord record) {
        final ProfChunkInfoRecord profChunkInfoRecord = (ProfChunkInfoRecord)record;
        if (profChunkInfoRecord.isOutgoing()) {
            return;
        } else if (firstProfChunkInfoINRecord == null) {
            firstProfChunkInfoINRecord = profChunkInfoRecord;
        }
        lastProfChunkInfoINRecord = profChunkInfoRecord;
    }

}
