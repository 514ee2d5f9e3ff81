/*
 * Supplies one fixed background highlight markup for any non-null log record and no markups for a
 * null record, so the String and null rows passed through HTMLMarkup.highlight get no background.
 */
package com.lanmeno.log.gui.markup.impl;

import com.lanmeno.log.gui.markup.spi.MarkupProvider;
import com.lanmeno.log.model.api.LogRecord;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

public class LogRecordMarkupProvider implements MarkupProvider {

    private static final List<? extends Markup> DEFAULT = Collections.singletonList(new HighlightMarkup(Color.decode("#E0FFFF")));
    private static final List<? extends Markup> EMPTY = Collections.emptyList();

    @Override
    public List<? extends Markup> getMarkups(LogRecord record, String line) {
        return record == null
                ? EMPTY
                : DEFAULT;
    }
}
