/*
 * Wraps a parsed log record as a GUI element that serves as record, phase and info-panel source at
 * once. The constructor passes the record's raw relative timestamp and log line number to the
 * UIElement base, which resolves line content and location through the log model.
 */
package com.lanmeno.log.gui.model;

import com.lanmeno.log.gui.model.spi.InfoPanelContentProvider;
import com.lanmeno.log.gui.model.spi.LogRecordProvider;
import com.lanmeno.log.gui.model.spi.PhasesInfoProvider;
import com.lanmeno.log.gui.support.SimpleRecordInfoPanelContent;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;

/**
 * {@linkplain UIElement} wrapper for {@linkplain LogRecord} with {@linkplain LogContentProvider} support
 */
public class LogRecordElement extends UIElement implements LogRecordProvider, InfoPanelContentProvider, PhasesInfoProvider {

    protected final LogRecord record;

    public LogRecordElement(LogRecord record, LogModel logModel) {
        super(record.getEventRawRelativeTimestamp(), record.getLogLineNumber(), logModel);
        this.record = record;
    }

    @Override
    public final LogRecord getLogRecord() {
        return record;
    }

    @Override
    public LogRecord.PhaseInfoList getPhases() {
        return record.getEventPhases();
    }

    @Override
    public InfoPanelContent getInfoPanelContent() {
        // The info panel pairs the record with its source line text, trimmed of surrounding
        // whitespace; the text is empty when the model has no content provider.
        return new SimpleRecordInfoPanelContent(record, getLogLineContent().trim());
    }
}
