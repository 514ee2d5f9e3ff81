/*
 * Writes one FIRST_CALL line per first-call event, resolving the called method, its class, that
 * class's defining loader and, when the event carries a valid compile id, the compilation's tier.
 * Only a missing method record drops the event; missing class, loader or compilation records are
 * reported on standard error or replaced by defaults, and the line is still written.
 */
package com.lanmeno.tools.profile2xlog.impl;

import com.lanmeno.jvm.compile.CompilationBuilder;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.klass.KlassBuilder;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.klassloader.KlassLoader;
import com.lanmeno.jvm.klassloader.KlassLoaderId;
import com.lanmeno.jvm.method.MethodBuilder;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.zing.profilelog.ProfiledFirstCall;

import java.util.Map;
import java.util.Objects;

public class FirstCallTransformer {
    private static final String TAG = "FIRST_CALL";

    private final LogWriter writer;
    private final Map<KlassLoaderId, ? extends KlassLoader> loaderById;
    private final Map<PersistentKlassId, KlassBuilder> klassById;
    private final Map<CompilationId, CompilationBuilder> compilationById;
    private final Map<PersistentMethodId, MethodBuilder> methodById;

    
    public FirstCallTransformer(LogWriter writer,
                                Map<KlassLoaderId, ? extends KlassLoader> loaderById,
                                Map<PersistentKlassId, KlassBuilder> klassById,
                                Map<CompilationId, CompilationBuilder> compilationById,
                                Map<PersistentMethodId, MethodBuilder> methodById) {
        this.writer = Objects.requireNonNull(writer, "writer");
        this.loaderById = Objects.requireNonNull(loaderById, "loaderById");
        this.klassById = Objects.requireNonNull(klassById, "klassById");
        this.compilationById = Objects.requireNonNull(compilationById, "compilationById");
        this.methodById = Objects.requireNonNull(methodById, "methodById");
        // Nine header names, in the same order as the values written in process.
        writer.writeHeader(TAG, "loaderId", "loaderType", "classId", "className", "methodName", "methodSig", "threadId", "compilationId", "tier");
    }

    public void process(ProfiledFirstCall firstCall) {
        MethodBuilder method = methodById.get(firstCall.methodId);
        if(method == null) {
            System.err.println("NO METHOD RECORD FOR " + firstCall);    
            return;
        }
        // An absent class falls back to a fresh builder carrying the method's class id, so
        // klass.id() still shows the requested id.
        KlassBuilder klass = klassById.getOrDefault(method.klassId(), new KlassBuilder(method.klassId()));
        // Tier stays 0 when the compile id is invalid or its compilation record is missing;
        // otherwise it is the record's tier as an int.
        int tier = 0;
        if(firstCall.compileId.isValid()) {
            CompilationBuilder comp = compilationById.get(firstCall.compileId);
            if (comp == null) {
                System.err.println("NO COMPILATION RECORD FOR " + firstCall.compileId);    
            } else {
                tier = comp.tier().intValue();
            }
        }
        
        KlassLoaderId definingLoaderId = klass.getDefiningLoaderId();
        // N/A stands in when the defining loader has no record.
        String loaderType = "N/A";
        KlassLoader loader = loaderById.get(definingLoaderId);
        if (loader == null) {
            System.err.println("NO CLASSLOADER RECORD FOR " + definingLoaderId + " in " + getClass().getSimpleName());
        } else {
            loaderType = loader.type().toString();
        }
        
        // The event's compile id is written as is, even when it is invalid or unresolved.
        writer.writeLine(firstCall.epochTime, TAG, definingLoaderId, loaderType, klass.id(), klass.getName(), method.name(), method.signature(), firstCall.threadId, firstCall.compileId, tier);
        
    }
    
    
}
