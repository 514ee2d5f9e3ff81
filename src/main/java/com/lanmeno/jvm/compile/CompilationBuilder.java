/*
 * Fills the package-private fields of Compilation in place, so the builder itself is the finished
 * Compilation and no separate build step exists. Most setters return this for chaining. Collection
 * members are added one at a time with a null check, or through getMutable accessors that return
 * the live backing sets, so changes made through them show up in the Compilation's streams.
 */
package com.lanmeno.jvm.compile;

import com.lanmeno.jvm.codeprofile.CodeProfileId;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.method.PersistentMethodId;

import java.time.Duration;
import java.util.Objects;
import java.util.Set;

public class CompilationBuilder extends Compilation {

    public CompilationBuilder(CompilationId id) {
        super(id);
    }

    public CompilationBuilder setMethodId(final PersistentMethodId methodId) {
        this.methodId = methodId;
        return this;
    }

    public CompilationBuilder setMethodName(final String fullName) {
        this.methodName = fullName;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so a chain cannot continue after it; any value,
     * including 0, makes isOsr true.
     */
    public void setOsr(final int osrBci) {
        this.osrBci = osrBci;
    }

    public CompilationBuilder setTier(final CompilationTier tier) {
        this.tier = tier;
        return this;
    }

    public CompilationBuilder setTrigger(final CompilationTrigger trigger) {
        this.trigger = trigger;
        return this;
    }

    public CompilationBuilder setStashFlavor(final StashFlavor flavor) {
        this.stashFlavor = flavor;
        return this;
    }

    public CompilationBuilder setOptLevel(final OptLevel optLevel) {
        this.optLevel = optLevel;
        return this;
    }

    /**
     * Returns the backing set itself, the same one loadedKlasses() streams, so additions here are
     * seen by readers at once.
     */
    public Set<PersistentKlassId> getMutableLoadedKlasses() {
        return loadedKlasses;
    }

    /**
     * Fails with a NullPointerException naming klassId; a repeated id is ignored and keeps its
     * first position in the set.
     */
    public CompilationBuilder addLoadedKlass(PersistentKlassId klassId) {
        Objects.requireNonNull(klassId, "klassId");
        loadedKlasses.add(klassId);
        return this;
    }

    public Set<PersistentKlassId> getMutableLinkedKlasses() {
        return linkedKlasses;
    }

    public CompilationBuilder addLinkedKlass(PersistentKlassId klassId) {
        Objects.requireNonNull(klassId, "klassId");
        linkedKlasses.add(klassId);
        return this;
    }

    public Set<PersistentKlassId> getMutableInitializedKlasses() {
        return initializedKlasses;
    }

    public CompilationBuilder addInitializedKlass(PersistentKlassId klassId) {
        Objects.requireNonNull(klassId, "klassId");
        initializedKlasses.add(klassId);
        return this;
    }

    public Set<PersistentKlassId> getMutableHierarchyKlasses() {
        return hierarchyKlasses;
    }

    public CompilationBuilder addHierarchy(PersistentKlassId klassId) {
        Objects.requireNonNull(klassId, "klassId");
        hierarchyKlasses.add(klassId);
        return this;
    }

    public Set<PersistentMethodId> getMutableInlinedMethods() {
        return inlinedMethods;
    }

    public CompilationBuilder addInlinedMethod(PersistentMethodId methodId) {
        Objects.requireNonNull(methodId, "methodId");
        inlinedMethods.add(methodId);
        return this;
    }

    public Set<CodeProfileId> getMutableCodeProfiles() {
        return codeProfiles;
    }

    public CompilationBuilder addCodeProfile(CodeProfileId codeProfileId) {
        Objects.requireNonNull(codeProfileId, "codeProfileId");
        codeProfiles.add(codeProfileId);
        return this;
    }

    /**
     * Stores the literal success, the only value isSuccess accepts, together with the blob size
     * that toString shows when it is nonzero.
     */
    public CompilationBuilder setSuccessfulResult(final long blobSize) {
        this.result = "success";
        this.blobSize = blobSize;
        return this;
    }

    /**
     * Overwrites any earlier result but leaves blobSize as it was; a null reason leaves the result
     * unset, so isSuccess is false and failureReason returns null.
     */
    public CompilationBuilder setFailure(final String reason) {
        this.result = reason;
        return this;
    }

    public CompilationBuilder setCpuTime(final Duration cpuTime) {
        this.cpuTime = cpuTime;
        return this;
    }

    public CompilationBuilder setWallTime(final Duration wallTime) {
        this.wallTime = wallTime;
        return this;
    }

    public CompilationBuilder setWaitTime(final Duration waitTime) {
        this.waitTime = waitTime;
        return this;
    }
}
