/*
 * Adapts a text-only element to a callback: each characters event is trimmed and passed to the
 * CharactersHandler given at construction, and in every use here that callback assigns one field
 * of the object being built.
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.xml.sax.Characters;
import com.lanmeno.xml.sax.stack.DefaultTagHandler;

final class LeafTagHandler extends DefaultTagHandler {

    private final CharactersHandler charsHandler;

    public LeafTagHandler(CharactersHandler charsHandler) {
        this.charsHandler = charsHandler;
    }

    @FunctionalInterface
    interface CharactersHandler {
        void process(Characters chars) throws Exception;
    }

    @Override
    public final void characters(Characters chars) throws Exception {
        charsHandler.process(chars.trim());
    }
}
