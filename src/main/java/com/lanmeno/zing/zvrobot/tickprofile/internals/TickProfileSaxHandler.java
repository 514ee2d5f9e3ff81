/*
 * Turns tick profile XML into callbacks: each process element and each entry element is passed to
 * the TickProfileProcessor as soon as it closes, so entries are delivered one at a time rather
 * than gathered into a list. Process and entry subtrees each get a fresh handler that builds a
 * value object, and the root handler reads that object back in endChildTag.
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.xml.sax.Characters;
import com.lanmeno.xml.sax.stack.DefaultTagHandler;
import com.lanmeno.xml.sax.stack.SaxStackHandler;
import com.lanmeno.xml.sax.stack.Tag;
import com.lanmeno.xml.sax.stack.TagHandler;
import com.lanmeno.zing.zvrobot.tickprofile.TickProfileProcessor;

public class TickProfileSaxHandler extends SaxStackHandler {

    private final TickProfileProcessor tickProcessor;

    public TickProfileSaxHandler(TickProfileProcessor tickProcessor) {
        this.tickProcessor = tickProcessor;
    }

    @Override
    public final TagHandler getRootTagHandler(Tag tag) {
        return new DefaultTagHandler() {

            @Override
            public void characters(Characters chars) throws Exception {
            }

            @Override
            public TagHandler getChildTagHandler(Tag tag) throws Exception {
                switch (tag.qName) {
                    case "process":
                        return new ProcessTagHandler();
                    case "entry":
                        return new EntryTagHandler();
                }
                // Returning this for any other tag keeps the root handler in charge of wrapper
                // elements, so process and entry tags are found at any depth below them.
                return this;
            }

            @Override
            public final void endChildTag(Tag tag, TagHandler childHandler) throws Exception {
                switch (tag.qName) {
                    case "process":
                        ProcessTagHandler processTagHandler = (ProcessTagHandler) childHandler;
                        tickProcessor.onProcessInfo(processTagHandler.result());
                        break;
                    case "entry":
                        EntryTagHandler entryTagHandler = (EntryTagHandler) childHandler;
                        tickProcessor.onEntry(entryTagHandler.result());
                        break;
                }
            }
        };
    }

}
