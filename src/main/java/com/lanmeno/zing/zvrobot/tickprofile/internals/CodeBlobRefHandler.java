/*
 * Fills one CodeBlobRefImpl from the leaf children of a code blob reference element, setting one
 * field per child tag name, and hands that object back through result(). Leaf text arrives already
 * trimmed by LeafTagHandler, and the type text is mapped onto a CodeRef.RefType.
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.xml.sax.Characters;
import com.lanmeno.xml.sax.stack.Tag;
import com.lanmeno.zing.zvrobot.tickprofile.CodeRef;

final class CodeBlobRefHandler extends CodeRefHandler {

    /**
     * Created together with the handler, so each handler instance yields exactly one reference;
     * any field whose child tag never appears stays null.
     */
    CodeBlobRefImpl blobRef = new CodeBlobRefImpl();

    @Override
    final CodeRef result() {
        return blobRef;
    }

    @Override
    final LeafTagHandler.CharactersHandler getCharactersHandler(Tag tag) throws Exception {
        switch (tag.qName) {
            case "name":
                return chars -> blobRef.name = chars.toString();
            case "signature":
                return chars -> blobRef.sig = chars.toString();
            case "id":
                return chars -> blobRef.id = chars.toString();
            case "type":
                return chars -> blobRef.type = parseType(chars);
            case "osr_entry_bci":
                return chars -> blobRef.osrEntryBci = chars.parseInt();
        }
        return null;
    }

    /**
     * Matching is exact and case sensitive, so "c2" gives C2_NORMAL while any unlisted text,
     * including "C2", throws IllegalArgumentException carrying that text.
     */
    private static CodeRef.RefType parseType(Characters chars) {
        switch (chars.toString()) {
            case "c1":
                return CodeRef.RefType.C1_NORMAL;
            case "c2":
                return CodeRef.RefType.C2_NORMAL;
            case "native":
                return CodeRef.RefType.NATIVE;
            case "vtablestub":
                return CodeRef.RefType.VTABLE_STUB;
            case "c2i_adapter":
                return CodeRef.RefType.C2I_ADAPTER;
            case "methodstub":
                return CodeRef.RefType.METHOD_STUB;
            case "runtime_stubs":
                return CodeRef.RefType.RUNTIME_STUBS;
        }
        throw new IllegalArgumentException(chars.toString());
    }

}
