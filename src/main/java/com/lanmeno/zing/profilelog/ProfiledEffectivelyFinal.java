/*
 * Holds an "EffectivelyFinal" record giving one class id and a flag that says whether that class
 * is effectively final.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("EffectivelyFinal")
@SuppressWarnings("CheckReturnValue")
public class ProfiledEffectivelyFinal {

    public final PersistentKlassId classId;
    public final boolean effectivelyFinal;

    public ProfiledEffectivelyFinal(final int classId, final boolean effectivelyFinal) {
        this.classId = PersistentKlassId.of(classId);
        this.effectivelyFinal = effectivelyFinal;
    }

    @Override
    public final String toString() {
        // The flag prints as "true" or "false" after "final?:".
        return "EffectivelyFinal: " + this.classId + " final?: " + this.effectivelyFinal;
    }

}
