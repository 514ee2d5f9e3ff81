/*
 * Describes one ready-to-draw graph: the annotation that configures it, its category, its ordered
 * list of data series, an optional label converter and the log model it came from.
 * GraphsDefinitionProvider builds it once the series are populated. Most getters then read
 * straight from the GraphDescription, while a few derive values: the ID, the y-axis label, a file
 * name and initial visibility. Series indices used by getRecord and
 * getInitialSeriesVisibilityState both follow the order of getGraphData.
 */
package com.lanmeno.log.gui.graphs.api;

import com.lanmeno.log.gui.graphs.annotations.GraphDescription;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogRecordsList;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.spi.LogRecordLabelConverter;

import java.util.List;

public final class GraphDefinition {
    private final int                                       id;
    private final GraphDescription                          descr;
    private final GraphCategory                             category;
    private final List<DataSeries>                          data;
    private final LogRecordLabelConverter                    labelConverter;
    private final LogModel                                  logModel;
    
    GraphDefinition(LogModel logModel, GraphCategory category, GraphDescription descr, List<DataSeries> data, LogRecordLabelConverter labelConverter) {
        this.logModel = logModel;
        this.descr = descr;
        this.category = category;
        this.data = data;
        this.labelConverter = labelConverter;
        // The ID hashes the log UID, category name and title together. Graphs of one log with the
        // same category and title therefore get the same ID, which is why distinct graphs need
        // "{dv}" in their titles to stay apart.
        this.id = (logModel.getLogUID() + getCategoryName() + getTitle()).hashCode();
    }
    
    public  String getTitle() {
        return descr.title();
    }
    
    public  LogUnits getUnits() {
        return descr.units();
    }
    
    public String getCategoryName() {
        return category.name;
    }
    
    public GraphCategory getCategory() {
        return category;
    }
    
    public  int getID() {
        return id;
    }
    
    public  int  getPosition() {
        return descr.position();
    }
    
    public String getXLabel() {
        return descr.xlabel();
    }
    
    /**
     * Example: with no explicit ylabel and units abbreviated "ms", the label is "Value (ms)"; with
     * an empty abbreviation it is just "Value".
     */
    public String getYLabel() {
        String label = descr.ylabel();
        if (label.isEmpty()) {
            String units = getUnits().getAbbreviation();
            label = "Value" + (units.isEmpty() ? "" : " (" + units + ")");
        }
        return label;
    }
    
    public List<DataSeries> getGraphData() {
        return data;
    }
    
    /**
     * The series index counts from the start of getGraphData, where the provider places
     * distinct-value series before plain ones.
     */
    public LogRecord getRecord(int seriesIndex, int itemIndex) {
        return getGraphData().get(seriesIndex).getData().get(itemIndex);
    }
    
    public LogRecordLabelConverter getLabelConverter() {
        return labelConverter;
    }
    
    /**
     * Builds a name from "category title" by keeping letters and digits and turning each run of
     * other characters into a single underscore. Characters before the first letter or digit are
     * dropped, and trailing underscores are trimmed. For example, "Network" and "Bytes / sec" give
     * "Network_Bytes_sec". The combined text needs at least one letter or digit, or the trim loop
     * reads charAt(-1) and throws.
     */
    public  String getDefaultSaveAsFileName() {
        StringBuilder sb = new StringBuilder();
        boolean inChar = false;
        for(char c : (getCategoryName() + " " + descr.title()).toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                inChar = true;
                sb.append(c);
            } else if (inChar) {
                sb.append('_');
                inChar = false;
            }
        }
        while(sb.charAt(sb.length() - 1) == '_') {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }
    
    /**
     * True as soon as any series holds a record. A graph with no series counts as empty, because
     * allMatch on an empty stream is true.
     */
    public boolean hasData() {
        return !getGraphData().stream().map(DataSeries::getData).allMatch(LogRecordsList::isEmpty);
    }
    
    public boolean[] getInitialSeriesVisibilityState() {
        boolean[] result = new boolean[data.size()];
        int i = 0;
        for(DataSeries dataSeries : data) {
            // Only the exact string "hidden" starts a series invisible.
            result[i++] = !dataSeries.getDefaultState().equals("hidden");
        }
        return result;
    }
    
    public LogModel getLogModel() {
        return logModel;
    }
}
