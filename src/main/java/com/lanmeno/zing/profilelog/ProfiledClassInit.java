/*
 * Holds a version-13 "ClassInit" record: a class id plus two flags for whether the class had a
 * <clinit> and default methods, with the timestamp kept in a separate field.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("ClassInit")
@SuppressWarnings("CheckReturnValue")
public final class ProfiledClassInit {

    /**
     * The only non-final field; the constructor never sets it, so it stays null until assigned
     * from outside.
     */
    @Gulp.Capture
    public EpochTime epochTime;
    public final PersistentKlassId classId;
    public final boolean hadClinit;
    public final boolean hadDefaultMethods;

    @ProfileVersion(13)
    public ProfiledClassInit(int classId, boolean hadClinit, boolean hadDefaultMethods) {
        this.classId = PersistentKlassId.of(classId);
        this.hadClinit = hadClinit;
        this.hadDefaultMethods = hadDefaultMethods;
    }

    @Override
    public final String toString() {
        return "ClassInit: " + this.classId + " <clinit>: " + this.hadClinit
            + " defaultMethods: " + this.hadDefaultMethods;
    }
}
