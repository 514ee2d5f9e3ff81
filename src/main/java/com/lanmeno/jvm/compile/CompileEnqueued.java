/*
 * Compile-enqueued event carrying only the CompileData passed to CompileRelated; its annotation
 * ties it to a line matcher class.
 */
package com.lanmeno.jvm.compile;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.zing.console.matchers.ZephyrCompileEnqueuedLineMatcher;

@GulpText.LineMatcher(ZephyrCompileEnqueuedLineMatcher.class)
public class CompileEnqueued extends CompileRelated {
    public CompileEnqueued(final CompileData compData) {
        super(compData);
    }
}
