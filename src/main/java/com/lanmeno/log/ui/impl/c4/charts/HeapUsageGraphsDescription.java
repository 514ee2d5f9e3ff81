/*
 * Declares the heap-use graphs for the C4 model through one class-level annotation, and supplies
 * the filters and the field check that choose between two variants of the first graph. Each series
 * names a record class and one of its fields, and some series add an isNew or isOld filter string.
 * Many GCRecord fields therefore appear twice in a graph, once for each filter. The two filter
 * classes both call isDefined on the peak_committed_mb field of GCRecord and return opposite
 * results. For a given model, one variant of the Committed/Peak/AfterCollection graph passes its
 * filter and the other does not.
 */
package com.lanmeno.log.ui.impl.c4.charts;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphDescriptionFilter;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogRecordsList;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.records.GCRecord;
import com.lanmeno.log.parser.impl.c4.records.HeapCommitRecord;

/**
 * The first two entries share their title and position 10. They differ only in their filter class
 * and in the After Collection Committed series, which the second entry marks default_state hidden.
 * Every other series in the pair must be kept identical by hand. Commit/Uncommit Sizes is the only
 * graph here that reads HeapCommitRecord. Distribution uses no filter strings, so new and old
 * GCRecords feed a single series per field. The last two graphs both use position 60.
 */
@GraphsDescription(
        model = "C4",
        category = "Java Heap Use",
        position = 30,
        graphs = {
            @GraphDescription(
                    title = "Committed/Peak/AfterCollection",
                    position = 10,
                    units = LogUnits.MEGABYTES,
                    filter = HeapUsageGraphsDescription.CPAOldFilter.class,
                    series = {
                            @GraphSeries(color = "#92AB61", source = GCRecord.class, filter = "isNew", field = "used_after_gc_mb", label = "New GC After Collection Use"),
                            @GraphSeries(color = "#AC3E39", source = GCRecord.class, filter = "isNew", field = "peak", label = "New GC Peak Use"),
                            @GraphSeries(color = "#DF833E", source = GCRecord.class, filter = "isOld", field = "used_after_gc_mb", label = "Old GC After Collection Use"),
                            @GraphSeries(color = "#47A7B9", source = GCRecord.class, filter = "isOld", field = "peak", label = "Old GC Peak Use"),
                            @GraphSeries(color = "#826B9A", source = GCRecord.class, field = "heap_committed_non_pause_mb", label = "After Collection Committed"),
                            @GraphSeries(color = "#175486", source = GCRecord.class, field = "peak_committed_mb", label = "Peak Committed"),
                            @GraphSeries(color = "#9EB6D2", source = GCRecord.class, field = "java_heap_Xmx_mb", label = "Xmx"),
                    }
            ),
            @GraphDescription(
                    title = "Committed/Peak/AfterCollection",
                    position = 10,
                    units = LogUnits.MEGABYTES,
                    filter = HeapUsageGraphsDescription.CPANewFilter.class,
                    series = {
                            @GraphSeries(color = "#92AB61", source = GCRecord.class, filter = "isNew", field = "used_after_gc_mb", label = "New GC After Collection Use"),
                            @GraphSeries(color = "#AC3E39", source = GCRecord.class, filter = "isNew", field = "peak", label = "New GC Peak Use"),
                            @GraphSeries(color = "#DF833E", source = GCRecord.class, filter = "isOld", field = "used_after_gc_mb", label = "Old GC After Collection Use"),
                            @GraphSeries(color = "#47A7B9", source = GCRecord.class, filter = "isOld", field = "peak", label = "Old GC Peak Use"),
                            @GraphSeries(color = "#826B9A", source = GCRecord.class, default_state = "hidden", field = "heap_committed_non_pause_mb", label = "After Collection Committed"),
                            @GraphSeries(color = "#175486", source = GCRecord.class, field = "peak_committed_mb", label = "Peak Committed"),
                            @GraphSeries(color = "#9EB6D2", source = GCRecord.class, field = "java_heap_Xmx_mb", label = "Xmx"),
                    }
            ),
            @GraphDescription(
                    title = "Commit/Uncommit Sizes",
                    position = 15,
                    units = LogUnits.MEGABYTES,
                    series = {
                            @GraphSeries(color = "#AC3E39", source = HeapCommitRecord.class, field = "heap_mb", label = "Committed Java Heap memory"),
                            @GraphSeries(color = "#47A7B9", source = HeapCommitRecord.class, field = "commit_mb", label = "Committed since the last report"),
                            @GraphSeries(color = "#826B9A", source = HeapCommitRecord.class, field = "uncommit_mb", label = "Uncommitted since the last report"),
                    }
            ),
            @GraphDescription(
                    title = "Distribution",
                    position = 20,
                    units = LogUnits.MEGABYTES,
                    series = {
                            @GraphSeries(color = "#3774A6", source = GCRecord.class, field = "new_gen_used", label = "New Gen Objects"),
                            @GraphSeries(color = "#AC3E39", source = GCRecord.class, field = "old_gen_used", label = "Old Gen Objects"),
                            @GraphSeries(color = "#7FFF00", source = GCRecord.class, field = "perm_gen_used", label = "Perm Gen Objects"),
                            @GraphSeries(color = "#47A7B9", source = GCRecord.class, field = "internal_used", label = "Non-Object Data"),
                            @GraphSeries(color = "#826B9A", source = GCRecord.class, field = "java_system_max", label = "Java System Data"),
                    }
            ),
            @GraphDescription(
                    title = "New Gen",
                    position = 30,
                    units = LogUnits.MEGABYTES,
                    series = {
                            @GraphSeries(color = "#47A7B9", source = GCRecord.class, filter = "isNew", field = "new_gen_used", label = "New GC - Heap Use New Gen"),
                            @GraphSeries(color = "#AC3E39", source = GCRecord.class, filter = "isOld", field = "new_gen_used", label = "Old GC - Heap Use New Gen"),
                            @GraphSeries(color = "#D9A09F", source = GCRecord.class, filter = "isNew", field = "gen_frag", label = "New GC Fragmentation"),
                    }
            ),
            @GraphDescription(
                    title = "Old Gen",
                    position = 40,
                    units = LogUnits.MEGABYTES,
                    series = {
                            @GraphSeries(color = "#47A7B9", source = GCRecord.class, filter = "isNew", field = "old_gen_used", label = "New GC - Heap Use Old Gen"),
                            @GraphSeries(color = "#AC3E39", source = GCRecord.class, filter = "isOld", field = "old_gen_used", label = "Old GC - Heap Use Old Gen"),
                            @GraphSeries(color = "#D9A09F", source = GCRecord.class, filter = "isOld", field = "gen_frag", label = "Old GC Fragmentation"),
                    }
            ),
            @GraphDescription(
                    title = "Perm Gen",
                    position = 50,
                    units = LogUnits.MEGABYTES,
                    series = {
                            @GraphSeries(color = "#47A7B9", source = GCRecord.class, filter = "isNew", field = "perm_gen_used", label = "New GC - Heap Use Perm Gen"),
                            @GraphSeries(color = "#AC3E39", source = GCRecord.class, filter = "isOld", field = "perm_gen_used", label = "Old GC - Heap Use Perm Gen"),
                    }
            ),
            @GraphDescription(
                    title = "Generation Virtual Use Limits/Peak",
                    position = 60,
                    units = LogUnits.MEGABYTES,
                    series = {
                            @GraphSeries(color = "#92AB61", source = GCRecord.class, field = "new_gen_virtual_use_limit_mb", label = "New Gen Virtual Use Limit"),
                            @GraphSeries(color = "#3774A6", source = GCRecord.class, field = "gen_peak", filter = "isNew", label = "New Gen Peak"),
                            @GraphSeries(color = "#DF833E", source = GCRecord.class, field = "old_and_perm_gen_virtual_use_limit_mb", label = "Old/Perm Gens Virtual Use Limit"),
                            @GraphSeries(color = "#AC3E39", source = GCRecord.class, field = "gen_peak", filter = "isOld", label = "Old/Perm Gens Peak"),
                    }
            ),
            @GraphDescription(
                    title = "Generation Physical Use Soft Limits/Max",
                    position = 60,
                    units = LogUnits.MEGABYTES,
                    series = {
                            @GraphSeries(color = "#826B9A", source = GCRecord.class, field = "new_gen_physical_use_soft_limit_mb", label = "New Gen Physical Use Soft Limit"),
                            @GraphSeries(color = "#3774A6", source = GCRecord.class, field = "gen_peak", filter = "isNew", label = "New Gen Peak"),
                            @GraphSeries(color = "#47A7B9", source = GCRecord.class, field = "old_and_perm_gen_physical_use_soft_limit_mb", label = "Old/Perm Gens Physical Use Soft Limit"),
                            @GraphSeries(color = "#AC3E39", source = GCRecord.class, field = "gen_peak", filter = "isOld", label = "Old/Perm Gens Peak"),
                    }
            ),
        }
)
public class HeapUsageGraphsDescription extends GraphsDefinitionProvider {

    // Passes the model only when the first GCRecord does not have peak_committed_mb defined. With
    // no GCRecord at all this filter fails, because isDefined then answers true.
    public static final class CPAOldFilter implements GraphDescriptionFilter {
        @Override
        public boolean isApplicable(final LogModel logModel) {
            return ! isDefined(logModel, GCRecord.class, "peak_committed_mb");
        }
    }

    // Exact complement of CPAOldFilter. It passes when peak_committed_mb is defined on the first
    // GCRecord, and also when the model holds no GCRecord. An empty model therefore gets the
    // variant whose After Collection Committed series starts hidden.
    public static final class CPANewFilter implements GraphDescriptionFilter {
        @Override
        public boolean isApplicable(final LogModel logModel) {
            return isDefined(logModel, GCRecord.class, "peak_committed_mb");
        }
    }

    // Answers whether the named public field is defined on records of klass, judging from the
    // first record only; later records are never checked. An empty list counts as defined.
    // Example: if there are three GCRecords and only the first defines peak_committed_mb, the
    // result is true.
    private static <T extends LogRecord> boolean isDefined(final LogModel logModel, final Class<T> klass, final String fieldName) {
        // The record list comes back through a raw type, so this cast to LogRecordsList<T> is
        // unchecked and nothing at this point verifies the element type.
        @SuppressWarnings({ "rawtypes", "unchecked" })
        final LogRecordsList<T> records = (LogRecordsList)logModel.getRecordsMap().getRecords(klass, null, null, null, null);
        try {
            // Order matters here. isEmpty is tested first, so get(0) is never reached on an empty
            // list. getField finds only public fields, including inherited ones, so a private or
            // misspelled name ends up in the catch below.
            return records.isEmpty() || records.get(0).isFieldDefined(klass.getField(fieldName));
        }
        catch (NoSuchFieldException | SecurityException ex) {
            // Reflection failures are rethrown as InternalError, which is an Error rather than an
            // Exception, so callers that catch Exception do not stop it. Only the exception's text
            // is kept; it is not attached as the cause.
            throw new InternalError(ex.toString());
        }
    }
}
