/*
 * Content panel that shows one table definition in a TableView with a graph preview panel below
 * it. It passes the preview panel's lookup to ContentPanel, and instances are built only through
 * create.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.tables.api.TableDefinition;

import java.awt.BorderLayout;

public final class TablePanel extends ContentPanel {

    private TablePanel(TableDefinition tableDefinition, GraphPreviewPanel previewPanel) {
        super(previewPanel.getLookup());
        setLayout(new BorderLayout());
        TableView tableView = new TableView(tableDefinition);
        add(tableView, BorderLayout.CENTER);
        add(previewPanel, BorderLayout.SOUTH);
    }

    static ContentPanel create(TableDefinition td) {
        return new TablePanel(td, new GraphPreviewPanel());
    }

}
