/*
 * Holds an "ImplementorLoad" record: a parent class id and a count, plus an initiator class id in
 * the version-31 form. The version-5 form leaves initiatorClassId null.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("ImplementorLoad")
@SuppressWarnings("CheckReturnValue")
public final class ProfiledImplementors {

    public final PersistentKlassId parentClassId;
    public final int count;
    public final PersistentKlassId initiatorClassId;

    @ProfileVersion(5)
    public ProfiledImplementors(int parentClassId, int count) {
        this.parentClassId = PersistentKlassId.of(parentClassId);
        this.count = count;
        this.initiatorClassId = null;
    }

    @ProfileVersion(31)
    public ProfiledImplementors(int parentClassId, int count, int initiatorClassId) {
        this.parentClassId = PersistentKlassId.of(parentClassId);
        this.count = count;
        this.initiatorClassId = PersistentKlassId.of(initiatorClassId);
    }

    @Override
    public final String toString() {
        // initiatorClassId is not printed, so records from both forms print alike.
        return "ImplementorLoad: " + this.parentClassId + " num: " + this.count;
    }
}
