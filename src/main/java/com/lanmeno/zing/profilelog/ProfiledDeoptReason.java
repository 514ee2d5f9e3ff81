/*
 * Holds a "DeoptReason" record pairing a numeric id with a name; no toString is defined, so it
 * prints in Object's default form.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("DeoptReason")
@SuppressWarnings({"CheckReturnValue", "Regexp"})
public class ProfiledDeoptReason {

    public final int id;
    public final String name;

    public ProfiledDeoptReason(final int id, final String name) {
        this.id = id;
        this.name = name;
    }

}
