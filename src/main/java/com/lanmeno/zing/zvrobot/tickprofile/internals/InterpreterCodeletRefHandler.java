/*
 * Builds an InterpreterCodeletRefImpl from an interpreter codelet reference element. The flat name
 * and id children go through the inherited leaf dispatch. The bytecode child has children of its
 * own, so it gets a nested BytecodeHandler that writes into the same reference object, and nothing
 * has to be copied back when it closes.
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.xml.sax.stack.DefaultTagHandler;
import com.lanmeno.xml.sax.stack.Tag;
import com.lanmeno.xml.sax.stack.TagHandler;
import com.lanmeno.zing.zvrobot.tickprofile.CodeRef;

final class InterpreterCodeletRefHandler extends CodeRefHandler {

    InterpreterCodeletRefImpl interpreterRef = new InterpreterCodeletRefImpl();

    @Override
    final CodeRef result() {
        return interpreterRef;
    }

    @Override
    public TagHandler getChildTagHandler(Tag tag) throws Exception {
        switch (tag.qName) {
            // Checked before the inherited dispatch because bytecode is not a text leaf; every
            // other tag falls through to getCharactersHandler.
            case "bytecode":
                return new BytecodeHandler(interpreterRef);
        }
        return super.getChildTagHandler(tag);
    }

    @Override
    LeafTagHandler.CharactersHandler getCharactersHandler(Tag tag) throws Exception {
        switch (tag.qName) {
            case "name":
                return chars -> interpreterRef.name = chars.toString();
            case "id":
                return chars -> interpreterRef.id = chars.toString();
        }
        return null;
    }

    private static final class BytecodeHandler extends DefaultTagHandler {

        private InterpreterCodeletRefImpl interpreterRef;

        public BytecodeHandler(InterpreterCodeletRefImpl interpreterRef) {
            this.interpreterRef = interpreterRef;
        }

        @Override
        public final TagHandler getChildTagHandler(Tag tag) throws Exception {
            switch (tag.qName) {
                case "number":
                    return new LeafTagHandler(chars -> interpreterRef.bytecodeNum = chars.parseInt());
                // A name inside bytecode fills bytecodeName, not the codelet's own name field,
                // which the outer handler sets.
                case "name":
                    return new LeafTagHandler(chars -> interpreterRef.bytecodeName = chars.toString());
            }
            return null;
        }
    }

}
