/*
 * A promotion event with no fields of its own, built only by copying the shared compile fields
 * from a CompileData.
 */
package com.lanmeno.jvm.compile;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.zing.console.matchers.ZephyrCompilePromotedLineMatcher;

/**
 * Compile promoted
 */
@GulpText.LineMatcher(ZephyrCompilePromotedLineMatcher.class)
public class CompilePromoted extends CompileRelated {
    public CompilePromoted(CompileData compData) {
        super(compData);
    }
}
