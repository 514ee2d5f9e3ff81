/*
 * Holds the version number of the profile's header record, which the reflective line matcher named
 * in the annotation maps onto this class; toString prints "version: " followed by the number.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("ZingProfile")
public final class ProfileHeader {
    public final int version;


    public ProfileHeader(int version) {
        this.version = version;
    }

    @Override
    public final String toString() {
        return "version: " + version;
    }
}
