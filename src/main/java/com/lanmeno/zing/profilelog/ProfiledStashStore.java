/*
 * Records one attempt to store a compilation result in stash: the compilation id, target record
 * path and whether it succeeded. All are fixed by the constructor, except epochTime.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

/**
 * Attempt to store a compilation result in stash.
 */
@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("StashStore")
public final class ProfiledStashStore {

    /**
     * The constructor does not set this field, so it is null until assigned after construction,
     * and toString leaves it out.
     */
    @Gulp.Capture
    public EpochTime epochTime;

    public final CompilationId compileId;
    public final String storeRecordPath;
    public final boolean success;

    /**
     * The compile id is wrapped through CompilationId.of; the path and success flag are stored as
     * given.
     */
    public ProfiledStashStore(int compileId, String storeRecordPath, boolean success) {
        this.compileId = CompilationId.of(compileId);
        this.storeRecordPath = storeRecordPath;
        this.success = success;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("StashStore:");
        sb.append(' ');
        sb.append(compileId);
        sb.append(" storeRecordPath: ");
        sb.append(storeRecordPath);
        sb.append(" success?: ");
        sb.append(success);
        return sb.toString();
    }
}
