/*
 * Holds one PrimitiveArray record: a class id, loader id, name and vmKid, all set once by the
 * constructor.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

/**
 * Primitive array type.
 */
@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("PrimitiveArray")
public final class ProfiledPrimitiveArray {

    /**
     * Unique identifier of a primitive type array.
     */
    public final PersistentKlassId classId;
    /** Class loader ID. */
    public final int loaderId;
    /** Primitive array name. */
    public final String name;
    /** Primitive array kid. */
    public final int vmKid;

    /**
     * The int class id is wrapped through PersistentKlassId.of; the loader id, name and vmKid are
     * kept as given.
     */
    public ProfiledPrimitiveArray(int classId, int loaderId, String name, int vmKid) {
        this.classId = PersistentKlassId.of(classId);
        this.loaderId = loaderId;
        this.name = name;
        this.vmKid = vmKid;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // The output order is id, name, loader and vmKid, which differs from the constructor's
        // argument order, so a change to one does not imply the same change to the other.
        sb.append("PrimitiveArray: ");
        sb.append(classId);
        sb.append(" name: ");
        sb.append(name);
        sb.append(" loader: ");
        sb.append(loaderId);
        sb.append(" vmKid: ");
        sb.append(vmKid);
        return sb.toString();
    }
}
