/*
 * Steps the selection along one series of a single graph. Each controller is bound to one
 * GraphDefinition and answers only for elements of that same instance, compared by identity; for
 * other elements it returns false or null. Moves keep the series index and clamp the item index to
 * 0..totalItems-1.
 */
package com.lanmeno.log.gui.utils.jfreechart;

import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.model.SelectionController;

public final class JFreeChartElementSelectionController extends SelectionController<JFreeChartRecordElement> {

    private final GraphDefinition graphDefinition;

    private JFreeChartElementSelectionController(GraphDefinition graphDefinition) {
        super(JFreeChartRecordElement.class);
        this.graphDefinition = graphDefinition;
    }

    /**
     * Creates a fresh controller on every call; each JFreeChartRecordElement registers its own.
     */
    static JFreeChartElementSelectionController get(GraphDefinition graphDefinition) {
        return new JFreeChartElementSelectionController(graphDefinition);
    }

    @Override
    public boolean hasNext(JFreeChartRecordElement element) {
        if (graphDefinition != element.graphDefinition) {
            return false;
        }
        return element.itemIndex < element.totalItems - 1;
    }

    @Override
    public boolean hasPrevious(JFreeChartRecordElement element) {
        if (graphDefinition != element.graphDefinition) {
            return false;
        }
        return element.itemIndex > 0;
    }

    @Override
    public JFreeChartRecordElement getPrevious(JFreeChartRecordElement element) {
        if (graphDefinition != element.graphDefinition) {
            return null;
        }
        // The index is clamped at 0, so the first item maps to itself: itemIndex 0 gives max(0,
        // -1) = 0.
        return JFreeChartRecordElement.create(graphDefinition, element.seriesIndex, Math.max(0, element.itemIndex - 1), element.totalItems);
    }

    @Override
    public JFreeChartRecordElement getNext(JFreeChartRecordElement element) {
        if (graphDefinition != element.graphDefinition) {
            return null;
        }
        // With totalItems 5 and itemIndex 4, min(4, 5) keeps index 4, so the last item maps to
        // itself.
        return JFreeChartRecordElement.create(graphDefinition, element.seriesIndex, Math.min(element.totalItems - 1, element.itemIndex + 1), element.totalItems);
    }
}
