/*
 * A node for one graph of a log file, carrying the graph definition's ID, a display name and a
 * tag.
 */
package com.lanmeno.log.gui.ui.nodes;

import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.model.api.LogFile;

import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

public final class GraphNode extends Node{

	private final String graphName;
	private final String tag;

	public GraphNode(LogFile logFile, String graphName, GraphDefinition graphDefinition, String tag) {
		// Lookups for LogFile or GraphDefinition hit the fixed pair first, ahead of anything in
		// the log file's own lookup.
		super(graphDefinition.getID(), new ProxyLookup(Lookups.fixed(logFile, graphDefinition), logFile.getLookup()));
		this.graphName = graphName;
		this.tag = tag;
	}

	@Override
	public String getDisplayName() {
		return graphName;
	}

	public String getTag() {
		return tag;
	}

}
