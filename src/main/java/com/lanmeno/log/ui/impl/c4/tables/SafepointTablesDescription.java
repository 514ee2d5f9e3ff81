/*
 * Declares two unfiltered tables for model "C4" in category "SPS": one lists SafepointRecord rows
 * and the other lists CheckpointRecord rows. The class body is empty, so the annotation alone
 * defines both tables.
 */
package com.lanmeno.log.ui.impl.c4.tables;

import com.lanmeno.log.gui.tables.api.TablesDefinitionProvider;
import com.lanmeno.log.gui.tables.api.annotations.TableDescription;
import com.lanmeno.log.gui.tables.api.annotations.TablesDescription;
import com.lanmeno.log.parser.impl.c4.records.CheckpointRecord;
import com.lanmeno.log.parser.impl.c4.records.SafepointRecord;

@TablesDescription(
        model = "C4",
        category = "SPS",
        tables = {
            @TableDescription(title = "Safepoints [All]", source = SafepointRecord.class),
            @TableDescription(title = "Checkpoints [All]", source = CheckpointRecord.class)
        }
)
public final class SafepointTablesDescription extends TablesDefinitionProvider {
}
