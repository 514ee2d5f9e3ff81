package com.lanmeno.log.parser;

import com.lanmeno.log.gui.graphs.api.DataSeries;
import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.graphs.api.PlotData;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogRecordsList;
import com.lanmeno.log.utils.ProgressModel;

import java.util.ArrayList;
import java.util.List;

import static com.lanmeno.log.parser.LogParserKindsTest.parse;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A chart's series as the window and the reports draw them, from the descriptions of a parsed log.
 */
public class ChartSeriesTest {

    @Test
    public void parallelUnifiedChartsSplitCyclesByGeneration() throws Exception {
        // two young pauses (0.52 s, 2.7 s) and a full one (1.64 s), each kind numbered from 0
        assertEquals("[[0.0, 1.0], [0.0]]", series("pgcu.log", "GC Count").toString());
        assertEquals("[[Allocation Failure, Allocation Failure], [Ergonomics]]", series("pgcu.log", "GC Reason").toString());
    }

    @Test
    public void g1SurvivorsUseAfterGc() throws Exception {
        // Survivors: 0.0B->3072.0K
        assertEquals(3.0, (double) series("g1.log", "Survivors Regions").get(1).get(0), 1e-9);
    }

    /**
     * Each series' points: the aggregated value where the series has one, else the value, as its
     * label where the chart has a label converter.
     */
    private static List<List<Object>> series(String log, String title) throws Exception {
        GraphDefinition gd = PlotData.create(parse(log).lookup(LogModel.class), new ProgressModel()).getGraphDefinitions().stream()
                .filter(d -> d.getTitle().equals(title)).findFirst().get();
        List<List<Object>> series = new ArrayList<>();
        for (DataSeries ser : gd.getGraphData()) {
            List<Object> points = new ArrayList<>();
            LogRecordsList.LogRecordsIterator<LogRecord> it = ser.getData().iterator();
            while (it.hasNext()) {
                LogRecord record = it.next();
                Double value = it.getAggregatedValue() != null ? it.getAggregatedValue() : ser.getConverter().getValue(record);
                points.add(gd.getLabelConverter() == null ? value : gd.getLabelConverter().convert(value));
            }
            series.add(points);
        }
        return series;
    }
}
