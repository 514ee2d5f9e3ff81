/*
 * Fills a PcRefImpl from the pretty_name, name and address children of a program counter reference
 * element, parsing the address from hexadecimal text.
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.xml.sax.Characters;
import com.lanmeno.xml.sax.stack.Tag;
import com.lanmeno.zing.zvrobot.tickprofile.CodeRef;

final class PcRefTagHandler extends CodeRefHandler {

    PcRefImpl pcRef = new PcRefImpl();

    @Override
    CodeRef result() {
        return pcRef;
    }

    @Override
    LeafTagHandler.CharactersHandler getCharactersHandler(Tag tag) throws Exception {
        switch (tag.qName) {
            case "pretty_name":
                return chars -> pcRef.prettyName = chars.toString();
            case "name":
                return chars -> pcRef.name = chars.toString();
            case "address":
                return chars -> pcRef.address = parseAddress(chars);
        }
        return null;
    }

    /**
     * Strips an optional lowercase 0x prefix and reads the rest as unsigned base 16. For example,
     * "0x7f00" gives 32512, and addresses with the top bit set still fit, coming back as negative
     * longs.
     */
    private static long parseAddress(Characters chars) {
        String addressStr = chars.toString();
        if (addressStr.startsWith("0x")) {
            addressStr = addressStr.substring("0x".length());
        }
        return Long.parseUnsignedLong(addressStr, 16);

    }

}
