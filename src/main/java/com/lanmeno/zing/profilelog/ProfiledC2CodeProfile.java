package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

/**
 * A class to store data from a C2CodeProfile record as presented in the Zing VM profile log.
 * The {@link ProfiledC2CodeProfile#ProfiledC2CodeProfile(long, long)} constructor requires arguments matching
 * an entry in the profile log to create a {@link ProfiledC2CodeProfile} with content relating to that entry.
 *
 * @see ProfileRecord
 * @see ProfileLogParser
 */
@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("C2CodeProfile")
public class ProfiledC2CodeProfile
{
    /**
     * Constructor
     *
     * @param profileId code profile id as reported
     * @param methodId Zing method id.
     */
    public ProfiledC2CodeProfile(final long profileId, final long methodId)
    {
        // Both ids stay raw longs, exactly as read from the record. Unlike ProfiledC1Counters,
        // methodId is not wrapped as a PersistentMethodId.
        this.profileId = profileId;
        this.methodId = methodId;
    }

    @Override
    public String toString()
    {
        // Prints both ids as plain numbers, in constructor order.
        return "C2CodeProfile: "  + profileId + " method: " + methodId;
    }

    /**
     * Profile id as reported
     */
    public final long profileId;

    /**
     * Zing method id
     */
    public final long methodId;
}
