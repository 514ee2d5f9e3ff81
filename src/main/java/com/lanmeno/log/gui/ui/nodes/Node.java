/*
 * Base for tree nodes: each carries an integer ID and exposes the given lookup wrapped in a
 * ProxyLookup, using its display name as its string form.
 */
package com.lanmeno.log.gui.ui.nodes;

import org.openide.util.Lookup;
import org.openide.util.lookup.ProxyLookup;

public abstract class Node implements Lookup.Provider{

	private final ProxyLookup lookup;
	private final int id;

	protected Node(int id, Lookup lookup){
		this.lookup = new ProxyLookup(lookup);
		this.id = id;
	}

	@Override
	public Lookup getLookup() {
		return lookup;
	}

	public abstract String getDisplayName();

	@Override
	public String toString() {
		return getDisplayName();
	}

	public int getID() {
		return id;
	}
}
