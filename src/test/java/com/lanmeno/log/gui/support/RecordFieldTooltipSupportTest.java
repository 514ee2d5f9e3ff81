package com.lanmeno.log.gui.support;

import com.lanmeno.log.gui.model.spi.LogContentProvider;
import com.lanmeno.log.model.api.LogFile;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.spi.LogRecordFieldsProvider;
import com.lanmeno.log.parser.spi.Destroyable;
import com.lanmeno.log.parser.spi.UserInteractionHandler;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The tooltips of the fields of a C4 log line, as the info panel shows them when the pointer is
 * on a value.
 */
public class RecordFieldTooltipSupportTest {

    @Test
    public void valueUnderPointerIsDescribedWithItsUnitsAndNotes() throws Exception {
        List<LogFile> logFiles = LogFilesSupport.open(
                Collections.singletonList(Paths.get("src/test/resources/gui/c4.log")),
                (title, message) -> UserInteractionHandler.Response.YES, null);
        try {
            LogFile file = logFiles.get(0);
            LogRecord record = file.lookup(LogModel.class).getRecordsMap().getRecordAtLine(15);
            String line = file.lookup(LogContentProvider.class).getLine(15).toString();
            LogRecordFieldsProvider fields = file.lookup(LogRecordFieldsProvider.class);
            // "1.000: [HEAPCOMMIT 4096 128 1.5 ...": the second value is the committed heap
            Field field = fields.getFieldAtChar(record.getClass(), line, line.indexOf(" 128 ") + 2);
            String tooltip = RecordFieldTooltipSupport.getHTMLTooltip(record, field, Collections.singletonList("chart note"));
            assertTrue(tooltip, tooltip.contains("<b>commit_mb</b> = 128 Mb</td>"));
            assertTrue(tooltip, tooltip.endsWith("&bull; chart note</td></tr></table>"));
            // on a separator there is no field, hence no tooltip
            assertNull(RecordFieldTooltipSupport.getHTMLTooltip(record, fields.getFieldAtChar(record.getClass(), line, line.indexOf('['))));
        } finally {
            logFiles.get(0).getLookup().lookupAll(Destroyable.class).forEach(Destroyable::destroy);
        }
    }

    /**
     * A line without a record (a mark on a header line) is shown escaped, without tooltips.
     */
    @Test
    public void lineWithoutRecordIsEscapedAndHasNoTooltip() {
        SimpleRecordInfoPanelContent content = new SimpleRecordInfoPanelContent(null, "Heap <init> & more");
        assertEquals("Heap &lt;init> &amp; more", content.getAsHtml());
        assertNull(content.getHtmlTooltip("Heap <init> & more", 2));
    }
}
