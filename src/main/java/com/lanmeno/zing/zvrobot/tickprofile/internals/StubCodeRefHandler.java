/*
 * Fills a StubRefImpl from the name, group and id children of a stub code reference element, and
 * returns it through result() for ValueTagHandler to pick up.
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.xml.sax.stack.Tag;
import com.lanmeno.zing.zvrobot.tickprofile.CodeRef;

final class StubCodeRefHandler extends CodeRefHandler {

    StubRefImpl stubRef = new StubRefImpl();

    @Override
    final CodeRef result() {
        return stubRef;
    }

    @Override
    final LeafTagHandler.CharactersHandler getCharactersHandler(Tag tag) throws Exception {
        switch (tag.qName) {
            case "name":
                return chars -> stubRef.name = chars.toString();
            case "group":
                return chars -> stubRef.group = chars.toString();
            case "id":
                return chars -> stubRef.id = chars.toString();
        }
        return null;
    }

}
