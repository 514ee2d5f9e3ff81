package com.lanmeno.log.gui.support;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.spi.InfoPanelContentProvider;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.spi.LogRecordFieldsProvider;

/**
 * Info panel content that shows a log line as it is. The record may be null (a line that holds no
 * record), and then there are no field tooltips.
 */
public final class SimpleRecordInfoPanelContent implements InfoPanelContentProvider.InfoPanelContent {

    private final LogRecord record;
    private final String html;

    public SimpleRecordInfoPanelContent(LogRecord record, String lineText) {
        this.record = record;
        this.html = lineText.replace("&", "&amp;").replace("<", "&lt;");
    }

    @Override
    public LogRecord getRecord() {
        return record;
    }

    @Override
    public String getAsHtml() {
        return html;
    }

    /**
     * Only logs whose parser offers a LogRecordFieldsProvider can tell the field at a character.
     */
    @Override
    public String getHtmlTooltip(String lineText, int charIndex) {
        LogRecordFieldsProvider provider = Context.lookup(LogRecordFieldsProvider.class);
        if (record == null || provider == null) {
            return null;
        }
        return RecordFieldTooltipSupport.getHTMLTooltip(record, provider.getFieldAtChar(record.getClass(), lineText, charIndex));
    }
}
