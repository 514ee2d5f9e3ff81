/*
 * Writes the loaded log files as one indented JSON document with three sections in order: a
 * summary of facts from the first file, a flat list of all available charts, then each file's
 * name, paths and chart data. The public static dump opens a formatted JSONWriter and runs these
 * sections on one instance; the writer's constructor opens the root object and its close ends it.
 * Chart series are reduced to at most four points per time bucket. The bucket width is the common
 * time span of all files divided by the requested bucket count. Progress advances one step per
 * graph definition written, against a maximum set before any output.
 */
package com.lanmeno.loganalyzer.cli.dump.json;

import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.graphs.api.PlotData;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.DisplayTimeModel;
import com.lanmeno.log.gui.model.spi.LogSummaryToUIModelConverter;
import com.lanmeno.log.model.api.LogFile;
import com.lanmeno.log.model.api.LogFilesModel;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogRecordsList;
import com.lanmeno.log.model.api.LogTimeModel;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.spi.LogDataConverter;
import com.lanmeno.log.model.spi.LogRecordLabelConverter;
import com.lanmeno.log.parser.support.TimeAdjustmentSupport;
import com.lanmeno.log.utils.ProgressModel;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

public final class JSONDumper
{
    /**
     * Static scratch buffer shared by every outDataPoint call. It always starts with "[", so
     * resetting its length to 1 keeps the opening bracket. fmt formats numbers into it with the US
     * locale, so the decimal separator is a dot.
     */
    private static final StringBuilder buf = new StringBuilder("[");
    private static final Formatter fmt = new Formatter(buf, Locale.US);

    private final ProgressModel progressModel;
    private final LogFilesModel logFilesModel;
    /**
     * Number of equal time slices the common time span is split into; each series writes at most
     * four points per slice.
     */
    private final int numberOfBuckets;
    private final JSONWriter writer;

    private JSONDumper(final LogFilesModel logFilesModel, final JSONWriter writer,
        final int numberOfBuckets, final ProgressModel progressModel)
    {
        this.logFilesModel = logFilesModel;
        this.writer = writer;
        this.numberOfBuckets = numberOfBuckets;
        this.progressModel = progressModel;
    }

    /**
     * Writes nothing at all, not even an empty object, when there are no log files. Otherwise
     * try-with-resources closes the writer, and through its PrintWriter the stream, after the
     * dump, including on failure.
     */
    public static void dump(final LogFilesModel logFilesModel,
        final OutputStream out, final int numberOfBuckets,
        final ProgressModel progressModel) throws IOException
    {
        if (!logFilesModel.getLogFiles().isEmpty())
            try (JSONWriter writer = JSONWriter.formatted(out))
                { new JSONDumper(logFilesModel, writer, numberOfBuckets, progressModel).dump(); }
    }

    private void dump()
    {
        // The maximum is the total number of graph definitions across all files;
        // dumpGraphDefinition adds one after each chart it writes.
        progressModel.setMaximum(graphDefinitions().count());
        dumpSummary();
        dumpAvailableCharts();
        dumpGraphDefinitions();
    }

    private void dumpSummary()
    {
        // Only the first file feeds the summary; the static dump has already checked that the list
        // is non-empty. The global Context is set to this file's lookup plus a DisplayTimeModel
        // built from its LogTimeModel before the converter is created and run.
        final LogFile logFile = logFilesModel.getLogFiles().get(0);
        Context.setContext(new ProxyLookup(logFile.getLookup(), Lookups.fixed(DisplayTimeModel.create(logFile.lookup(LogTimeModel.class)))));
        final LogSummaryToUIModelConverter summaryConverter = LogSummaryToUIModelConverter.create();
        // When no converter is available, the "summary" key is left out entirely.
        if (summaryConverter != null)
        {
            final LogFactsCollector logFactsCollector = new LogFactsCollector();
            summaryConverter.convert(logFactsCollector);
            // Facts is a map of maps, so dumpObject writes it as nested arrays:
            // "facts":[{"n":section,"v":[{"n":name,"v":value}]}]. endObject sits in finally so the
            // summary object is closed even if writing a fact fails.
            try
                { writer.startObject("summary"); writer.dumpObject("facts", logFactsCollector.facts); }
            finally
                { writer.endObject(); }
        }
    }

    private void dumpAvailableCharts()
    {
        // Written with single quotes, which are then turned into double quotes; each chart becomes
        // {"c":category,"n":title,"id":file name}. This local shadows the static Formatter.
        final String fmt = "{'c':'%s','n':'%s','id':'%s'}".replace('\'', '"');
        // All charts are joined onto one line, so the array holds a single element line.
        writeArray("available_charts",
            () -> writer.println(graphDefinitions().map(
                gd -> String.format(fmt, escape(gd.getCategoryName()), escape(gd.getTitle()), escape(gd.getDefaultSaveAsFileName())))
                    .collect(Collectors.joining(","))));
    }

    private void dumpGraphDefinitions()
    {
        final TimeUnit relativeTimeUnits = TimeUnit.SECONDS;
        final LogTimeModel compoundTimeModel = LogTimeModel.getCompoundLogTimeModelAndFixupLogModels(logFilesModel.getLogFiles());
        final double startTs = compoundTimeModel.getFirstEventRelativeTimestamp().getInUnits(LogUnits.of(relativeTimeUnits));
        final double endTs = compoundTimeModel.getLastEventRelativeTimestamp().getInUnits(LogUnits.of(relativeTimeUnits));
        // One width is shared by every file and series. Example: events from 0 s to 600 s with 300
        // buckets give 2 s buckets. If all events share one timestamp, the width is 0 and (rTs -
        // startTs) / 0 is NaN. The int cast of NaN is 0, so every record then lands in bucket 0.
        final double bucketLen = (endTs - startTs) / numberOfBuckets;
        writeArray("graphs", () ->
            logFilesModel.getLogFiles().forEach(f ->
        {
            final LogModel logModel = f.lookup(LogModel.class);
            writer.startObject(null);
            writer.dumpObject("logName", logModel.getLogName());
            writer.startArray("files");
            // Paths are quoted and escaped here and joined on one line, because println writes its
            // text as given.
            writer.println(logModel.getPaths().stream().map(p -> "\"" + escape(p.toString()) + "\"").collect(Collectors.joining(",")));
            writer.endArray();
            final PlotData plotData = f.lookup(PlotData.class);
            writer.startArray("charts");
            // Files without PlotData still get an empty charts array. Their definitions are dumped
            // inside TimeAdjustmentSupport.withLogModel for this file's model.
            if (plotData != null)
                TimeAdjustmentSupport.withLogModel(logModel, () ->
                    plotData.getGraphDefinitions().forEach(gd -> dumpGraphDefinition(gd, startTs, endTs, bucketLen, relativeTimeUnits)));
            writer.endArray();
            writer.endObject();
        }));
    }

    /**
     * Writes one chart object with its metadata and one entry per series. Each series's data is a
     * list of [seconds, value] pairs reduced per bucket. One progress step is counted at the end.
     */
    private void dumpGraphDefinition(final GraphDefinition gd,
        final double startTs, final double endTs, final double bucketLen,
        final TimeUnit relativeTimeUnits)
    {
        writer.startObject(null);
        writer.dumpObject("id", gd.getDefaultSaveAsFileName());
        writer.dumpObject("category", gd.getCategoryName());
        writer.dumpObject("name", gd.getTitle());
        writer.dumpObject("time_units", relativeTimeUnits.name().toLowerCase());
        writer.dumpObject("data_label", gd.getYLabel());
        writer.dumpObject("data_units", gd.getUnits().name().toLowerCase());
        final LogRecordLabelConverter labelsConverter = gd.getLabelConverter();
        // ylabels is written only when the definition has a label converter; dumpObject picks its
        // JSON shape from the runtime type of getLabels().
        if (labelsConverter != null)
            writer.dumpObject("ylabels", labelsConverter.getLabels());
        writer.startArray("series");
        gd.getGraphData().forEach(ser ->
        {
            final LogDataConverter converter = ser.getConverter();
            writer.startObject(null);
            writer.dumpObject("name", ser.getLabel());
            final Color color = ser.getColor();
            // Color(255,128,0) gives "#ff8000"; alpha is not written.
            writer.dumpObject("color", String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()));
            writer.startArray("data");
            // Per-bucket state holds the first (in), last (out), minimum and maximum points seen
            // so far. inTs == null means the current bucket has no point yet.
            Double inTs = null, inVal = null;
            Double outTs = null, outVal = null;
            Double minTs = null, minVal = null;
            Double maxTs = null, maxVal = null;
            // A first record in bucket 0 takes the inTs == null branch. A first record in a later
            // bucket takes the change branch, finds nothing to flush and starts that bucket.
            int bucketNo = 0;
            final LogRecordsList<? extends LogRecord> records = ser.getData();
            final LogRecordsList.LogRecordsIterator<? extends LogRecord> it = records.iterator();
            while (it.hasNext())
            {
                final LogRecord record = it.next();
                // Fractional, as getEventRelativeTimestamp(TimeUnit) would truncate to whole units
                final double rTs = record.getEventRelativeTimestamp().getInUnits(LogUnits.of(relativeTimeUnits));
                // COUNT and SUM series carry an aggregated value; records without a value are skipped.
                Double value = it.getAggregatedValue();
                if (value == null)
                    value = converter.getValue(record);
                if (value == null)
                    continue;
                final double rValue = value;
                // Cast truncates toward zero. With startTs 10 and bucketLen 2, a record at 15
                // gives 2.5, so bucket 2.
                final int rBucket = (int) ((rTs - startTs) / bucketLen);
                // Any change of bucket number, in either direction, flushes the points collected
                // so far.
                if (rBucket != bucketNo)
                {
                    // Flush the finished bucket: its first, min and max (in time order) and last points
                    if (inTs != null)
                    {
                        // Writes the first point, then min and max in time order, then the last
                        // point. Each is written only if strictly later than the point written
                        // before it, so a point that coincides with one already written is not
                        // repeated. Example: (10,5),(10.5,1),(11,9),(11.5,4) writes all four
                        // points, while (10,1),(11,9) writes (10,1) and (11,9) once each.
                        double ts = inTs;
                        outDataPoint(writer, inTs, inVal);
                        if (minTs < maxTs)
                        {
                            if (minTs > ts)
                            {
                                outDataPoint(writer, minTs, minVal);
                                ts = minTs;
                            }
                            if (maxTs > ts)
                            {
                                outDataPoint(writer, maxTs, maxVal);
                                ts = maxTs;
                            }
                        }
                        else
                        {
                            if (maxTs > ts)
                            {
                                outDataPoint(writer, maxTs, maxVal);
                                ts = maxTs;
                            }
                            if (minTs > ts)
                            {
                                outDataPoint(writer, minTs, minVal);
                                ts = minTs;
                            }
                        }
                        if (outTs > ts)
                            outDataPoint(writer, outTs, outVal);
                    }
                    // The new bucket starts with this record as its first, last, min and max
                    // point.
                    bucketNo = rBucket;
                    inTs = rTs; inVal = rValue;
                    outTs = rTs; outVal = rValue;
                    minTs = rTs; minVal = rValue;
                    maxTs = rTs; maxVal = rValue;
                }
                else if (inTs == null)
                {
                    inTs = rTs; inVal = rValue;
                    outTs = rTs; outVal = rValue;
                    minTs = rTs; minVal = rValue;
                    maxTs = rTs; maxVal = rValue;
                }
                else
                {
                    outTs = rTs; outVal = rValue;
                    // Strict comparisons keep the earliest point among equal minima or maxima.
                    if (minVal > rValue)
                        { minTs = rTs; minVal = rValue; }
                    if (maxVal < rValue)
                        { maxTs = rTs; maxVal = rValue; }
                }
            }
            // Flushes the final bucket, which the loop cannot flush because no later record
            // changes the bucket number; the ordering rules are the same as above.
            if (inTs != null)
            {
                double ts = inTs;
                outDataPoint(writer, inTs, inVal);
                if (minTs < maxTs)
                {
                    if (minTs > ts)
                    {
                        outDataPoint(writer, minTs, minVal);
                        ts = minTs;
                    }
                    if (maxTs > ts)
                    {
                        outDataPoint(writer, maxTs, maxVal);
                        ts = maxTs;
                    }
                }
                else
                {
                    if (maxTs > ts)
                    {
                        outDataPoint(writer, maxTs, maxVal);
                        ts = maxTs;
                    }
                    if (minTs > ts)
                    {
                        outDataPoint(writer, minTs, minVal);
                        ts = minTs;
                    }
                }
                if (outTs > ts)
                    outDataPoint(writer, outTs, outVal);
            }
            writer.endArray();
            writer.endObject();
        });
        writer.endArray();
        writer.endObject();
        progressModel.addProgress(1);
    }

    // Writes "[ts,val]," with trailing zeros (and a bare decimal point) trimmed from both numbers
    private void outDataPoint(final JSONWriter writer, final double ts, final double val)
    {
        // Keeps the "[" at index 0. Example: ts 12.5 formats as 12.500 and trims to 12.5; val 3
        // formats as 3.0000, loses its zeros and then the dot, giving [12.5,3],.
        buf.setLength(1);
        fmt.format("%.3f", ts);
        int last = buf.length() - 1;
        char ch = buf.charAt(last);
        while (ch == '0')
            { buf.setLength(last--); ch = buf.charAt(last); }
        if (ch == '.')
            buf.setLength(last--);
        buf.append(',');
        fmt.format("%.4f", val);
        last = buf.length() - 1;
        ch = buf.charAt(last);
        while (ch == '0')
            { buf.setLength(last--); ch = buf.charAt(last); }
        if (ch == '.')
            buf.setLength(last--);
        // The trailing comma is dropped by JSONWriter when the data array closes, because println
        // holds back the last line.
        buf.append("],");
        writer.println(buf.toString());
    }

    // Escapes as JSONWriter does for string values: a double quote becomes a single quote
    private static String escape(final String s)
    {
        // Unlike JSONWriter, newlines, carriage returns and tabs are left unchanged.
        return (s == null) ? null : s.replace("\\", "\\\\").replace('"', '\'');
    }

    /**
     * Builds a fresh stream on each call over every file's graph definitions, in file order; files
     * without PlotData contribute nothing.
     */
    private Stream<GraphDefinition> graphDefinitions()
    {
        return logFilesModel.getLogFiles().stream()
            .map(f -> f.lookup(PlotData.class))
            .filter(Objects::nonNull)
            .map(PlotData::getGraphDefinitions)
            .flatMap(Collection::stream);
    }

    private void writeArray(final String name,
        final Runnable elementsWriter)
    {
        // endArray runs in finally so the array is closed even if the elements writer throws.
        try
            { writer.startArray(name); elementsWriter.run(); }
        finally
            { writer.endArray(); }
    }

    /**
     * Receives the summary converter's callbacks and stores each value under the most recent
     * section name; indentation hints are ignored.
     */
    private static class LogFactsCollector extends LogSummaryToUIModelConverter.Callback
    {
        private final LogFacts facts = new LogFacts();
        /**
         * Null until the first addSection, so values reported before any section are grouped under
         * a null key.
         */
        private String currentSection = null;

        @Override
        public void addSection(final String sectionName)
            { currentSection = sectionName; }

        @Override
        public void addIndent()
            { }

        @Override
        public void addValue(final String name, final Object value)
            { facts.put(currentSection, name, (value == null) ? "n/a" : value.toString()); }
    }

    private static final class LogFacts extends LinkedHashMap<String,LinkedHashMap<String,String>>
    {
        /**
         * Creates a section's map on first use, so sections keep their first-seen order. A
         * repeated name within a section replaces the value but keeps its original position.
         */
        public void put(final String section, final String name, final String value)
        {
            LinkedHashMap<String, String> sectionsMap = get(section);
            // This calls the inherited two-argument Map.put, not this three-argument method.
            if (sectionsMap == null)
                put(section, sectionsMap = new LinkedHashMap<>());
            sectionsMap.put(name, value);
        }
    }
}
