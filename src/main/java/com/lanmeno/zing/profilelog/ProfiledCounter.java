/*
 * Holds a "Counter" record: a counter name with its long value.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("Counter")
@SuppressWarnings("CheckReturnValue")
public final class ProfiledCounter {

    public final String name;
    public final long value;

    /**
     * The value is a long, so counts beyond the int range are kept whole.
     */
    public ProfiledCounter(final String name, final long value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public final String toString() {
        return "Counter: " + this.name + " value: " + this.value;
    }
}
