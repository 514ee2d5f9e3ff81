/*
 * Holds a version-36 "ClassPartialLink" record naming one class by PersistentKlassId.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("ClassPartialLink")
@SuppressWarnings("CheckReturnValue")
public final class ProfiledClassPartialLink {
    /**
     * Public and mutable because the constructor does not set it; it holds null until filled in
     * after construction.
     */
    @Gulp.Capture
    public EpochTime epochTime;
    public final PersistentKlassId classId;

    @ProfileVersion(36)
    public ProfiledClassPartialLink(int classId) {
        this.classId = PersistentKlassId.of(classId);
    }

    @Override
    public final String toString() {
        return "ClassPartialLink: " + this.classId;
    }
}
