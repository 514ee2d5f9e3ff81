/*
 * A node for one table whose ID comes from the table definition, whose lookup holds just that
 * definition, and whose display name is the given table name.
 */
package com.lanmeno.log.gui.ui.nodes;

import com.lanmeno.log.gui.tables.api.TableDefinition;

import org.openide.util.lookup.Lookups;

public final class TableNode extends Node{

	private final String tableName;

	public TableNode(String tableName, TableDefinition tableDefinition) {
		super(tableDefinition.getID(), Lookups.fixed(tableDefinition));
		this.tableName = tableName;
	}

	@Override
	public String getDisplayName() {
		return tableName;
	}
}
