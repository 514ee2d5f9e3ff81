package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

/**
 * A class to store data from an Array record as presented in the Zing VM profile log.
 *
 * @see ProfileRecord
 * @see ProfileLogParser
 */
@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("Array")
public final class ProfiledArray
{
    /**
     * Constructor
     *
     * @param classId class id
     * @param elementClassId element class id
     * @param dimension dimension
     * @param vmKid VM klass id
     */
    public ProfiledArray(final int classId, final int elementClassId, final int dimension, final int vmKid)
    {
        // Both class ids are wrapped as persistent klass ids, while vmKid stays a raw int as read
        // from the record.
        this.classId = PersistentKlassId.of(classId);
        this.elementClassId = PersistentKlassId.of(elementClassId);
        this.dimension = dimension;
        this.vmKid = vmKid;
    }

    @Override
    public final String toString()
    {
        // The wrapped ids are printed through their own toString, and dimension and vmKid are
        // printed as plain numbers.
        return "Array: " + classId + " elementClass: " + elementClassId + " dimension: " + dimension + " vmKid: " + vmKid;
    }

    /**
     * The persistent class id of the array class.
     */
    public final PersistentKlassId classId;

    /**
     * The persistent class id of an array's element class.
     */
    public final PersistentKlassId elementClassId;

    /**
     * The dimension of an array class.
     */
    public final int dimension;

    /**
     * VM klass id that tags this event.
     */
    public final int vmKid;
}
