package com.lanmeno.log.gui.model;

import javax.swing.event.ChangeListener;

/**
 * Common model interface
 */
public interface Model {

    /**
     * Adds standard {@linkplain ChangeListener}
     *
     * @param listener standard {@linkplain ChangeListener} instance
     */
    public void addChangeListener(final ChangeListener listener);

    /**
     * Removes standard {@linkplain ChangeListener}
     *
     * @param listener standard {@linkplain ChangeListener} instance
     */
    public void removeChangeListener(final ChangeListener listener);
}
