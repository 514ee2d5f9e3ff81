/*
 * Holds a "ClassLoaderTag" record pairing a loader id with a free-text tag; it has no
 * @ProfileVersion and no epochTime field.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.klassloader.KlassLoaderId;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("ClassLoaderTag")
@SuppressWarnings("CheckReturnValue")
public final class ProfiledClassLoaderTag {

    public final KlassLoaderId classLoaderId;
    public final String tag;

    public ProfiledClassLoaderTag(int classLoaderId, String tag) {
        this.classLoaderId = KlassLoaderId.of(classLoaderId);
        // The tag string is stored exactly as given, without trimming or checks.
        this.tag = tag;
    }

    @Override
    public final String toString() {
        return "ClassLoaderTag: " + this.classLoaderId + " tag: " + this.tag;
    }
}
