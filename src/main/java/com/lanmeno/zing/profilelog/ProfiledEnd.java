/*
 * Holds the "ProfileEnd" record: the reason string for the end of the profile, with an epochTime
 * filled in after construction.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("ProfileEnd")
@SuppressWarnings("CheckReturnValue")
public final class ProfiledEnd {

    /**
     * Not set by the constructor, so it is null until assigned from outside.
     */
    @Gulp.Capture public EpochTime epochTime;
    public final String reason;

    public ProfiledEnd(final String reason) {
        this.reason = reason;
    }

    @Override
    public final String toString() {
        // The printed prefix is "ProfiledEnd:", not the record name.
        return "ProfiledEnd: " + this.reason;
    }

}
