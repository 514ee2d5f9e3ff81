/*
 * Holds what is known about one compilation: target method, tier, trigger, OSR entry point,
 * outcome, blob size, timings and the sets of classes, inlined methods and code profiles it
 * involved. The fields are package-private and filled in place by the CompilationBuilder subclass,
 * so a Compilation changes for as long as its builder is used. Readers get each set as a stream in
 * first-insertion order with no duplicates.
 */
package com.lanmeno.jvm.compile;

import com.lanmeno.jvm.codeprofile.CodeProfileId;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.method.PersistentMethodId;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

public class Compilation {

    private final CompilationId id;

    /**
     * Starts as INVALID rather than null until a builder sets the method.
     */
    PersistentMethodId methodId = PersistentMethodId.INVALID;

    String methodName;

    final Set<PersistentKlassId> loadedKlasses;

    final Set<PersistentKlassId> linkedKlasses;

    final Set<PersistentKlassId> initializedKlasses;

    final Set<PersistentKlassId> hierarchyKlasses;

    final Set<PersistentMethodId> inlinedMethods;

    final Set<CodeProfileId> codeProfiles;

    CompilationTier tier;

    /**
     * Null means a normal entry; any value, including 0, makes isOsr true and records the bytecode
     * index of the OSR entry.
     */
    Integer osrBci;

    CompilationTrigger trigger;

    StashFlavor stashFlavor;

    OptLevel optLevel;

    /**
     * Holds the literal success or else a failure reason, and stays null until an outcome is
     * recorded.
     */
    String result;

    long blobSize;

    Duration cpuTime;

    Duration wallTime;

    Duration waitTime;

    public Compilation(final CompilationId id) {
        this.id = id;

        this.loadedKlasses = new LinkedHashSet<>();
        this.linkedKlasses = new LinkedHashSet<>();
        this.initializedKlasses = new LinkedHashSet<>();
        this.inlinedMethods = new LinkedHashSet<>();
        this.hierarchyKlasses = new LinkedHashSet<>();
        this.codeProfiles = new LinkedHashSet<>();
    }

    public CompilationId id() {
        return id;
    }

    public CompilationTier tier() {
        return tier;
    }

    public CompilationTrigger trigger() {
        return trigger;
    }

    public StashFlavor stashFlavor() {
        return stashFlavor;
    }

    public OptLevel optLevel() {
        return optLevel;
    }

    public boolean isOsr() {
        return osrBci != null;
    }

    public Integer osrBci() {
        return osrBci;
    }

    public PersistentMethodId methodId() {
        return methodId;
    }

    public String methodName() {
        return methodName;
    }

    public Stream<PersistentKlassId> loadedKlasses() {
        return loadedKlasses.stream();
    }

    public Stream<PersistentKlassId> linkedKlasses() {
        return linkedKlasses.stream();
    }

    public Stream<PersistentKlassId> hierarchyKlasses() {
        return hierarchyKlasses.stream();
    }

    public Stream<PersistentKlassId> initializedKlasses() {
        return initializedKlasses.stream();
    }

    public Stream<PersistentMethodId> inlinedMethods() {
        return inlinedMethods.stream();
    }

    public Stream<CodeProfileId> codeProfiles() {
        return codeProfiles.stream();
    }

    public String result() {
        return result;
    }

    /**
     * Only the exact string success counts, so an unset null result is not a success and
     * failureReason then returns that same null.
     */
    public boolean isSuccess() {
        return "success".equals(result);
    }

    public String failureReason() {
        return isSuccess() ? null : result;
    }

    public long blobSize() {
        return blobSize;
    }

    public Duration cpuTime() {
        return cpuTime;
    }

    public Duration wallTime() {
        return wallTime;
    }

    public Duration waitTime() {
        return waitTime;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Compilation:");
        sb.append(" tier: ").append(tier);
        if (osrBci != null) {
            sb.append(" OSR BCI: ").append(osrBci);
        }
        if (trigger != null && trigger != CompilationTrigger.UNKNOWN) {
            sb.append(" trigger: ").append(trigger);
        }
        sb.append(" result: ").append(result);
        if (blobSize != 0) {
            sb.append(" blobSize: ").append(blobSize);
        }

        return sb.toString();
    }
}
