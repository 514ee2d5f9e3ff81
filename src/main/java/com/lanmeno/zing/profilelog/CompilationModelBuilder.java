/*
 * Builds compilation models from profile-log records by merging every record for one CompilationId
 * into a single CompilationBuilder in the caller's map. Compilation records set tier, method,
 * compile options and the class and method id sets, while install records set the outcome and
 * timings. Each handler fetches or creates its builder through computeIfAbsent, so whichever
 * record for an id comes first creates the entry and later ones add to it.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.jvm.codeprofile.CodeProfileId;
import com.lanmeno.jvm.compile.CompilationBuilder;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.compile.CompilationTier;

import java.time.Duration;
import java.util.Map;
import java.util.Objects;

public class CompilationModelBuilder extends ProfileLogProcessor.Base {

    /**
     * Owned by the caller, who reads the finished builders; this class only adds entries and never
     * removes them.
     */
    private final Map<CompilationId, CompilationBuilder> store;

    public CompilationModelBuilder(Map<CompilationId, CompilationBuilder> store) {
        this.store = Objects.requireNonNull(store, "store");
    }

    @Override
    public void process(ProfiledTier1Compilation tier1Comp) {
        CompilationBuilder builder = getOrAddCompilationBuilder(tier1Comp.compileId);
        builder.setTier(CompilationTier.TIER_1);
        builder.setMethodId(tier1Comp.methodId);
        setCompileOptions(builder, tier1Comp.compileOptions);
        builder.getMutableLoadedKlasses().addAll(tier1Comp.loadedClassIds);
        builder.getMutableLinkedKlasses().addAll(tier1Comp.linkedClassIds);
        builder.getMutableHierarchyKlasses().addAll(tier1Comp.hierarchyClassIds);
    }

    @Override
    public void process(ProfiledTier2Compilation tier2Comp) {
        CompilationBuilder compilation = getOrAddCompilationBuilder(tier2Comp.compileId);
        compilation.setTier(CompilationTier.TIER_2);
        compilation.setMethodId(tier2Comp.methodId);
        setCompileOptions(compilation, tier2Comp.compileOptions);
        compilation.getMutableLoadedKlasses().addAll(tier2Comp.loadedClassIds);
        compilation.getMutableLinkedKlasses().addAll(tier2Comp.linkedClassIds);
        compilation.getMutableInitializedKlasses().addAll(tier2Comp.initializedClassIds);
        compilation.getMutableInlinedMethods().addAll(tier2Comp.inlinedMethodIds);
        compilation.getMutableHierarchyKlasses().addAll(tier2Comp.hierarchyClassIds);

        // Each integer profile reference becomes a CodeProfileId attached to the compilation; tier
        // 1 handling attaches none.
        for (int profileRefId : tier2Comp.profileRefIds) {
            compilation.addCodeProfile(CodeProfileId.of(profileRefId));
        }
    }

    /**
     * Trigger, stash flavor and opt level are passed through even when null, as they are for
     * options built without a raw list.
     */
    private void setCompileOptions(CompilationBuilder compilation, CompileOptions options) {
        // A null osrBci marks a normal entry compile, because OptionParser maps ENTRY_BCI (-2) to
        // null, so setOsr runs only for OSR compiles.
        if (options.osrBci != null) {
            compilation.setOsr(options.osrBci);
        }
        compilation.setTrigger(options.trigger);
        compilation.setStashFlavor(options.stashLookup);
        compilation.setOptLevel(options.optHint);
    }

    @Override
    public void process(ProfiledTier1Install tier1Install) {
        CompilationBuilder compilation = getOrAddCompilationBuilder(tier1Install.compileId);
        setCompileResult(compilation, tier1Install.success, tier1Install.blobSize);
        // Each tier 1 timing is optional; one absent from the record leaves the builder's value
        // untouched.
        if (tier1Install.cpuCompileTimeNs != null) {
            compilation.setCpuTime(Duration.ofNanos(tier1Install.cpuCompileTimeNs));
        }
        if (tier1Install.wallCompileTimeNs != null) {
            compilation.setWallTime(Duration.ofNanos(tier1Install.wallCompileTimeNs));
        }
        if (tier1Install.waitTimeNs != null) {
            compilation.setWaitTime(Duration.ofNanos(tier1Install.waitTimeNs));
        }
    }

    @Override
    public void process(ProfiledTier2Install tier2Install) {
        CompilationBuilder compilation = getOrAddCompilationBuilder(tier2Install.compileId);
        setCompileResult(compilation, tier2Install.success, tier2Install.blobSize);
        // Tier 2 CPU time is set unconditionally, unlike the tier 1 handler where it is optional.
        compilation.setCpuTime(Duration.ofNanos(tier2Install.cpuCompileTimeNs));
        if (tier2Install.wallCompileTimeNs != null) {
            compilation.setWallTime(Duration.ofNanos(tier2Install.wallCompileTimeNs));
        }
        if (tier2Install.waitTimeNs != null) {
            compilation.setWaitTime(Duration.ofNanos(tier2Install.waitTimeNs));
        }
    }

    /**
     * On success the blob size is recorded; on failure only a fixed reason string is stored and
     * blobSize is not used.
     */
    private void setCompileResult(CompilationBuilder compilation, boolean success, long blobSize) {
        if (success) {
            compilation.setSuccessfulResult(blobSize);
        } else {
            compilation.setFailure("failure");
        }
    }

    /**
     * computeIfAbsent passes the id to the CompilationBuilder constructor, so a new builder is
     * constructed from the same id it is keyed by.
     */
    private CompilationBuilder getOrAddCompilationBuilder(CompilationId id) {
        return store.computeIfAbsent(id, CompilationBuilder::new);
    }
}
