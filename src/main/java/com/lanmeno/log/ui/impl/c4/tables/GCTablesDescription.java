/*
 * Declares three tables of GCRecord rows for model "C4" under category "GC" through the
 * TablesDescription annotation: all records, records picked by filter "isNew" and records picked
 * by filter "isOld". The class body is empty, so the annotation alone defines what the
 * TablesDefinitionProvider base gets.
 */
package com.lanmeno.log.ui.impl.c4.tables;

import com.lanmeno.log.gui.tables.api.TablesDefinitionProvider;
import com.lanmeno.log.gui.tables.api.annotations.TableDescription;
import com.lanmeno.log.gui.tables.api.annotations.TablesDescription;
import com.lanmeno.log.parser.impl.c4.records.GCRecord;

@TablesDescription(
        model = "C4",
        category = "GC",
        tables = {
            @TableDescription(title = "GC Data [All]", source = GCRecord.class),
            @TableDescription(title = "GC Data [New]", source = GCRecord.class, filter = "isNew"),
            @TableDescription(title = "GC Data [Old]", source = GCRecord.class, filter = "isOld")
        }
)
public final class GCTablesDescription extends TablesDefinitionProvider {
}
