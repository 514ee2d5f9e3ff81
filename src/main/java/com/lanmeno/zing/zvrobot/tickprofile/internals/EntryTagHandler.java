/*
 * Builds one ProfileEntryImpl per entry element. The percent and ticks text go straight into its
 * fields, while the value child is handed to a ValueTagHandler, whose resolved code reference is
 * copied into the entry when that child closes. The root handler then reads the finished entry
 * through result().
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.xml.sax.Characters;
import com.lanmeno.xml.sax.stack.DefaultTagHandler;
import com.lanmeno.xml.sax.stack.Tag;
import com.lanmeno.xml.sax.stack.TagHandler;
import com.lanmeno.zing.zvrobot.tickprofile.ProfileEntry;

final class EntryTagHandler extends DefaultTagHandler {

    private ProfileEntryImpl entry = new ProfileEntryImpl();

    protected ProfileEntry result() {
        return entry;
    }

    @Override
    public TagHandler getChildTagHandler(Tag tag) throws Exception {
        switch (tag.qName) {
            case "percent":
                return new LeafTagHandler(chars -> entry.percentage = parsePercentage(chars));
            case "ticks":
                return new LeafTagHandler(chars -> entry.ticks = chars.parseInt());
            case "value":
                return new ValueTagHandler();
        }
        return null;
    }

    @Override
    public final void endChildTag(Tag tag, TagHandler childHandler) throws Exception {
        switch (tag.qName) {
            case "value":
                // The cast holds because getChildTagHandler returns a ValueTagHandler for every
                // value tag.
                ValueTagHandler valueHandler = (ValueTagHandler) childHandler;
                entry.codeRef = valueHandler.result();
        }
    }

    /**
     * Trims the text and drops one trailing percent sign before parsing, so "12.5%" and "12.5"
     * both give 12.5.
     */
    private static double parsePercentage(Characters chars) {
        String percentageStr = chars.toString().trim();
        if (percentageStr.lastIndexOf('%') == percentageStr.length() - 1) {
            percentageStr = percentageStr.substring(0, percentageStr.length() - 1);
        }
        return Double.parseDouble(percentageStr);
    }
}
