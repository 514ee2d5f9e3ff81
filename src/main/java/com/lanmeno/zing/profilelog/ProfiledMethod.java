package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

import java.util.Objects;

/**
 * The method profile record describing a profiled method. Equality is based on the class, short name and
 * signature of the method.
 */
@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("Method")
public final class ProfiledMethod {

    /** Persistent ID of the profiled method */
    public final PersistentMethodId id;
    /** Class of the profiled method */
    public final PersistentKlassId classId;
    /** Short name of the profiled method */
    public final String shortName;
    /** Signature of the profiled method */
    public final String sig;
    /** Size of the profiled method */
    public final int size;

    public ProfiledMethod(long id, int classId, String name, String sig, int size) {
        this.id = PersistentMethodId.of(id);
        this.classId = PersistentKlassId.of(classId);
        this.shortName = name;
        this.sig = sig;
        this.size = size;
    }

    @Override
    public final int hashCode() {
        // The hash covers exactly the fields equals compares. id and size are excluded, so records
        // with different ids but the same class, name and signature are equal.
        return Objects.hash(classId, shortName, sig);
    }

    @Override
    public final boolean equals(Object oth) {
        if (this == oth) {
            return true;
        } else if (!(oth instanceof ProfiledMethod)) {
            return false;
        }

        ProfiledMethod that = (ProfiledMethod)oth;
        // shortName and sig are dereferenced directly, so both must be non-null on this side.
        // classId goes through Objects.equals.
        return Objects.equals(this.classId, that.classId)
               && this.shortName.equals(that.shortName)
               && this.sig.equals(that.sig);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Method:");
        sb.append(' ');
        sb.append(id);
        sb.append(" class:");
        sb.append(classId);
        sb.append(' ');
        sb.append(shortName);
        sb.append(' ');
        sb.append(sig);
        sb.append(' ');
        sb.append(size);
        return sb.toString();
    }

}
