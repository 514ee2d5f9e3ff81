/*
 * Records the installation of compiled code: it adds the code blob address and size, whether the
 * stash was hit, and up to three timings to the shared compile fields of CompileRelated. The
 * shorter constructors take raw millisecond doubles. They turn these into Durations with
 * ofFractMillis and pass nulls for anything they do not know into the 15-argument constructor,
 * which sets every method flag of the base to false. A second path copies the shared fields from a
 * CompileData. A null field means the value was not reported, and toString prints only the timings
 * that are set.
 */
package com.lanmeno.jvm.compile;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.MemoryAddress;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.zing.console.matchers.CompilationInstallationLineMatcher;
import com.lanmeno.zing.console.matchers.PreludeCompilationInstallationLineMatcher;
import com.lanmeno.zing.console.matchers.PreludeCompilationInstallationLineMatcherV2;
import com.lanmeno.zing.console.matchers.PreludeCompilationInstallationLineMatcherV3;
import com.lanmeno.zing.console.matchers.ZephyrCompileInstalledLineMatcher;

import java.time.Duration;

/**
 * Compile is installed
 */
@GulpText.LineMatchers({
    @GulpText.LineMatcher(CompilationInstallationLineMatcher.class),
    @GulpText.LineMatcher(PreludeCompilationInstallationLineMatcher.class),
    @GulpText.LineMatcher(PreludeCompilationInstallationLineMatcherV2.class),
    @GulpText.LineMatcher(PreludeCompilationInstallationLineMatcherV3.class),
    @GulpText.LineMatcher(ZephyrCompileInstalledLineMatcher.class)
})
public final class CompileInstalled extends CompileRelated {
    /**
     * Code blob address.
     */
    public final MemoryAddress address;
    /**
     * Code blob size
     */
    public final int size;
    /**
     * Did bubble hit the stash?
     */
    public final Boolean hitStash;
    /**
     * How much time compile task spent in compile queue.
     */
    public final Duration waitTime;
    /**
     * How much cpu-time was compile task executing.
     */
    public final Duration cpuCompileTime;
    /**
     * How much wallclock time was compile task executing.
     */
    public final Duration wallclockCompileTime;

    /**
     * C1 compile constructor assumes anonymous method and not hit stash.
     *
     * @param compileId method compile id
     * @param compilerId compiler id
     * @param address code blob address
     * @param size code blob size
     */
    public CompileInstalled(
            CompilationId compileId,
            CompilerId compilerId,
            CompilationTier tier,
            MemoryAddress address, int size
    ) {
        // The method name is recorded as "?::?". hitStash, all three timings, every method and klass
        // id, and generation are null.
        this(compileId, compilerId, tier,
                "?::?",
                address, size,
                null, null, null, null, null,
                null, null, null, null
        );
    }

    /**
     * Stash hit but C1 -- assume not hit & wait time
     */
    public CompileInstalled(
            CompilationId compileId,
            CompilerId compilerId,
            CompilationTier tier,
            String methodName,
            MemoryAddress address, int size,
            double compileTimeMs
    ) {
        // compileTimeMs becomes the wallclock time. hitStash, wait time and CPU time stay null, as
        // do the five trailing method id, klass id and generation arguments.
        this(compileId, compilerId, tier,
                methodName,
                address, size,
                null,
                null,
                null,
                ofFractMillis(compileTimeMs),
                null,
                null, null, null, null
        );
    }

    /**
     * Stash hit but C1 -- assume not hit
     */
    public CompileInstalled(
            CompilationId compileId,
            CompilerId compilerId,
            CompilationTier tier,
            String methodName,
            MemoryAddress address, int size,
            double waitTime,
            double compileTimeMs) {
        // Works like the previous constructor but also converts waitTime. For example, a waitTime
        // of 0.25 becomes a Duration of 250000 ns, and CPU time stays null.
        this(compileId, compilerId, tier,
                methodName,
                address, size,
                null,
                ofFractMillis(waitTime),
                null,
                ofFractMillis(compileTimeMs),
                null,
                null, null, null, null
        );
    }

    // This is the only overload that sets hitStash and all three timings. The boolean is boxed, so
    // hitStash is never null here, while the method ids, klass ids and generation stay null.
    public CompileInstalled(
            CompilationId compileId,
            CompilerId compilerId,
            CompilationTier tier,
            String methodName,
            MemoryAddress address, int size,
            boolean hitStash,
            double waitTime,
            double cpuCompileTime,
            double wallclockCompileTime
    ) {
        this(compileId, compilerId, tier,
                methodName,
                address, size,
                hitStash,
                ofFractMillis(waitTime),
                ofFractMillis(cpuCompileTime),
                ofFractMillis(wallclockCompileTime),
                null,
                null, null, null, null
        );
    }

    // Scales milliseconds to nanoseconds and truncates toward zero: 1.5 gives 1500000 ns and
    // 0.0000004 gives 0. Negative input gives a negative Duration and NaN gives zero. A value too
    // large for a long saturates at Long.MAX_VALUE nanoseconds.
    private static Duration ofFractMillis(double ms) {
        return Duration.ofNanos((long)(1_000_000 * ms));
    }

    // Every other field-based constructor ends here. The base gets false for all five method flags
    // and null for signature, OSR bci, score, bytes, trigger, stash flavor, opt level, score
    // update and promotion, so its MethodId is built from the name alone. A null compileId throws
    // NullPointerException in the base.
    @SuppressWarnings("checkstyle:ParameterNumber")
    public CompileInstalled(
            CompilationId compileId,
            CompilerId compilerId,
            CompilationTier tier,
            String methodName,
            MemoryAddress address, int size,
            Boolean hitStash,
            Duration waitTime,
            Duration cpuCompileTime,
            Duration wallclockCompileTime,
            Long methodId,
            PersistentMethodId persistentMethodId,
            Integer klassId,
            PersistentKlassId persistentKlassId,
            Integer generation
    ) {
        super(compileId, false, false, false, false, false, compilerId, tier,
                methodName, null, null, generation,
                null, null, null, null, null,
                methodId, persistentMethodId, klassId, persistentKlassId, null, null);
        this.address = address;
        this.size = size;
        this.hitStash = hitStash;
        this.waitTime = waitTime;
        this.cpuCompileTime = cpuCompileTime;
        this.wallclockCompileTime = wallclockCompileTime;
    }

    // Takes every shared field from data. size is unboxed into the int field, so a null size
    // throws NullPointerException.
    public CompileInstalled(
            CompileData data,
            MemoryAddress address,
            Integer size,
            Boolean hitStash, Duration waitTime, Duration cpuCompileTime, Duration wallclockCompileTime
    ) {
        super(data);
        this.address = address;
        this.size = size;
        this.hitStash = hitStash;
        this.waitTime = waitTime;
        this.cpuCompileTime = cpuCompileTime;
        this.wallclockCompileTime = wallclockCompileTime;
    }

    @Override
    public String toString() {
        // The text names only the compile id and compiler; method, address and size are left out.
        String text = "Installed: " + compileId + ' ' + compilerId;
        if (waitTime != null) {
            // toMillis truncates, so a wait of 2.9 ms prints as wait time=2ms.
            text += String.format(" wait time=%dms", waitTime.toMillis());
        }
        // When a CPU time is set, the wallclock time must be set too, because both are printed
        // together. For example, 12 ms CPU and 15 ms wallclock give compile time=12ms / 15ms.
        if (cpuCompileTime != null) {
            text += String.format(" compile time=%dms / %dms", cpuCompileTime.toMillis(), wallclockCompileTime.toMillis());
        } else if (wallclockCompileTime != null) {
            text += String.format(" compile time=%dms", wallclockCompileTime.toMillis());
        }
        return text;
    }
}
