/*
 * Gives each log line a background highlight chosen by the exact class of its parsed record. The
 * constructor fills a static class-to-markup map, and getMarkups looks up the record's class
 * there, falling back to a shared UNKNOWN highlight.
 */
package com.lanmeno.log.ui.impl.c4;

import com.lanmeno.log.gui.markup.spi.MarkupProvider;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.parser.impl.c4.records.CodeCacheFlushingRecord;
import com.lanmeno.log.parser.impl.c4.records.CompstatsRecord;
import com.lanmeno.log.parser.impl.c4.records.GCRecord;
import com.lanmeno.log.parser.impl.c4.records.HeuristicsRecord;
import com.lanmeno.log.parser.impl.c4.records.ObjcreatRecord;
import com.lanmeno.log.parser.impl.c4.records.SafepointRecord;
import com.lanmeno.log.parser.impl.c4.records.SysinfoRecord;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This markup provider is responsible for record-type-specific highlight.
 */
public final class C4_LogLineMarkupProvider implements MarkupProvider {

    /**
     * The map is static but filled only by the constructor, so lookups find entries only after an
     * instance has been built. Every construction puts the same seven keys again.
     */
    private static final Map<Class<? extends LogRecord>, HighlightMarkup> map = new HashMap<>();
    private static final HighlightMarkup UNKNOWN = new HighlightMarkup(Color.decode("#E0FFFF"));

    public C4_LogLineMarkupProvider() {
        map.put (GCRecord.class,                new HighlightMarkup(Color.decode("#FFFFE0")));
        map.put (SafepointRecord.class,         new HighlightMarkup(Color.decode("#FFE0E0")));
        map.put (ObjcreatRecord.class,          new HighlightMarkup(Color.decode("#E0E0FF")));
        map.put (SysinfoRecord.class,           new HighlightMarkup(Color.decode("#E0E0E0")));
        map.put (HeuristicsRecord.class,        new HighlightMarkup(Color.decode("#E0FFE0")));
        map.put (CompstatsRecord.class,         new HighlightMarkup(Color.decode("#FFF8E0")));
        map.put (CodeCacheFlushingRecord.class, new HighlightMarkup(Color.decode("#EBFFE0")));
    }

    @Override
    public List<? extends Markup> getMarkups(LogRecord record, String line) {
        if(record == null) return Collections.emptyList();
        // The lookup uses the exact runtime class, so a subclass of a mapped record type gets
        // UNKNOWN. A null record returns an empty list rather than the UNKNOWN highlight.
        final HighlightMarkup highlight = map.get(record.getClass());
        return Collections.singletonList(highlight == null ? UNKNOWN : highlight);
    }
}
