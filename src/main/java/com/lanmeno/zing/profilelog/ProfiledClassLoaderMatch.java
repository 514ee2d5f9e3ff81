/*
 * Holds a version-45 "ClassLoaderMatch" record that links a loader id to an old loader id, with a
 * match type and a match count. The constructor turns the numeric match type from the log into the
 * nested MatchType enum. An unknown code makes it throw, so no record object is built for that
 * input.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.klassloader.KlassLoaderId;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("ClassLoaderMatch")
@SuppressWarnings("CheckReturnValue")
public final class ProfiledClassLoaderMatch {

    // Maps the numeric match type code in the log to an enum constant.
    public enum MatchType {
        NONE(0),
        KNOWN(1),
        UNIQUE_CLASS(2);

        /**
         * Numeric code for the constant; fromInt searches on this value.
         */
        private final int matchType;

        MatchType(int matchType) {
            this.matchType = matchType;
        }

        @Override
        public String toString() {
            // Lowercases the constant name, giving "none", "known" or "unique_class" in this
            // class's toString.
            return name().toLowerCase();
        }

        /**
         * Linear scan over the three constants; e.g. 2 returns UNIQUE_CLASS, while 3 or -1 matches
         * none and throws IllegalArgumentException.
         */
        public static MatchType fromInt(int matchType) {
            for (MatchType value : MatchType.values()) {
                if (value.matchType == matchType) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Unknown MatchType " + matchType);
        }
    }

    @Gulp.Capture
    public EpochTime epochTime;
    public final KlassLoaderId classLoaderId;
    public final KlassLoaderId oldClassLoaderId;
    public final MatchType matchType;
    public final int numMatches;

    @ProfileVersion(45)
    public ProfiledClassLoaderMatch(
            int classLoaderId,
            int oldClassLoaderId,
            int matchType,
            int numMatches) {
        this.classLoaderId = KlassLoaderId.of(classLoaderId);
        this.oldClassLoaderId = KlassLoaderId.of(oldClassLoaderId);
        // Converted before numMatches is set; an unknown code throws here and aborts the
        // constructor.
        this.matchType = MatchType.fromInt(matchType);
        this.numMatches = numMatches;
    }

    @Override
    public final String toString() {
        // matchType prints through MatchType.toString, so code 1 shows as "matchType: known".
        return "ClassLoaderMatch: " + this.classLoaderId + " oldClassLoaderId: " + this.oldClassLoaderId +
            " matchType: " + this.matchType + " numMatches: " + this.numMatches;
    }
}
