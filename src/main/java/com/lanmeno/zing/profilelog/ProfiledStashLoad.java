/*
 * Records one attempt to load a compilation result from stash. The constructor fixes the
 * compilation id, lookup time, count of stash entries read, store record path and recorded compile
 * time. epochTime is the one mutable field and is filled in separately.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

/**
 * Attempt to load a compilation result from stash.
 */
@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("StashLoad")
public final class ProfiledStashLoad {

    /**
     * The constructor does not assign this non-final field, so it stays null until something sets
     * it after construction. toString never prints it.
     */
    @Gulp.Capture
    public EpochTime epochTime;

    public final CompilationId compileId;
    public final long lookupTime;
    public final int numReadStashEntries;
    public final String storeRecordPath;
    public final long recordedCompileTime;

    /**
     * The int compile id is wrapped through CompilationId.of; the other values are stored
     * unchanged, including a possibly null storeRecordPath.
     */
    public ProfiledStashLoad(int compileId, long lookupTime,
                             int numReadStashEntries,
                             String storeRecordPath, long recordedCompileTime) {
        this.compileId = CompilationId.of(compileId);
        this.lookupTime = lookupTime;
        this.numReadStashEntries = numReadStashEntries;
        this.storeRecordPath = storeRecordPath;
        this.recordedCompileTime = recordedCompileTime;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints every constructor-set field in argument order, leaving out epochTime.
        sb.append("StashLoad:");
        sb.append(' ');
        sb.append(compileId);
        sb.append(" lookupTime: ");
        sb.append(lookupTime);
        sb.append(" numReadStashEntries: ");
        sb.append(numReadStashEntries);
        sb.append(" storeRecordPath: ");
        sb.append(storeRecordPath);
        sb.append(" recordedCompileTime: ");
        sb.append(recordedCompileTime);
        return sb.toString();
    }
}
