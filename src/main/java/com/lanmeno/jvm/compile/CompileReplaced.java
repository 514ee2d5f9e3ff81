/*
 * A replaced-compile event with no fields of its own; its single constructor copies every shared
 * compile field from a CompileData.
 */
package com.lanmeno.jvm.compile;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.zing.console.matchers.ZephyrCompileReplacedLineMatcher;

/**
 * Compile replaced
 */
@GulpText.LineMatcher(ZephyrCompileReplacedLineMatcher.class)
public class CompileReplaced extends CompileRelated {
    public CompileReplaced(CompileData compileData) {
        super(compileData);
    }
}
