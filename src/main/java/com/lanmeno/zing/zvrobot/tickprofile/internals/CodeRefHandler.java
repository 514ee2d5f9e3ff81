/*
 * Shared base for the reference handlers: a subclass maps child tag names to text callbacks and
 * exposes the object it builds through result(), which ValueTagHandler reads when the element
 * closes.
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.xml.sax.stack.DefaultTagHandler;
import com.lanmeno.xml.sax.stack.Tag;
import com.lanmeno.xml.sax.stack.TagHandler;
import com.lanmeno.zing.zvrobot.tickprofile.CodeRef;

abstract class CodeRefHandler extends DefaultTagHandler {

    abstract CodeRef result();

    abstract LeafTagHandler.CharactersHandler getCharactersHandler(Tag tag) throws Exception;

    @Override
    public TagHandler getChildTagHandler(Tag tag) throws Exception {
        LeafTagHandler.CharactersHandler charsHandler = getCharactersHandler(tag);
        // Tags the subclass does not recognise get no handler.
        if (charsHandler == null) {
            return null;
        }
        return new LeafTagHandler(charsHandler);
    }
}
