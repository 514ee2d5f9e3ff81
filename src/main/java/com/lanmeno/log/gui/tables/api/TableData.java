package com.lanmeno.log.gui.tables.api;

import com.lanmeno.log.model.api.LogModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.openide.util.Lookup;

/**
 * Holds information needed for table in GUI.
 */
public final class TableData
{
    /**
     * Creates instance based on {@link LogModel} for specific log.
     * 
     * @param model log model to use. Data for tables to be
     *              fetched from this model.
     * 
     * @return {@link TableData} instance.
     */
    public static TableData create(LogModel model) {
        return new TableData(model);
    }
    
    
    // definitions for available tables.
    // available tables selected base on Description
    // and LogModel type. Additionally each
    // descriptior mentions LogRecords to grab data from.
    private final List<TableDefinition> definitions;
    
    // creates tables based on 'logModel'
    private TableData(LogModel logModel) {
        // A null model gives no tables. Each provider's definitions are merged into one list.
        List<? extends TableDefinition> tmp =
            logModel == null ? Collections.emptyList() :
            Lookup.getDefault().lookupAll(TablesDefinitionProvider.class).stream()
                .map((p) -> p.getTablesDefinition(logModel))
                .flatMap((c) -> c.stream())
                .collect(Collectors.toList());
        // clean possible duplicates and compare "hasData"
        Map<Integer, TableDefinition> map = new HashMap<>();
        // Duplicates share an ID. A definition with data always replaces an earlier one. One
        // without data is kept only if its ID has not been seen yet. So for an empty table
        // followed by a filled one, the filled one wins. Between two filled ones, the later wins.
        tmp.stream()
            .filter((d) -> d.hasData() || !map.containsKey(d.getID()))
            .forEach((d) -> {
                TableDefinition definition = map.put(d.getID(), d);
            });
        // sort
        this.definitions = new ArrayList<>(map.values());
        definitions.sort(new ComparatorImpl());
    }
    
    /**
     * @return number of different log parts.
     */
    public int getTablesCount() {
        return definitions.size();
    }
    
    /**
     * @return title for specific 'table' index.
     */
    public String getTableName(int index) {
        return definitions.get(index).getTitle();
    }
    
    /**
     * @return specific table.
     */
    public TableDefinition getTableDefinition(int index) {
        return definitions.get(index);
    }
    
    
    /**
     * Comparator for {@link TableDefinition}
     */
    private static class ComparatorImpl implements Comparator<TableDefinition>,Serializable
    {
        @Override
        public int compare(TableDefinition o1, TableDefinition o2) {
            // Tables go in ascending position, and ties are ordered by title.
            int graphPositionDelta = o1.getPosition() - o2.getPosition();
            if (graphPositionDelta != 0) return graphPositionDelta;
            return o1.getTitle().compareTo(o2.getTitle());
        }
    }
}
