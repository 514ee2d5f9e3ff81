/*
 * Keeps the change listeners of one source object and, on fireChange, sends each of them the same
 * ChangeEvent built with that source; a null listener is never added.
 */
package com.lanmeno.log.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the change listeners of a source and notifies them.
 */
public final class ChangeSupport {

    /**
     * A copy-on-write list, so a listener may add or remove listeners during fireChange while the
     * running loop keeps the list as it was when the loop began.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Object source;

    public ChangeSupport(Object source) {
        this.source = source;
    }

    public void addChangeListener(ChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public void fireChange() {
        if (!listeners.isEmpty()) {
            ChangeEvent event = new ChangeEvent(source);
            listeners.forEach(l -> l.stateChanged(event));
        }
    }
}
