/*
 * Writes one RN_COMPILE line per tier-1 or tier-2 compilation event, joining the event with its
 * compilation record, its method record and the class that method belongs to. Both process
 * overloads do the same three lookups in this order, since the class id comes from the method
 * record, and each stops at the first missing record with a message on standard error. The shared
 * emitValues then writes the line; the two paths differ only in the tier number, 1 or 2.
 */
package com.lanmeno.tools.profile2xlog.impl;

import com.lanmeno.jvm.compile.CompilationBuilder;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.klass.KlassBuilder;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.method.MethodBuilder;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.zing.profilelog.CompileOptions;
import com.lanmeno.zing.profilelog.ProfiledTier1Compilation;
import com.lanmeno.zing.profilelog.ProfiledTier2Compilation;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class CompilationTransformer {
    private static final String TAG = "RN_COMPILE";

    /**
     * Sixteen column names; the values in emitValues must keep exactly this order and count, with
     * the wave column filled from the compilation trigger.
     */
    private final String[] fields = new String[] { "tier", "compileId", "loaderId", "klassId",
        "klass", "method", "signature", "bci", "wave", "stashFlavour", "optLevel", "skipConstantLoading",
        "trySkipSignatureClassLoading", "priorityCompile", "evictableCompilation", "rnCompileId" };

    private final Map<CompilationId, CompilationBuilder> compileById;
    private final Map<PersistentMethodId, MethodBuilder> methodById;
    private final Map<PersistentKlassId, KlassBuilder> klassById;
    private final LogWriter writer;

    CompilationTransformer(LogWriter writer,
                           Map<CompilationId, CompilationBuilder> compileById,
                           Map<PersistentMethodId, MethodBuilder> methodById,
                           Map<PersistentKlassId, KlassBuilder> klassById) {
        this.writer = Objects.requireNonNull(writer, "writer");
        this.compileById = Objects.requireNonNull(compileById, "compileById");
        this.methodById = Objects.requireNonNull(methodById, "methodById");
        this.klassById = Objects.requireNonNull(klassById, "klassById");
        // The header is written once here, before any process call writes lines.
        writer.writeHeader(TAG, fields);
    }

    public void process(ProfiledTier1Compilation profiledTier1Compilation) {
        CompilationBuilder compilation = compileById.get(profiledTier1Compilation.compileId);
        // Each missing record ends processing for this event, so no partial line is written.
        if (compilation == null) {
            System.err.println("NO COMPILATION ENTRY FOR " + profiledTier1Compilation);
            return;
        }

        MethodBuilder method = methodById.get(profiledTier1Compilation.methodId);
        if (method == null) {
            System.err.println("NO METHOD ENTRY FOR " + profiledTier1Compilation);
            return;
        }

        // The class is looked up by the method record's class id, not by a field of the event.
        KlassBuilder klass = klassById.get(method.klassId());
        if (klass == null) {
            System.err.println("NO CLASS ENTRY FOR " + profiledTier1Compilation);
            return;
        }
        emitValues(profiledTier1Compilation.epochTime, 1, compilation, method, klass, profiledTier1Compilation.compileOptions);
    }

    public void process(ProfiledTier2Compilation profiledTier2Compilation) {
        
        CompilationBuilder compilation = compileById.get(profiledTier2Compilation.compileId);
        if (compilation == null) {
            System.err.println("NO COMPILATION ENTRY FOR " + profiledTier2Compilation);
            return;
        }
        
        MethodBuilder method = methodById.get(profiledTier2Compilation.methodId);
        if (method == null) {
            System.err.println("NO METHOD ENTRY FOR " + profiledTier2Compilation);
            return;
        }
        
        KlassBuilder klass = klassById.get(method.klassId());
        if (klass == null) {
            System.err.println("NO CLASS ENTRY FOR " + profiledTier2Compilation);
            return;
        }
        
        // Same lookups as the tier-1 overload; only the tier number passed on differs.
        emitValues(profiledTier2Compilation.epochTime, 2, compilation, method, klass, profiledTier2Compilation.compileOptions);
    }


    private void emitValues(EpochTime time, 
                            int tier,
                            CompilationBuilder compilation,
                            MethodBuilder method,
                            KlassBuilder klass,
                            CompileOptions options) {
        writer.writeLine(time,
                         TAG,
                         tier, 
                         compilation.id(),
                         klass.getDefiningLoaderId(),
                         klass.id(),
                         klass.getName(),
                         method.name(),
                         method.signature(),
                         Optional.ofNullable(compilation.osrBci()).orElse(-1),
                         Optional.ofNullable(compilation.trigger()).map(t -> t.charValue()).orElse(null),
                         Optional.ofNullable(compilation.stashFlavor()).map(f -> f.charValue()).orElse(null),
                         compilation.optLevel(),
                         options.skipConstantLoading,
                         options.trySkipSignatureClassLoading,
                         options.priorityCompile,
                         options.evictableCompilation,
                         options.rnCompileId);
        
    }
}
