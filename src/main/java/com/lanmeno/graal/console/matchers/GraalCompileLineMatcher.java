package com.lanmeno.graal.console.matchers;

import com.lanmeno.gulp.text.Line;
import com.lanmeno.gulp.text.RegexMatcher;
import com.lanmeno.gulp.text.support.RegexLineMatcher;
import com.lanmeno.java.NameUtils;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.compile.CompilationTrigger;
import com.lanmeno.jvm.compile.CompileData;
import com.lanmeno.jvm.compile.CompileStarted;
import com.lanmeno.jvm.compile.CompilerId;
import com.lanmeno.jvm.compile.StashFlavor;

/**
 * Compile line of the Graal compiler, printed with its own PrintCompilation option; the bytecode
 * size is only on the line printed when the compile ends:
 * {@code HotSpotCompilation-123  Ljava/lang/String;  hashCode  ()I  (OSR@17) |  1234us    55B bytecodes   200B codesize   512kB allocated}
 * Graal is taken as the top-tier compiler.
 */
public final class GraalCompileLineMatcher extends RegexLineMatcher<CompileStarted> {
    public GraalCompileLineMatcher() {
        super("\\s*HotSpotCompilation-(\\d+)\\s+" + // 1: compileId
                "L([\\w\\/\\$]+);\\s+" + // 2: class
                "([\\w\\$\\<\\>]+)\\s+" + // 3: method
                "(\\([\\w\\/\\$\\;\\[]*\\)[\\w\\/\\$\\;\\[]+)\\s*" + // 4: signature
                "(?:\\(OSR\\@(\\d+)\\)\\s*)?" + // 5: osr bci
                "(?:\\|.*?(\\d+)B bytecodes)?" + // 6: bytes
                ".*");
    }

    @Override
    public CompileStarted fromMatch(Line line, RegexMatcher matcher) throws Exception {
        CompilationId compileId = CompilationId.of(matcher.nextInt());
        String method = NameUtils.toJavaName(matcher.nextString()) + "::" + matcher.nextString();
        String signature = matcher.nextString();
        Integer osrBci = matcher.nextInt();
        Integer bytes = matcher.nextInt();
        CompilerId compilerId = CompilerId.C2;

        return new CompileStarted(new CompileData(
                compileId, false, osrBci != null, false, false, false,
                compilerId, compilerId.tier(),
                method, signature, osrBci, null,
                bytes, bytes,
                CompilationTrigger.UNKNOWN, StashFlavor.DEFAULT,
                null, null, null, null, null, -1L, null),
                null);
    }
}
