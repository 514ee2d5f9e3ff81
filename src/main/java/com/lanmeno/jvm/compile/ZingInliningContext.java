/*
 * Identifies one compilation by compile id, compiler, OSR flag and method. It is built from a raw
 * id, compiler and name, or copied from a CompileData or CompileStarted; when copied, osr is true
 * exactly when an OSR bci is present.
 */
package com.lanmeno.jvm.compile;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.java.MethodId;
import com.lanmeno.zing.console.matchers.ZephyrInliningContextLineMatcher;

@GulpText.LineMatchers({
    // Matches optional leading spaces, a decimal number, spaces, a single digit 1 to 3, one space,
    // then a name made of word characters and the symbols $ . : < >.
    @GulpText.LineMatcher(
            regex = "\\s*(\\d+)\\s+([123]) ([\\w\\d\\$\\.\\:\\<\\>]+)"
    ),
    @GulpText.LineMatcher(ZephyrInliningContextLineMatcher.class)
})
public final class ZingInliningContext {

    public final CompilationId compileId;
    public final Boolean osr;
    public final CompilerId compilerId;
    public final MethodId method;

    // osr stays null because this form has no OSR information, and the MethodId is built from the
    // name alone.
    public ZingInliningContext(int compileId, CompilerId compilerId, String method) {
        this.compileId = CompilationId.of(compileId);
        this.compilerId = compilerId;
        this.osr = null;
        this.method = MethodId.byNameOnly(method);
    }

    public ZingInliningContext(CompileData compileData) {
        this.compileId = compileData.compileId;
        this.compilerId = compileData.compilerId;
        this.osr = compileData.osrBci != null;
        this.method = compileData.method;
    }

    public ZingInliningContext(CompileStarted compile) {
        this.compileId = compile.compileId;
        this.compilerId = compile.compilerId;
        this.osr = compile.osrBci != null;
        this.method = compile.method;
    }

    // A FALCON context, like one with a null compiler, returns false from both isC1 and isC2.
    public final boolean isC1() {
        return compilerId == CompilerId.C1;
    }

    public final boolean isC2() {
        return compilerId == CompilerId.C2;
    }

    @Override
    public final String toString() {
        return compileId + " " + compilerId + " " + method;
    }
}
