/*
 * Collects fields parsed from one compile log line through chained setters that each return this,
 * then turns them into one of several compile event objects. Each make method builds a fresh
 * CompileData from the current values, combined with fields held by the CompileEventBuilder.Base
 * superclass, and wraps it in the event type. Started, installed and failed events also get a
 * WritingThread when a thread id was set. Fields left unset stay null, except the trigger, stash
 * flavor and reason, which start with defaults.
 */
package com.lanmeno.zing.console.matchers;

import com.lanmeno.jvm.MemoryAddress;
import com.lanmeno.jvm.ThreadId;
import com.lanmeno.jvm.compile.CompilationTier;
import com.lanmeno.jvm.compile.CompilationTrigger;
import com.lanmeno.jvm.compile.CompileData;
import com.lanmeno.jvm.compile.CompileEnqueued;
import com.lanmeno.jvm.compile.CompileEventBuilder;
import com.lanmeno.jvm.compile.CompileEvicted;
import com.lanmeno.jvm.compile.CompileFailed;
import com.lanmeno.jvm.compile.CompileInstalled;
import com.lanmeno.jvm.compile.CompileMadeNotEntrant;
import com.lanmeno.jvm.compile.CompilePromoted;
import com.lanmeno.jvm.compile.CompileReplaced;
import com.lanmeno.jvm.compile.CompileReplacing;
import com.lanmeno.jvm.compile.CompileStarted;
import com.lanmeno.jvm.compile.OptLevel;
import com.lanmeno.jvm.compile.StashFlavor;
import com.lanmeno.jvm.compile.ZingInliningContext;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.logcompilation.WritingThread;
import com.lanmeno.jvm.method.PersistentMethodId;

import java.time.Duration;

public class ZingCompileEventBuilder extends CompileEventBuilder.Base<ZingCompileEventBuilder> {
    /**
     * Boxed or object-typed so that a field never set stays null and reaches the event as null.
     */
    private ThreadId threadId;
    private Duration waitTime;
    private MemoryAddress blobAddress;
    private Integer blobSize;
    private Boolean hitStash;
    private Duration wallclockCompileTime;
    private Duration cpuCompileTime;
    private Long methodId;
    private PersistentMethodId persistentMethodId;
    private Integer klassId;
    private PersistentKlassId persistentKlassId;

    private CompilationTrigger waveTrigger = CompilationTrigger.UNKNOWN;
    private StashFlavor stashFlavor = StashFlavor.DEFAULT;
    private OptLevel optLevel;

    /**
     * Default reason for made-not-entrant and failed events when no reason was parsed.
     */
    private String reason = "unknown";
    private Long scoreUpdated;

    private Integer generation;
    private Integer promoted;

    public ZingCompileEventBuilder scoreUpdated(Long s) {
        scoreUpdated = s;
        return this;
    }

    public ZingCompileEventBuilder methodId(Long methodId) {
        this.methodId = methodId;
        return this;
    }

    /**
     * Takes a primitive and wraps it, unlike methodId, which accepts null.
     */
    public ZingCompileEventBuilder persistentMethodId(long id) {
        this.persistentMethodId = PersistentMethodId.of(id);
        return this;
    }
    
    public ZingCompileEventBuilder klassId(Integer klassId) {
        this.klassId = klassId;
        return this;
    }
    
    public ZingCompileEventBuilder persistentKlassId(int id) {
        this.persistentKlassId = PersistentKlassId.of(id);
        return this;
    }
    
    public ZingCompileEventBuilder reason(String reason) {
        this.reason = reason;
        return this;
    }

    /**
     * Converts the one-char column through CompilationTrigger.fromChar.
     */
    public ZingCompileEventBuilder waveTrigger(char waveTrigger) {
        this.waveTrigger = CompilationTrigger.fromChar(waveTrigger);
        return this;
    }
    
    public ZingCompileEventBuilder stashFlavor(char stashFlavor) {
        this.stashFlavor = StashFlavor.fromChar(stashFlavor);
        return this;
    }

    public ZingCompileEventBuilder threadId(int threadId) {
        this.threadId = ThreadId.of(threadId);
        return this;
    }

    public ZingCompileEventBuilder blobAddress(long address) {
        this.blobAddress = MemoryAddress.of(address);
        return this;
    }

    public ZingCompileEventBuilder blobSize(int size) {
        this.blobSize = size;
        return this;
    }

    public ZingCompileEventBuilder hitStash(boolean hit) {
        this.hitStash = hit;
        return this;
    }

    /**
     * Millisecond ints become Durations, so 250 becomes 0.25 seconds.
     */
    public ZingCompileEventBuilder waitMs(int waitMs) {
        this.waitTime = Duration.ofMillis(waitMs);
        return this;
    }

    public ZingCompileEventBuilder wallclockCompileTimeMs(int timeMs) {
        this.wallclockCompileTime = Duration.ofMillis(timeMs);
        return this;
    }

    public ZingCompileEventBuilder cpuCompileTimeMs(int timeMs) {
        this.cpuCompileTime = Duration.ofMillis(timeMs);
        return this;
    }

    public ZingCompileEventBuilder zingCompilerId(int compilerNum) {
        // Maps the numeric compiler column to tier, id and name: 1 gives TIER_1 and "c1", 2 gives
        // TIER_2 and "c2", and 3 gives TIER_2 and "falcon". Any other number throws.
        switch (compilerNum) {
            case 1:
                tier(CompilationTier.TIER_1);
                this.compilerId(1);
                this.compiler("c1");
                break;
            case 2:
                tier(CompilationTier.TIER_2);
                this.compilerId(2);
                this.compiler("c2");
                break;
            case 3:
                tier(CompilationTier.TIER_2);
                this.compilerId(3);
                this.compiler("falcon");
                break;
            default:
                throw new IllegalStateException("bad compiler ID");
        }
        return this;
    }

    public ZingCompileEventBuilder optLevel(OptLevel optLevel) {
        this.optLevel = optLevel;
        return this;
    }

    public ZingCompileEventBuilder generation(int generation) {
        this.generation = generation;
        return this;
    }

    public ZingCompileEventBuilder promoted(int promoted) {
        this.promoted = promoted;
        return this;
    }

    public final CompileData makeCompileData() {
        // Native and replacement are always false here, and a null osr counts as false.
        boolean native_ = false;
        boolean replacement = false;
        return new CompileData(
            id, native_, osr != null && osr, synchronized_,
            handlesExceptions, replacement, compilerId, tier,
            methodName, sig, entryBci, generation,
            score, bytes, waveTrigger, stashFlavor, optLevel,
            methodId, persistentMethodId, klassId, persistentKlassId, scoreUpdated, promoted);
    }

    public final CompileStarted makeStarted() {
        // The thread is assigned only when a thread id was given; otherwise the field keeps
        // whatever the constructor set.
        CompileStarted compile = new CompileStarted(makeCompileData(), waitTime);
        if (threadId != null) {
            compile.thread = new WritingThread(threadId.longValue());
        }
        return compile;
    }

    public final CompileInstalled makeInstall() {
        CompileInstalled installed = new CompileInstalled(makeCompileData(), blobAddress, blobSize, hitStash, waitTime, cpuCompileTime, wallclockCompileTime);
        if (threadId != null) {
            installed.thread = new WritingThread(threadId.longValue());
        }
        return installed;
    }

    public final CompileMadeNotEntrant makeNotEntrant() {
        // Carries reason, which stays "unknown" unless reason() was called.
        return new CompileMadeNotEntrant(makeCompileData(), reason);
    }

    public final CompileFailed makeFailed() {
        CompileFailed failed = new CompileFailed(makeCompileData(), reason, waitTime, cpuCompileTime, wallclockCompileTime);
        if (threadId != null) {
            failed.thread = new WritingThread(threadId.longValue());
        }
        return failed;
    }

    public final CompileReplaced makeReplaced() {
        return new CompileReplaced(makeCompileData());
    }

    public final CompileReplacing makeReplacing() {
        return new CompileReplacing(makeCompileData());
    }

    public final ZingInliningContext makeInliningContext() {
        return new ZingInliningContext(makeCompileData());
    }
    
    public final CompileEnqueued makeEnqueued() {
        return new CompileEnqueued(makeCompileData());
    }
    
    public CompilePromoted makePromoted() {
        return new CompilePromoted(makeCompileData());
    }
    
    public CompileEvicted makeEvicted() {
        return new CompileEvicted(makeCompileData());
    }
}
