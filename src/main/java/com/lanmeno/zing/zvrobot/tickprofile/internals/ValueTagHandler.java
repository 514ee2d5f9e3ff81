/*
 * Resolves the reference child of a value element into a CodeRef. Each known reference tag gets
 * its own CodeRefHandler subclass, and when that child closes, the object it built is kept and
 * returned by result().
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.xml.sax.stack.DefaultTagHandler;
import com.lanmeno.xml.sax.stack.Tag;
import com.lanmeno.xml.sax.stack.TagHandler;
import com.lanmeno.zing.zvrobot.tickprofile.CodeRef;

final class ValueTagHandler extends DefaultTagHandler {

    private CodeRef ref;

    final CodeRef result() {
        return ref;
    }

    @Override
    public final TagHandler getChildTagHandler(Tag tag) throws Exception {
        switch (tag.qName) {
            case "codeblob_ref":
                return new CodeBlobRefHandler();
            case "stubcode_ref":
                return new StubCodeRefHandler();
            case "pc_ref":
                return new PcRefTagHandler();
            case "interpreter_codelet_ref":
                return new InterpreterCodeletRefHandler();
            case "stale_ref":
                return new StaleRefHandler();
        }
        return null;
    }

    @Override
    public final void endChildTag(Tag tag, TagHandler childHandler) throws Exception {
        // The cast relies on getChildTagHandler returning only CodeRefHandler subclasses; if a
        // value held several reference children, the last one to close would win.
        CodeRefHandler codeRefHandler = (CodeRefHandler) childHandler;
        ref = codeRefHandler.result();
    }
}
