package com.lanmeno.xml.sax.stack;

import com.lanmeno.xml.sax.Characters;

/**
 * Skips the children and ignores the text; subclasses override what they need.
 */
public class DefaultTagHandler implements TagHandler {
    @Override
    public TagHandler getChildTagHandler(Tag tag) throws Exception {
        return null;
    }

    @Override
    public void characters(Characters chars) throws Exception {
    }

    @Override
    public void endChildTag(Tag tag, TagHandler childHandler) throws Exception {
    }
}
