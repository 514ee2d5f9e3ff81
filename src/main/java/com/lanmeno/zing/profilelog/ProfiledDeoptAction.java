/*
 * Holds a "DeoptAction" record pairing a numeric id with a name; no toString is defined, so it
 * prints in Object's default form.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("DeoptAction")
@SuppressWarnings({"CheckReturnValue", "Regexp"})
public class ProfiledDeoptAction {

    public final int id;
    public final String name;

    public ProfiledDeoptAction(final int id, final String name) {
        this.id = id;
        this.name = name;
    }

}
