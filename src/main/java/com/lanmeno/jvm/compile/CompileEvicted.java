/*
 * Compile-evicted event carrying only the CompileData passed to CompileRelated; its annotation
 * ties it to a line matcher class.
 */
package com.lanmeno.jvm.compile;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.zing.console.matchers.ZephyrCompileEvictedLineMatcher;

@GulpText.LineMatcher(ZephyrCompileEvictedLineMatcher.class)
public class CompileEvicted extends CompileRelated {
    public CompileEvicted(final CompileData compData) {
        super(compData);
    }
}
