package com.lanmeno.log.parser.spi;

import com.lanmeno.log.model.api.AbsoluteTimestamp;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogTimeModel;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.api.LogLineWithTime;

import java.util.HashMap;
import java.util.Map;

/**
 * What the parser knows about the line being parsed and the records stored so far. LogParserImpl
 * keeps it up to date.
 */
public class ParserState {

    private final Map<Class<?>, LogRecord> lastRecords = new HashMap<>();
    private LogTimeModel logTimeModel;
    private int currentLineNumber;
    private LogLineWithTime currentLine;
    private AbsoluteTimestamp currentLineAbsoluteTimestamp;
    private RelativeTimestamp currentLineRelativeTimestamp;

    public int getCurrentLineNumber() {
        return currentLineNumber;
    }

    public LogLineWithTime getCurrentLine() {
        return currentLine;
    }

    /**
     * A line without timestamps keeps those of the last line that had any.
     */
    public AbsoluteTimestamp getCurrentLineAbsoluteTimestamp() {
        return currentLineAbsoluteTimestamp;
    }

    public RelativeTimestamp getCurrentLineRelativeTimestamp() {
        return currentLineRelativeTimestamp;
    }

    /**
     * The last stored record of exactly this class, or null.
     */
    @SuppressWarnings("unchecked")
    public <R extends LogRecord> R getLastRecordOfType(Class<R> k) {
        return (R) lastRecords.get(k);
    }

    public LogTimeModel getLogTimeModel() {
        return logTimeModel;
    }

    protected void resetCurrentTimestamps() {
        setCurrentTimestamps(null, null);
    }

    void setCurrentLineNumber(int lineNumber) {
        this.currentLineNumber = lineNumber;
    }

    void setCurrentLine(LogLineWithTime line) {
        this.currentLine = line;
    }

    void setCurrentTimestamps(AbsoluteTimestamp abs, RelativeTimestamp rel) {
        this.currentLineAbsoluteTimestamp = abs;
        this.currentLineRelativeTimestamp = rel;
    }

    void setLogTimeModel(LogTimeModel logTimeModel) {
        this.logTimeModel = logTimeModel;
    }

    void recordAdded(LogRecord record) {
        lastRecords.put(record.getClass(), record);
    }
}
