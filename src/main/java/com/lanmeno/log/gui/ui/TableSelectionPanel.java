/*
 * Selection tree listing the tables in the TableData currently held by Context. The lookup
 * listener stores the latest TableData in a field and schedules updateModel on the event thread.
 * createRootNode then builds one TableNode per table under a "Tables" node. The constructor runs
 * the listener once so any data already present is shown immediately.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.tables.api.TableData;
import com.lanmeno.log.gui.tables.api.TableDefinition;
import com.lanmeno.log.gui.ui.nodes.Node;
import com.lanmeno.log.gui.ui.nodes.TableNode;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class TableSelectionPanel extends SelectionPanel<TableNode>  {
    
    private final Lookup.Result<TableData> lookupResult;
    /**
     * Volatile so the value written by resultChanged is visible when createRootNode later runs on
     * the event thread.
     */
    private volatile TableData data = null;
    
    public TableSelectionPanel() {
        lookupResult = Context.lookupResult(TableData.class);
        LookupListenerImpl listener = new LookupListenerImpl();
        lookupResult.addLookupListener(listener);
        listener.resultChanged(null);
    }

    @Override
    protected TreeNode createRootNode() {
        TableData current = data;
        if (current == null) {
            // With no table data, the tree gets a bare root with no children; since the root is
            // hidden, the tree appears empty.
            return new DefaultMutableTreeNode();
        }
        int tc = current.getTablesCount();
        Node[] tables = new TableNode[tc];
        for (int i = 0; i < tc; i++) {
            TableDefinition td = current.getTableDefinition(i);
            tables[i] = new TableNode(current.getTableName(i), td);
        }
        // DynamicUtilTreeNode wraps each array element as a child node, so every table becomes a
        // leaf under "Tables".
        return new JTree.DynamicUtilTreeNode("Tables", tables);
    }

    private class LookupListenerImpl implements LookupListener {

        @Override
        public void resultChanged(LookupEvent le) {
            data = Context.lookup(TableData.class);
            // The Context lookup is read immediately, while the tree is rebuilt later on the event
            // thread from whatever the data field holds at that time.
            SwingUtilities.invokeLater(TableSelectionPanel.this::updateModel);
        }
    }
}
