/*
 * A replacing-compile event with no fields of its own; its single constructor copies the shared
 * compile fields from a CompileData.
 */
package com.lanmeno.jvm.compile;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.zing.console.matchers.ZephyrCompileReplacingLineMatcher;

/**
 * Compile replacing
 */
@GulpText.LineMatcher(ZephyrCompileReplacingLineMatcher.class)
public class CompileReplacing extends CompileRelated {
    public CompileReplacing(CompileData compileData) {
        super(compileData);
    }
}
