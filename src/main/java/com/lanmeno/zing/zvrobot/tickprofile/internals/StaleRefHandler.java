/*
 * Builds a StaleRefImpl from a stale reference element; name is the only child it reads, and any
 * other child gets no handler.
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.xml.sax.stack.Tag;
import com.lanmeno.zing.zvrobot.tickprofile.CodeRef;

final class StaleRefHandler extends CodeRefHandler {

    StaleRefImpl staleRef = new StaleRefImpl();

    @Override
    final CodeRef result() {
        return staleRef;
    }

    @Override
    final LeafTagHandler.CharactersHandler getCharactersHandler(Tag tag) throws Exception {
        switch (tag.qName) {
            case "name":
                return chars -> staleRef.name = chars.toString();
        }
        return null;
    }
}
