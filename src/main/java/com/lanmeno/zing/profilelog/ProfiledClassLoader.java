/*
 * Holds a version-5 "ClassLoader" record: a loader id, its KlassLoaderType and an optional class
 * id. Equality and hashing are defined over those values and leave out the captured epochTime.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.klassloader.KlassLoaderId;
import com.lanmeno.jvm.klassloader.KlassLoaderType;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

import java.util.Objects;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("ClassLoader")
@SuppressWarnings("CheckReturnValue")
public final class ProfiledClassLoader {

    @Gulp.Capture
    public EpochTime epochTime;
    public final KlassLoaderId id;
    public final KlassLoaderType loaderType;
    public final PersistentKlassId classId;

    @ProfileVersion(5)
    public ProfiledClassLoader(int id, KlassLoaderType loaderType, Integer classId) {
        this.id = KlassLoaderId.of(id);
        this.loaderType = loaderType;
        // The boxed Integer allows a missing class id; null is kept as a null classId and only a
        // present value is wrapped.
        this.classId = classId == null ? null : PersistentKlassId.of(classId);
    }

    @Override
    public final int hashCode() {
        // Hashes on id alone; equals also requires equal ids, so equal loaders always hash alike.
        return this.id.hashCode();
    }

    @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "NonFinalFieldReferenceInEquals"})
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ProfiledClassLoader)) {
            return false;
        }
        ProfiledClassLoader that = (ProfiledClassLoader) obj;
        // epochTime is not compared, so the same loader recorded at different times is equal;
        // Objects.equals lets a null classId match another null.
        return Objects.equals(this.id, that.id)
                && Objects.equals(this.classId, that.classId)
                && this.loaderType == that.loaderType;
    }

    @Override
    public final String toString() {
        // A missing classId prints as "null".
        return "ClassLoader: " + this.id + " " + this.loaderType + " " + this.classId;
    }
}
