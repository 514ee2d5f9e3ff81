package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

/**
 * Represents a profile VmInit record from a Zing VM profile log.
 *
 * @see ProfileLogParser
 */
@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("VmInit")
public final class ProfileVmInit
{
    /**
     * Returns only the record name; epochTime is left out of the text.
     */
    @Override
    public final String toString()
    {
        return "VmInit";
    }

    /**
     * Populated by {@link ProfileReflectiveLineMatcher}.
     */
    @Gulp.Capture
    public EpochTime epochTime;
}
