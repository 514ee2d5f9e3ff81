/*
 * Declares, only through annotations, the charts for code cache flushing data of the C4 model. The
 * class body is empty; it extends GraphsDefinitionProvider and carries a GraphsDescription whose
 * two graphs plot fields read from CodeCacheFlushingRecord. Nothing is computed here. Each series
 * refers to a record field only by its string name, so these strings and the record's field names
 * have to stay in step. The first graph plots a count for each code blob kind and the second plots
 * the sizes of the same kinds.
 */
package com.lanmeno.log.ui.impl.c4.charts;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.gui.graphs.annotations.GraphsDescription;
import com.lanmeno.log.gui.graphs.api.GraphsDefinitionProvider;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.records.CodeCacheFlushingRecord;

/**
 * Both graphs list the same eleven blob kinds in the same order, with matching labels and colours,
 * so each kind keeps its colour when switching between the count graph and the size graph. The
 * size graph adds a twelfth series, Total, read from used_all_types, in a colour no other series
 * uses. The count graph uses CODEBLOBS units, while the size graph reads the *_size_in_bytes
 * fields under MEGABYTES units. Positions 0 and 1 set the order of the two graphs within this
 * category, and position 100 sets the category's place among the C4 categories.
 */
@GraphsDescription(model = "C4", category = "Code Cache Details", position = 100, graphs = {
        @GraphDescription(title = "Code Blobs", position = 0, units = LogUnits.CODEBLOBS, series = {
                @GraphSeries(color ="#3774A6", source = CodeCacheFlushingRecord.class, field = "made_not_entrant",  label = "Made Not Entrant"),
                @GraphSeries(color ="#D91414", source = CodeCacheFlushingRecord.class, field = "flushed",  label = "Flushed"),
                @GraphSeries(color ="#92AB61", source = CodeCacheFlushingRecord.class, field = "freed_total",  label = "Freed Total"),
                @GraphSeries(color ="#826B9A", source = CodeCacheFlushingRecord.class, field = "c2i_adapters",  label = "C2I Adapters"),
                @GraphSeries(color ="#DF833E", source = CodeCacheFlushingRecord.class, field = "methodstubs",  label = "Method Stubs"),
                @GraphSeries(color ="#9EB6D2", source = CodeCacheFlushingRecord.class, field = "native_wrappers",  label = "Native Wrappers"),
                @GraphSeries(color ="#DCA7A6", source = CodeCacheFlushingRecord.class, field = "c1_compiles",  label = "C1 Compiles"),
                @GraphSeries(color ="#15EBEB", source = CodeCacheFlushingRecord.class, field = "c2_compiles",  label = "C2 Compiles"),
                @GraphSeries(color ="#FF7F00", source = CodeCacheFlushingRecord.class, field = "monitors",  label = "Monitors"),
                @GraphSeries(color ="#FF00FF", source = CodeCacheFlushingRecord.class, field = "vtablestubs",  label = "VTable Stubs"),
                @GraphSeries(color ="#7FFF00", source = CodeCacheFlushingRecord.class, field = "mh_adapters",  label = "MH Adapters"),
        }),
        @GraphDescription(title = "Code Blobs Size", position = 1, units = LogUnits.MEGABYTES, series = {
                @GraphSeries(color ="#3774A6", source = CodeCacheFlushingRecord.class, field = "made_not_entrant_size_in_bytes",  label = "Made Not Entrant"),
                @GraphSeries(color ="#D91414", source = CodeCacheFlushingRecord.class, field = "flushed_size_in_bytes",  label = "Flushed"),
                @GraphSeries(color ="#92AB61", source = CodeCacheFlushingRecord.class, field = "freed_total_size_in_bytes",  label = "Freed Total"),
                @GraphSeries(color ="#826B9A", source = CodeCacheFlushingRecord.class, field = "c2i_adapters_size_in_bytes",  label = "C2I Adapters"),
                @GraphSeries(color ="#DF833E", source = CodeCacheFlushingRecord.class, field = "methodstubs_size_in_bytes",  label = "Method Stubs"),
                @GraphSeries(color ="#9EB6D2", source = CodeCacheFlushingRecord.class, field = "native_wrappers_size_in_bytes",  label = "Native Wrappers"),
                @GraphSeries(color ="#DCA7A6", source = CodeCacheFlushingRecord.class, field = "c1_compiles_size_in_bytes",  label = "C1 Compiles"),
                @GraphSeries(color ="#15EBEB", source = CodeCacheFlushingRecord.class, field = "c2_compiles_size_in_bytes",  label = "C2 Compiles"),
                @GraphSeries(color ="#FF7F00", source = CodeCacheFlushingRecord.class, field = "monitors_size_in_bytes",  label = "Monitors"),
                @GraphSeries(color ="#FF00FF", source = CodeCacheFlushingRecord.class, field = "vtablestubs_size_in_bytes",  label = "VTable Stubs"),
                @GraphSeries(color ="#7FFF00", source = CodeCacheFlushingRecord.class, field = "mh_adapters_size_in_bytes",  label = "MH Adapters"),
                @GraphSeries(color ="#00A000", source = CodeCacheFlushingRecord.class, field = "used_all_types",  label = "Total")
        })
})
public class CodeCacheGraphsDescription extends GraphsDefinitionProvider {
}
