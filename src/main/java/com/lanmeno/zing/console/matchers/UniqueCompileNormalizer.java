package com.lanmeno.zing.console.matchers;

import com.lanmeno.gulp.text.support.InjectableNormalizer;
import com.lanmeno.jvm.compile.CompileStarted;

import java.util.HashSet;
import java.util.Set;

/**
 * Drops a compile start equal to one seen before in the same pass, e.g. when two line formats
 * report the same compile.
 */
public final class UniqueCompileNormalizer extends InjectableNormalizer<CompileStarted> {
    private final Set<CompileStarted> seen = new HashSet<>();

    @Override
    public CompileStarted normalize(CompileStarted compile) {
        return seen.add(compile) ? compile : null;
    }
}
