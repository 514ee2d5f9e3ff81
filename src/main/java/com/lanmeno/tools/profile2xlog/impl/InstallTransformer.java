/*
 * Writes one RN_COMPILE_INSTALL line per tier-1 or tier-2 install event. Each process overload
 * resolves the compilation record from the event's compile id, then the method from the
 * compilation's method id, then the class from the method's class id, stopping with a message on
 * standard error at the first missing record. It then copies the event's size, timing and success
 * values into an InstallBuilder and hands it with the class and method to emitValues, which writes
 * the values in header order with absent times as -1.
 */
package com.lanmeno.tools.profile2xlog.impl;

import com.lanmeno.jvm.compile.CompilationBuilder;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.klass.KlassBuilder;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.method.MethodBuilder;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.zing.profilelog.ProfiledTier1Install;
import com.lanmeno.zing.profilelog.ProfiledTier2Install;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class InstallTransformer {
    private static final String TAG = "RN_COMPILE_INSTALL";

    /**
     * Per-event holder for the install values; process makes a new instance for each event and
     * drops it after the line is written. The three time fields are boxed Long so an absent value
     * can stay null.
     */
    class InstallBuilder {
        private CompilationId compileId;
        private long blobSize;
        private Long cpuCompileTimeNs;
        private Long wallCompileTimeNs;
        private Long waitTimeNs;
        /**
         * False until setSuccess is called.
         */
        private boolean success;

        public InstallBuilder(CompilationId compileId) {
            this.compileId = compileId;
        }

        public void setCompileId(CompilationId compileId) {
            this.compileId = compileId;
        }

        public long getBlobSize() {
            return blobSize;
        }

        public void setBlobSize(long blobSize) {
            this.blobSize = blobSize;
        }

        public Long getCpuCompileTimeNs() {
            return cpuCompileTimeNs;
        }

        public void setCpuCompileTimeNs(Long cpuCompileTimeNs) {
            this.cpuCompileTimeNs = cpuCompileTimeNs;
        }

        public Long getWallCompileTimeNs() {
            return wallCompileTimeNs;
        }

        public void setWallCompileTimeNs(Long wallCompileTimeNs) {
            this.wallCompileTimeNs = wallCompileTimeNs;
        }

        public Long getWaitTimeNs() {
            return waitTimeNs;
        }

        public void setWaitTimeNs(Long waitTimeNs) {
            this.waitTimeNs = waitTimeNs;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

    /**
     * Twelve column names; emitValues passes its twelve values in this same order.
     */
    private final String[] fields = new String[] { "tier", "compileId", "loaderId", "klassId",
            "klass", "method", "signature", "blobSize", "cpuCompileTimeNs", "wallCompileTimeNs",
            "waitTimeNs", "success" };

    private final Map<CompilationId, CompilationBuilder> compileById;
    private final Map<PersistentMethodId, MethodBuilder> methodById;
    private final Map<PersistentKlassId, KlassBuilder> klassById;
    private final LogWriter writer;

    InstallTransformer(LogWriter writer,
                           Map<CompilationId, CompilationBuilder> compileById,
                           Map<PersistentMethodId, MethodBuilder> methodById,
                           Map<PersistentKlassId, KlassBuilder> klassById) {
        this.writer = Objects.requireNonNull(writer, "writer");
        this.compileById = Objects.requireNonNull(compileById, "compileById");
        this.methodById = Objects.requireNonNull(methodById, "methodById");
        this.klassById = Objects.requireNonNull(klassById, "klassById");
        // The header is written once, before any line from process.
        writer.writeHeader(TAG, fields);
    }

    public void process(ProfiledTier1Install profiledInstall) {
        CompilationBuilder compilation = compileById.get(profiledInstall.compileId);
        if (compilation == null) {
            System.err.println("NO COMPILATION ENTRY FOR " + profiledInstall);
            return;
        }

        // The method id comes from the compilation record, not from the event, so an install
        // resolves only if its compilation is already in compileById.
        MethodBuilder method = methodById.get(compilation.methodId());
        if (method == null) {
            System.err.println("NO METHOD ENTRY FOR " + profiledInstall);
            return;
        }

        KlassBuilder klass = klassById.get(method.klassId());
        if (klass == null) {
            System.err.println("NO CLASS ENTRY FOR " + profiledInstall);
            return;
        }

        // The event's compile id, not the record's id(), is stored and later written.
        InstallBuilder install = new InstallBuilder(profiledInstall.compileId);
        install.setBlobSize(profiledInstall.blobSize);
        install.setSuccess(profiledInstall.success);
        // Time values may be null and stay null until emitValues replaces them.
        install.setCpuCompileTimeNs(profiledInstall.cpuCompileTimeNs);
        install.setWallCompileTimeNs(profiledInstall.wallCompileTimeNs);
        install.setWaitTimeNs(profiledInstall.waitTimeNs);

        emitValues(profiledInstall.epochTime, 1, install, klass, method);
    }

    /**
     * Same steps as the tier-1 overload, apart from the event type and the tier number 2 passed
     * on.
     */
    public void process(ProfiledTier2Install profiledInstall) {

        CompilationBuilder compilation = compileById.get(profiledInstall.compileId);
        if (compilation == null) {
            System.err.println("NO COMPILATION ENTRY FOR " + profiledInstall);
            return;
        }

        MethodBuilder method = methodById.get(compilation.methodId());
        if (method == null) {
            System.err.println("NO METHOD ENTRY FOR " + profiledInstall);
            return;
        }

        KlassBuilder klass = klassById.get(method.klassId());
        if (klass == null) {
            System.err.println("NO CLASS ENTRY FOR " + profiledInstall);
            return;
        }

        InstallBuilder install = new InstallBuilder(profiledInstall.compileId);
        install.setBlobSize(profiledInstall.blobSize);
        install.setSuccess(profiledInstall.success);
        install.setCpuCompileTimeNs(profiledInstall.cpuCompileTimeNs);
        install.setWallCompileTimeNs(profiledInstall.wallCompileTimeNs);
        install.setWaitTimeNs(profiledInstall.waitTimeNs);

        emitValues(profiledInstall.epochTime, 2, install, klass, method);
    }


    protected final void emitValues(EpochTime time,
                                    int tier,
                                    InstallBuilder install,
                                    KlassBuilder klass,
                                    MethodBuilder method) {
        writer.writeLine(time,
                TAG,
                tier,
                install.compileId,
                klass.getDefiningLoaderId(),
                klass.id(),
                klass.getName(),
                method.name(),
                method.signature(),
                install.blobSize,
                Optional.ofNullable(install.cpuCompileTimeNs).orElse(-1L),
                Optional.ofNullable(install.wallCompileTimeNs).orElse(-1L),
                Optional.ofNullable(install.waitTimeNs).orElse(-1L),
                install.isSuccess());
    }
}
