/*
 * Gives the superclass the phrase "inlining into" and builds each matched event as a
 * ZingInliningContext from the builder's collected fields.
 */
package com.lanmeno.zing.console.matchers;

import com.lanmeno.jvm.compile.ZingInliningContext;

public class ZephyrInliningContextLineMatcher extends ZephyrCompileLineMatcher<ZingInliningContext> {
    //         inlining into java/util/Scanner$3.<clinit> (56 bytes)
    public ZephyrInliningContextLineMatcher() {
        super("inlining into");
    }

    @Override
    protected ZingInliningContext fromMatch(ZingCompileEventBuilder builder) {
        return builder.makeInliningContext();
    }

}
