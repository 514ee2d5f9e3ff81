package com.lanmeno.log.gui.actions;

import com.lanmeno.log.gui.model.Context;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.util.Lookup;

/**
 * Action that works on an object of the given type found in the Context. It is enabled only while
 * the Context holds such an object.
 */
public abstract class GlobalContextAction<T> extends AbstractAction {

    private final Class<T> type;
    /**
     * Kept in a field: the lookup holds its listeners only as long as the result itself is reachable.
     */
    private final Lookup.Result<T> result;

    protected GlobalContextAction(Class<T> type) {
        this.type = type;
        this.result = Context.lookupResult(type);
        result.addLookupListener(e -> updateEnabled());
        updateEnabled();
    }

    private void updateEnabled() {
        // Reading the instances also makes the result report later changes.
        setEnabled(!result.allInstances().isEmpty());
    }

    /**
     * The event is not used, so callers may pass null. Nothing happens when the Context holds no
     * object of the type.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        T contextObject = Context.lookup(type);
        if (contextObject != null) {
            actionPerformed(contextObject);
        }
    }

    protected abstract void actionPerformed(T contextObject);
}
