package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

/**
 * Information on observed methods' receivers and whether the observed target is monomorphic.
 */
@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("MethodUniqueness")
public final class ProfiledMethodUniqueness {

    /**
     * Class of the caller; {@link PersistentKlassId#INVALID} from version 50 onwards.
     */
    public final PersistentKlassId callerClassId;
    /**
     * Target method's holder class; {@link PersistentKlassId#INVALID} from version 50 onwards.
     */
    public final PersistentKlassId calleeHolderClassId;
    /**
     * Class of the receiver
     */
    public final PersistentKlassId receiverClassId;
    /**
     * Target method ID
     */
    public final long methodId;
    /**
     * Whether the target was observed to be monomorphic.
     */
    public final boolean isMonomorphic;

    /**
     * Versions 7-49 carry caller and callee holder classes. All three class ids are wrapped from
     * raw ints.
     */
    @ProfileVersion(7)
    public ProfiledMethodUniqueness(int callerClassId, int calleeHolderClassId,
                                    int receiverClassId, long methodId, boolean isMonomorphic) {
        this.callerClassId = PersistentKlassId.of(callerClassId);
        this.calleeHolderClassId = PersistentKlassId.of(calleeHolderClassId);
        this.receiverClassId = PersistentKlassId.of(receiverClassId);
        // The target method id is kept as a raw long, not wrapped as a PersistentMethodId.
        this.methodId = methodId;
        this.isMonomorphic = isMonomorphic;
    }

    /**
     * Note: This version used by profile records created with profile versions 50+
     */
    @ProfileVersion(50)
    public ProfiledMethodUniqueness(int receiverClassId, long methodId, boolean isMonomorphic) {
        // Version 50+ records omit caller and holder. INVALID fills both, so readers must treat
        // INVALID as "absent" rather than as a real class.
        this.callerClassId = PersistentKlassId.INVALID;
        this.calleeHolderClassId = PersistentKlassId.INVALID;
        this.receiverClassId = PersistentKlassId.of(receiverClassId);
        this.methodId = methodId;
        this.isMonomorphic = isMonomorphic;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MethodUniqueness:");
        // Caller and holder are printed even when they hold INVALID.
        sb.append("  callerClass: ");
        sb.append(callerClassId);
        sb.append(" holderClass: ");
        sb.append(calleeHolderClassId);
        sb.append(" receiverClass: ");
        sb.append(receiverClassId);
        sb.append(" method: ");
        sb.append(methodId);
        sb.append(" monomorphic?: ");
        sb.append(isMonomorphic);
        return sb.toString();
    }
}
