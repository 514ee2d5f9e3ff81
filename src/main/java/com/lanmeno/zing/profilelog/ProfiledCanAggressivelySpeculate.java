package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

/**
 * A class to store data from a CanAggressivelySpeculate record as presented in the Zing VM profile log.
 *
 * @see ProfileRecord
 * @see ProfileLogParser
 */
@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("CanAggressivelySpeculate")
public final class ProfiledCanAggressivelySpeculate
{
    /**
     * Constructor
     *
     * @param profileId associated profile id
     * @param value canAggressivelySpeculate value
     */
    @ProfileVersion(35)
    public ProfiledCanAggressivelySpeculate(final long profileId, final boolean value)
    {
        // This is the only constructor, tagged version 35, so the record has a single parsing
        // signature.
        this.profileId = profileId;
        this.value = value;
    }

    @Override
    public final String toString()
    {
        // Prints the profile id followed by the boolean value.
        return "CanAggressivelySpeculate: " + profileId + " value: " + value;
    }

    /**
     * profile id as reported
     */
    public final long profileId;

    /**
     * CanAggressivelySpeculate value
     */
    public final boolean value;
}
