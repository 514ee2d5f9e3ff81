package com.lanmeno.log.parser.spi;

import com.lanmeno.log.model.api.AbsoluteTimestamp;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogTimeModel;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.api.LogLineWithTime;
import com.lanmeno.log.parser.api.LogReader;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.utils.ProgressModel;

import java.io.IOException;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * Base of every log parser. A line is split into its timestamps and data by parseLogLineImpl, the
 * data is turned into records by getLogRecordsImpl, and the records are stored in the model. The
 * lookup holds the model, its time model and whatever the subclass adds (e.g. the summary).
 */
public abstract class LogParserImpl<T extends ParserState> implements Lookup.Provider {

    protected final InstanceContent ic = new InstanceContent();
    protected final T state;
    protected final LogModel model;
    private final Lookup lookup = new AbstractLookup(ic);
    private final LogTimeModel timeModel = new LogTimeModel();
    private final LogApiPackageAccessor accessor = LogApiPackageAccessor.getInstance();

    protected LogParserImpl(LogModel model, T state) {
        this.model = model;
        this.state = state;
        state.setLogTimeModel(timeModel);
        ic.add(model);
        ic.add(timeModel);
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }

    public LogModel getModel() {
        return model;
    }

    public LogReader createReader(ProgressModel progress) throws IOException {
        return LogReader.create(model, progress);
    }

    /**
     * Called once the whole log was read, also when the parse failed.
     */
    public void teardown() {
    }

    public void processLine(int lineNumber, CharSequence line) throws ParserException {
        try {
            state.setCurrentLineNumber(lineNumber);
            if (!processRawLine(line)) {
                return;
            }
            LogLineWithTime llt = parseLogLineImpl(line);
            // null means the line is ignored
            if (llt != null) {
                process(lineNumber, llt);
            }
        } catch (RuntimeException ex) {
            throw new ParserException(lineNumber, line, ex);
        }
    }

    /**
     * Processes a line already split into timestamps and data, e.g. one replayed later.
     */
    public void processLine(int lineNumber, LogLineWithTime line) throws ParserException {
        state.setCurrentLineNumber(lineNumber);
        process(lineNumber, line);
    }

    /**
     * Sees each line before it is parsed. False skips the line.
     */
    protected boolean processRawLine(CharSequence line) {
        return true;
    }

    protected abstract LogLineWithTime parseLogLineImpl(CharSequence line) throws ParserException;

    /**
     * Null or an empty list when the data gives no record.
     */
    protected abstract List<? extends LogRecord> getLogRecordsImpl(String data) throws ParserException;

    private void process(int lineNumber, LogLineWithTime llt) throws ParserException {
        state.setCurrentLine(llt);
        AbsoluteTimestamp abs = llt.getAbsoluteTimestamp();
        RelativeTimestamp rel = llt.getRelativeTimestamp();
        if (abs != null) {
            if (rel != null) {
                // abs - rel is the JVM start
                timeModel.processAbsoluteTimestamp(abs.shift(-rel.getInUnits(LogUnits.NANOSECONDS), LogUnits.NANOSECONDS));
            } else {
                timeModel.processAbsoluteTimestamp(abs);
                rel = timeModel.toRelative(abs);
            }
        }
        // A line without timestamps inherits those of the previous line.
        if (abs != null || rel != null) {
            state.setCurrentTimestamps(abs, rel);
        }
        RelativeTimestamp current = state.getCurrentLineRelativeTimestamp();
        if (current != null) {
            timeModel.processRelativeTimestamp(current);
        }

        List<? extends LogRecord> records = getLogRecordsImpl(llt.getData());
        if (records == null) {
            return;
        }
        for (LogRecord record : records) {
            accessor.setRecordLineNumberAndRelativeLogTimestamp(record, lineNumber, state.getCurrentLineRelativeTimestamp());
            accessor.addRecordToLogRecordsMap(model.getRecordsMap(), record);
            state.recordAdded(record);
        }
    }
}
