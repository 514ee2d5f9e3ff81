/*
 * Immutable bundle of the details describing one compile event: identity, method flags, tier,
 * compiler, method name and signature, sizes, scores and the ids linking it to persistent method
 * and class records. Boxed fields are nullable, so any of those values may be absent. The
 * constructor copies every argument into a public final field and then derives method, a MethodId
 * built from whichever identifying details are present.
 */
package com.lanmeno.jvm.compile;

import com.lanmeno.java.MethodId;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.method.PersistentMethodId;

public final class CompileData {
    public final CompilationId compileId;
    public final boolean isNative;
    public final boolean isOsr;
    public final boolean isSynchronized;
    public final boolean hasExceptionHandlers;
    public final boolean isReplacement;
    public final CompilationTier tier;
    public final CompilerId compilerId;
    public final String methodName;
    public final String signature;
    public final Integer osrBci;
    public final Integer generation;
    public final Integer score;
    public final Integer bytes;
    /**
     * Derived in the constructor rather than passed in; see the selection at the end of the
     * constructor.
     */
    public final MethodId method;
    public final Long methodId;
    public final PersistentMethodId persistentMethodId;
    public final Integer klassId;
    public final PersistentKlassId persistentKlassId;

    public final CompilationTrigger waveTrigger;
    public final StashFlavor stashFlavor;
    public final OptLevel optLevel;
    public final Long scoreUpdated;

    public final Integer promoted;

    /**
     * The method argument is the method name string stored in methodName, and compilerId comes
     * before tier in this list although the fields declare them the other way round.
     */
    public CompileData(final CompilationId id,
            final boolean isNative,
            final boolean isOsr,
            final boolean isSynchronized,
            final boolean hasExceptionHandlers,
            final boolean isReplacement,
            final CompilerId compilerId,
            final CompilationTier tier,
            final String method,
            final String signature,
            final Integer osrBci,
            final Integer generation,
            final Integer score,
            final Integer bytes,
            final CompilationTrigger waveTrigger,
            final StashFlavor stashFlavor,
            final OptLevel optLevel,
            final Long methodId,
            final PersistentMethodId persistentMethodId,
            final Integer klassId,
            final PersistentKlassId persistentKlassId,
            final Long scoreUpdated,
            final Integer promoted) {
        this.compileId = id;
        this.isNative = isNative;
        this.isOsr = isOsr;
        this.isSynchronized = isSynchronized;
        this.hasExceptionHandlers = hasExceptionHandlers;
        this.isReplacement = isReplacement;
        this.compilerId = compilerId;
        this.tier = tier;
        this.methodName = method;
        this.signature = signature;
        this.osrBci = osrBci;
        this.generation = generation;
        this.score = score;
        this.bytes = bytes;
        this.waveTrigger = waveTrigger;
        this.stashFlavor = stashFlavor;
        this.optLevel = optLevel;
        this.methodId = methodId;
        this.persistentMethodId = persistentMethodId;
        this.klassId = klassId;
        this.persistentKlassId = persistentKlassId;
        this.scoreUpdated = scoreUpdated;
        this.promoted = promoted;

        // Picks the most specific MethodId factory the data allows: signature and bytes together
        // use name, signature and size; a signature alone uses name and signature; bytes alone use
        // name and size; neither uses the name only, so signature (I)V with null bytes selects
        // byNameAndSig.
        if (this.signature != null && this.bytes != null) {
            this.method = MethodId.byNameSigAndSize(this.methodName, this.signature, this.bytes);
        }
        else if (this.signature != null) {
            this.method = MethodId.byNameAndSig(this.methodName, this.signature);
        }
        else if (this.bytes != null) {
            this.method = MethodId.byNameAndSize(this.methodName, this.bytes);
        }
        else {
            this.method = MethodId.byNameOnly(this.methodName);
        }
    }
}
