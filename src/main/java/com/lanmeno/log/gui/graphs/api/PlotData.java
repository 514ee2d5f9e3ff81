package com.lanmeno.log.gui.graphs.api;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.utils.ProgressModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.openide.util.Lookup;

/**
 * Container for the graph definitions available for a log.
 * <p>
 * Graph definitions provided by different providers may share the same ID. Such duplicates are deduplicated: only one
 * definition per ID is retained, preferring the one that has data. If more than one duplicate has data, a warning is
 * logged and the first one is retained.
 */
public final class PlotData {

    private final List<GraphDefinition> definitions;

    /**
     * Create new PlotData from already sorted graph definitions.
     * 
     * @param definitions the graph definitions
     */
    private PlotData(List<GraphDefinition> definitions) {
        this.definitions = definitions;
    }

    /**
     * Creates PlotData based on specific {@code logModel}
     * 
     * @param logModel source containing all data for all the graph definitions
     * @param progress model to publish progress into
     * @return PlotData with deduplicated and sorted graph definitions
     */
    public static PlotData create(LogModel logModel, ProgressModel progress) {
        List<? extends GraphDefinition> tmp = createDefinitions(logModel);
        // The maximum is one step per definition plus one final step after sorting. For example,
        // 10 definitions give a maximum of 11.
        progress.setMaximum(tmp.size() + 1);
        Map<Integer, ? extends GraphDefinition> map = tmp.stream()
                // update progress model
                .peek((gd) -> progress.addProgress(1L))
                // create de-duplicated graph definitions mapping
                .collect(Collectors.toMap(
                        GraphDefinition::getID,
                        Function.identity(),
                        (gd1, gd2) -> {
                            // This merge runs only for two definitions with the same ID. gd1 is
                            // kept when it has data; otherwise gd2 is kept, even if gd2 has no
                            // data either.
                            if (gd1.hasData() && gd2.hasData()) {
                                String msg = String.format("Both GDs have data! %s/%s and %s/%s",
                                        gd1.getCategoryName(), gd1.getTitle(),
                                        gd2.getCategoryName(), gd2.getTitle());
                                Logger.getLogger(PlotData.class.getName()).log(Level.WARNING, msg);
                            }
                            return gd1.hasData() ? gd1 : gd2;
                        }
                ));
        // After merging, IDs are unique, so lookups by ID match at most one definition.
        List<GraphDefinition> definitions = new ArrayList<>(map.values());
        // The index-based getters rely on this order, so the sort must finish before the list is
        // published.
        definitions.sort(new ComparatorImpl());
        progress.addProgress(1L);
        return new PlotData(definitions);
    }

    /**
     * Creates list of graph definitions for a specific {@code logModel}
     * 
     * @param logModel to search for all {@link GraphsDefinitionProvider} instances from
     * @return list of {@link GraphDefinition}s containing data for specific {@code LogModel}
     */
    private static List<? extends GraphDefinition> createDefinitions(LogModel logModel) {
        // A null model yields no graphs, so create then produces an empty PlotData with a progress
        // maximum of 1.
        if (logModel == null) {
            return Collections.emptyList();
        }
        return Lookup.getDefault().lookupAll(GraphsDefinitionProvider.class)
                .parallelStream()
                .map(p -> p.getGraphsDefinition(logModel))
                .flatMap(Collection::stream)
                .collect(Collectors.toList())
                ;
    }

    public List<GraphDefinition> getGraphDefinitions() {
        // This is a read-only view of the internal list, not a copy.
        return Collections.unmodifiableList(definitions);
    }

    public int getGraphsCount() {
        return definitions.size();
    }

    public String getGraphName(final int index) {
        return getGraphDefinition(index).getTitle();
    }

    public String getGraphCategory(final int index) {
        return getGraphDefinition(index).getCategoryName();
    }

    public GraphDefinition getGraphDefinition(final int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getGraphsCount() - 1.
        return definitions.get(index);
    }

    public String getGraphNameByID(final int id) {
        GraphDefinition gd = getGraphDefinitionByID(id);
        // Returns null when no definition has the given ID.
        return gd == null ? null : gd.getTitle();
    }

    public GraphDefinition getGraphDefinitionByID(final int id) {
        // Linear scan; because IDs are unique after create, findAny returns the only match or
        // null.
        return definitions.stream().filter(d -> d.getID() == id).findAny().orElse(null);
    }

    /**
     * Orders graph definitions by category position, category name, graph position and finally title.
     */
    private static class ComparatorImpl implements Comparator<GraphDefinition>, Serializable {

        @Override
        public int compare(GraphDefinition o1, GraphDefinition o2) {
            // Lower positions sort first; names and titles break ties in natural String order.
            int categoryPositionDelta = o1.getCategory().position - o2.getCategory().position;
            if(categoryPositionDelta != 0)
                return categoryPositionDelta;
            int categoryNameDelta = o1.getCategoryName().compareTo(o2.getCategoryName());
            if(categoryNameDelta != 0)
                return categoryNameDelta;
            int graphPositionDelta = o1.getPosition() - o2.getPosition();
            if(graphPositionDelta != 0)
                return graphPositionDelta;
            return o1.getTitle().compareTo(o2.getTitle());
        }
    }
    
}
