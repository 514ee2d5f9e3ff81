/*
 * Holds a "ClassMatch" record linking a class id to an old class id with a match count, the
 * class-level counterpart of ClassLoaderMatch, without version tag or timestamp.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("ClassMatch")
@SuppressWarnings("CheckReturnValue")
public final class ProfiledClassMatch {

    public final PersistentKlassId classId;
    public final PersistentKlassId oldClassId;
    public final int numMatches;

    public ProfiledClassMatch(
            int classId,
            int oldClassId,
            int numMatches) {
        this.classId = PersistentKlassId.of(classId);
        // The old id is wrapped the same way as the new one, so both print in one format in
        // toString.
        this.oldClassId = PersistentKlassId.of(oldClassId);
        this.numMatches = numMatches;
    }

    @Override
    public final String toString() {
        return "ClassMatch: " + this.classId + " oldClass: " + this.oldClassId +
            " numMatches: " + this.numMatches;
    }

}
