package com.lanmeno.xml.sax.stack;

import com.lanmeno.xml.sax.Characters;

/**
 * Handles one element of an XML document and picks the handlers of its children.
 */
public interface TagHandler {
    /**
     * The handler of a child element; null skips the child and everything inside it.
     */
    TagHandler getChildTagHandler(Tag tag) throws Exception;

    /**
     * The element's whole text, in one piece, when the element ends; not called without text.
     */
    void characters(Characters chars) throws Exception;

    /**
     * Called when a child element with a handler ends, after that handler got its text.
     */
    void endChildTag(Tag tag, TagHandler childHandler) throws Exception;
}
