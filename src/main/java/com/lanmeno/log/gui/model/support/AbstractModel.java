/*
 * Gives Model implementations listener registration and notification through one ChangeSupport
 * bound to this model; subclasses call fireChange after their state changes.
 */
package com.lanmeno.log.gui.model.support;

import com.lanmeno.log.gui.model.Model;
import com.lanmeno.log.utils.ChangeSupport;

import javax.swing.event.ChangeListener;

/**
 * Implements common for all Model instances functionality.
 * 
 */
public abstract class AbstractModel implements Model {

	private final ChangeSupport cs = new ChangeSupport(this);

	@Override
	public final void addChangeListener(ChangeListener listener) {
		cs.addChangeListener(listener);
	}

	@Override
	public final void removeChangeListener(ChangeListener listener) {
		cs.removeChangeListener(listener);
	}

	/**
	 * Final, so subclasses cannot replace this notification path.
	 */
	protected final void fireChange() {
		cs.fireChange();
	}
}
