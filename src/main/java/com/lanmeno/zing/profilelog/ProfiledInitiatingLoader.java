/*
 * Holds an "InitiatingLoader" record pairing a loader with a class id.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

/**
 * Corresponds to a "InitiatingLoader:" line in profilelog.
 */
@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("InitiatingLoader")
@SuppressWarnings({"CheckReturnValue", "Regexp"})
public final class ProfiledInitiatingLoader {

    // Kept as a bare int, unlike the KlassLoaderId used for loader ids in the other records here.
    public final int loaderId;
    public final PersistentKlassId classId;

    public ProfiledInitiatingLoader(
            final int loaderId, final int classId) {
        this.loaderId = loaderId;
        this.classId = PersistentKlassId.of(classId);
    }

    @Override
    public final String toString() {
        // The loader prints as a plain number, while the class id uses PersistentKlassId's string
        // form.
        return "InitiatingLoader: loader: " + this.loaderId + " class: " + this.classId;
    }
}
