/*
 * Base for compile events, holding the fields that every event about one compilation shares. These
 * are the compile id, compiler and tier, the method flags, the method name, the signature and
 * derived MethodId, and optional scores, ids, stash and optimization settings. The explicit
 * constructor checks compileId and builds the MethodId from whichever of signature and byte size
 * is present. The CompileData and CompileStarted constructors copy every field, including the
 * ready-made MethodId, as is. Boxed fields are null when a value was not reported, and toString
 * renders a fixed-width summary line that subclasses put their own label before.
 */
package com.lanmeno.jvm.compile;

import com.lanmeno.gulp.Gulp;
import com.lanmeno.java.MethodId;
import com.lanmeno.jvm.VmEventBase;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.logcompilation.WritingThread;
import com.lanmeno.jvm.method.PersistentMethodId;

import java.util.Objects;

/**
 * Class that preserve unique compile id.
 */
public abstract class CompileRelated extends VmEventBase {
    /**
     * Compile thread if available.
     */
    @Gulp.Capture
    public WritingThread thread;
    /**
     * Compile unique id.
     */
    public final CompilationId compileId;
    /**
     * Is compiled method is native.
     */
    public final boolean isNative;
    /**
     * Is compiled method is OSR.
     */
    public final boolean isOsr;
    /**
     * Is compiled method is synchronized.
     */
    public final boolean isSynchronized;
    /**
     * Is compiled method is has exception handlers.
     */
    public final boolean hasExceptionHandlers;
    /**
     * Is compiled method is replacement method.
     */
    public final boolean isReplacement;
    /**
     * Compilation tier.
     */
    public final CompilationTier tier;
    /**
     * CompilerId
     */
    public final CompilerId compilerId;
    /**
     * Method ID built from name and, when known, signature and size.
     */
    public final MethodId method;
    /**
     * Method name.
     */
    public final String methodName;
    /**
     * Method compiled method signature (optional).
     */
    public final String signature;
    /**
     * OSR bci
     */
    public final Integer osrBci;
    /**
     * Method score
     */
    public final Integer score;
    /**
     * Method generation
     */
    public final Integer generation;
    /**
     * Method bytes
     */
    public final Integer bytes;
    /**
     * Compile wave trigger type.
     */
    public final CompilationTrigger waveTrigger;
    /**
     * Did compiling method hit/miss stash OR did it skip it entirely?
     */
    public final StashFlavor stashFlavor;
    /**
     * Optimization level.
     */
    public final OptLevel optLevel;
    /**
     * Compiled method ID
     */
    public final Long methodId;
    /**
     * Persistent Compiled method ID
     */
    public final PersistentMethodId persistentMethodId;
    /**
     * Compiled method class ID
     */
    public final Integer klassId;
    /**
     * Persistent Compiled method class ID
     */
    public final PersistentKlassId persistentKlassId;
    /**
     * Method score update
     */
    public final Long scoreUpdated;
    /**
     * Is promoted.
     */
    public final Integer promoted;

    /**
     * Stores each argument in its field and then derives method. compileId must not be null; any
     * other reference argument may be. None of the three constructors sets the thread field.
     */
    @SuppressWarnings("checkstyle:ParameterNumber")
    public CompileRelated(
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
            Integer generation,
            Integer score,
            Integer bytes,
            CompilationTrigger waveTrigger,
            StashFlavor stashFlavor,
            OptLevel optLevel,
            Long methodId,
            PersistentMethodId persistentMethodId,
            Integer klassId,
            PersistentKlassId persistentKlassId,
            Long scoreUpdated,
            Integer promoted) {
        // Fails at once with a NullPointerException whose message is compileId; toString and
        // CompileStarted.equals both dereference this field.
        this.compileId = Objects.requireNonNull(compileId, "compileId");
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
        // Builds the most specific MethodId the data allows: signature plus size first, then
        // signature, then size, then name alone. For example, a signature with null bytes takes
        // the second branch, and a name with both null takes the last.
        if (this.signature != null && this.bytes != null) {
            this.method = MethodId.byNameSigAndSize(methodName, this.signature, this.bytes);
        } else if (this.signature != null) {
            this.method = MethodId.byNameAndSig(methodName, this.signature);
        } else if (this.bytes != null) {
            this.method = MethodId.byNameAndSize(methodName, this.bytes);
        } else {
            this.method = MethodId.byNameOnly(methodName);
        }
    }

    /**
     * Copies every shared field from compileData, including its ready-made method, so the MethodId
     * is not rebuilt and compileId is not null-checked here. thread is not copied.
     */
    public CompileRelated(CompileData compileData) {
        this.compileId = compileData.compileId;
        this.isNative = compileData.isNative;
        this.isOsr = compileData.isOsr;
        this.isSynchronized = compileData.isSynchronized;
        this.hasExceptionHandlers = compileData.hasExceptionHandlers;
        this.isReplacement = compileData.isReplacement;
        this.tier = compileData.tier;
        this.compilerId = compileData.compilerId;
        this.method = compileData.method;
        this.methodName = compileData.methodName;
        this.signature = compileData.signature;
        this.osrBci = compileData.osrBci;
        this.generation = compileData.generation;
        this.score = compileData.score;
        this.bytes = compileData.bytes;
        this.waveTrigger = compileData.waveTrigger;
        this.stashFlavor = compileData.stashFlavor;
        this.optLevel = compileData.optLevel;
        this.methodId = compileData.methodId;
        this.persistentMethodId = compileData.persistentMethodId;
        this.klassId = compileData.klassId;
        this.persistentKlassId = compileData.persistentKlassId;
        this.scoreUpdated = compileData.scoreUpdated;
        this.promoted = compileData.promoted;
    }

    /**
     * Copies every shared field of a started compile, MethodId included. Its waitTime and thread
     * are not copied.
     */
    public CompileRelated(CompileStarted compile) {
        this.compileId = compile.compileId;
        this.isNative = compile.isNative;
        this.isOsr = compile.isOsr;
        this.isSynchronized = compile.isSynchronized;
        this.hasExceptionHandlers = compile.hasExceptionHandlers;
        this.isReplacement = compile.isReplacement;
        this.tier = compile.tier;
        this.compilerId = compile.compilerId;
        this.method = compile.method;
        this.methodName = compile.methodName;
        this.signature = compile.signature;
        this.osrBci = compile.osrBci;
        this.generation = compile.generation;
        this.score = compile.score;
        this.bytes = compile.bytes;
        this.waveTrigger = compile.waveTrigger;
        this.stashFlavor = compile.stashFlavor;
        this.optLevel = compile.optLevel;
        this.methodId = compile.methodId;
        this.persistentMethodId = compile.persistentMethodId;
        this.klassId = compile.klassId;
        this.persistentKlassId = compile.persistentKlassId;
        this.scoreUpdated = compile.scoreUpdated;
        this.promoted = compile.promoted;
    }

    @Override
    public String toString() {
        // The buffer is sized from the method name, so methodName must not be null. The line holds
        // the compile id right-aligned to five digits, then five one-character flag columns: n
        // native, % OSR, s synchronized, ! exception handlers, r replacement, each blank when
        // false. After these come tier/compiler and the MethodId; an id longer than five digits
        // just widens its column.
        StringBuilder builder = new StringBuilder(this.methodName.length() + 30);
        builder.append(String.format("%5d", this.compileId.intValue()));
        builder.append(' ');
        builder.append(this.isNative ? 'n' : ' ');
        builder.append(this.isOsr ? '%' : ' ');
        builder.append(this.isSynchronized ? 's' : ' ');
        builder.append(this.hasExceptionHandlers ? '!' : ' ');
        builder.append(this.isReplacement ? 'r' : ' ');
        builder.append(' ');
        builder.append(this.tier);
        builder.append('/');
        builder.append(this.compilerId);
        builder.append("   ");
        builder.append(this.method);
        // The bci is appended after " @ " whenever osrBci is set, whatever the isOsr flag says.
        if (this.osrBci != null) {
            builder.append(" @ ").append(this.osrBci);
        }
        return builder.toString();
    }
}
