/*
 * Declares a single unfiltered "SysInfo" table of SysinfoRecord rows for model "C4" under category
 * "SysInfo", with the annotation as the class's only content.
 */
package com.lanmeno.log.ui.impl.c4.tables;

import com.lanmeno.log.gui.tables.api.TablesDefinitionProvider;
import com.lanmeno.log.gui.tables.api.annotations.TableDescription;
import com.lanmeno.log.gui.tables.api.annotations.TablesDescription;
import com.lanmeno.log.parser.impl.c4.records.SysinfoRecord;

@TablesDescription(
        model = "C4",
        category = "SysInfo",
        tables = {
            @TableDescription(title = "SysInfo", source = SysinfoRecord.class)
        }
)
public final class SysinfoTablesDescription extends TablesDefinitionProvider {
}
