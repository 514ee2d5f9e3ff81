/*
 * Marks each occurrence of one search string in a line with a fixed bold style markup. setText
 * stores the string, its length and its case mode in static fields shared by all instances, and
 * getMarkups reads them on every call. In case-insensitive mode both the pattern and the line are
 * lowercased.
 */
package com.lanmeno.log.gui.markup.impl;

import com.lanmeno.log.gui.markup.spi.MarkupProvider;
import com.lanmeno.log.model.api.LogRecord;

import java.util.ArrayList;
import java.util.List;

public class TextHighlightProvider implements MarkupProvider {

    private static String text;
    private static int length;
    private static boolean caseSensitive;

    public static void setText(String text, boolean caseSensitive) {
        length = text.length();
        TextHighlightProvider.text = caseSensitive ? text : text.toLowerCase();
        TextHighlightProvider.caseSensitive = caseSensitive;
    }

    @Override
    public List<? extends Markup> getMarkups(LogRecord record, String line) {
        List<Markup> res = new ArrayList<>();
        // A length of zero, which is also the state before setText is ever called, yields no
        // markups. Matches never overlap because idx skips past each one, so "aa" in "aaa" is
        // found only at index 0.
        if (length > 0) {
            if (!caseSensitive)
                line = line.toLowerCase();

            int idx = 0;
            while ((idx = line.indexOf(text, idx)) >= 0) {
                res.add(new StyleMarkup(idx, idx + length,
                        "font-weight:bold;color:black;background-color:#F8AF40;"));
                idx += length;
            }
        }
        return res;
    }

}
