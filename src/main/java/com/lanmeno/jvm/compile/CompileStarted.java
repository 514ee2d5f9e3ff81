/*
 * Records the start of a compilation and adds the compile queue wait time to the shared compile
 * fields. It can be built field by field or copied from a CompileData. Equality and hashing use
 * only compile id, compiler, method name and OSR bci, so two starts that agree on these four
 * collapse to one entry in a hash-based collection.
 */
package com.lanmeno.jvm.compile;

import com.lanmeno.graal.console.matchers.GraalCompileLineMatcher;
import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.openjdk.console.matchers.OpenJdkTieredCompileLineMatcher;
import com.lanmeno.zing.console.matchers.DusterCompilationLineMatcher;
import com.lanmeno.zing.console.matchers.UniqueCompileNormalizer;
import com.lanmeno.zing.console.matchers.ZephyrCompileStartLineMatcher;

import java.time.Duration;
import java.util.Objects;

/**
 * Compile started
 */
@GulpText.LineMatchers({
    @GulpText.LineMatcher(DusterCompilationLineMatcher.class),
    @GulpText.LineMatcher(ZephyrCompileStartLineMatcher.class),
    @GulpText.LineMatcher(OpenJdkTieredCompileLineMatcher.class),
    @GulpText.LineMatcher(GraalCompileLineMatcher.class)
})
@Gulp.Normalize(UniqueCompileNormalizer.class)
public final class CompileStarted extends CompileRelated {
    /**
     * How much time compile task spent in compile queue.
     */
    public final Duration waitTime;

    // Passes null generation and null promotion to the base and sets scoreUpdated to -1, so a
    // start built here never carries a score update. Generation is not even a parameter.
    @SuppressWarnings("checkstyle:ParameterNumber")
    public CompileStarted(
            CompilationId compileId,
            boolean isNative,
            boolean isOsr,
            boolean isSynchronized,
            boolean hasExceptionHandlers,
            boolean isReplacement,
            CompilerId compilerId,
            CompilationTier tier,
            String method,
            String signature,
            Integer osrBci,
            Integer score,
            Integer bytes,
            CompilationTrigger waveTrigger,
            StashFlavor stashFlavor,
            OptLevel optLevel,
            Long methodId,
            PersistentMethodId persistentMethodId,
            Integer klassId,
            PersistentKlassId persistentKlassId,
            Duration waitTime) {
        super(compileId, isNative, isOsr, isSynchronized, hasExceptionHandlers, isReplacement, compilerId, tier,
                method, signature, osrBci, null,
                score, bytes, waveTrigger, stashFlavor, optLevel, methodId, persistentMethodId, klassId,
                persistentKlassId, -1L, null);
        this.waitTime = waitTime;
    }

    // Copies the shared fields from data as given, scoreUpdated and generation included, so these
    // may differ from the -1 and null set by the other constructor.
    public CompileStarted(CompileData data, Duration waitTime) {
        super(data);
        this.waitTime = waitTime;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance is equal at once. Anything that is not a CompileStarted, null
        // included, is unequal.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CompileStarted)) {
            return false;
        }
        final var that = (CompileStarted) obj;
        // Equality covers compile id, compiler, method name and OSR bci only. Flags, tier,
        // signature and wait time are ignored. methodName must not be null.
        return this.compileId.equals(that.compileId) && this.compilerId == that.compilerId
               && this.methodName.equals(that.methodName) && Objects.equals(this.osrBci, that.osrBci);
    }

    // Hashes exactly the four fields that equals compares, so equal starts always share a hash
    // code.
    @Override
    public int hashCode() {
        return Objects.hash(this.compileId, this.compilerId, this.methodName, this.osrBci);
    }

    // Puts the Compile: label before the shared summary line; waitTime is not printed.
    @Override
    public final String toString() {
        return "Compile: " + super.toString();
    }
}
