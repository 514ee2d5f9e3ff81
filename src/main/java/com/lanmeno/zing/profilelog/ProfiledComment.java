/*
 * Holds a comment line of the profile log; the regex takes lines that start with '#' and captures
 * the rest, which must be at least one character.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;

/**
 * Corresponds to a "comment" line in profilelog.
 */
@GulpText.LineMatcher(regex = "^\\#(.+)")
@SuppressWarnings("CheckReturnValue")
public final class ProfiledComment {

    public final String comment;

    public ProfiledComment(final String comment) {
        this.comment = comment;
    }

    @Override
    public final String toString() {
        // Adds a space after '#', so a captured "x" prints as "# x".
        return "# " + this.comment;
    }
}
