/*
 * Turns each partial-link event for a class into one CLASS_PARTIAL_LINK line through the shared
 * ClassTransformer lookup of the class, its defining loader and the loader type.
 */
package com.lanmeno.tools.profile2xlog.impl;

import com.lanmeno.jvm.klass.KlassBuilder;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.klassloader.KlassLoader;
import com.lanmeno.jvm.klassloader.KlassLoaderId;
import com.lanmeno.zing.profilelog.ProfiledClassPartialLink;

import java.util.Map;

public class ClassPartialLinkTransformer extends ClassTransformer {
    private static final String TAG = "CLASS_PARTIAL_LINK";

    ClassPartialLinkTransformer(LogWriter writer, Map<PersistentKlassId, KlassBuilder> klassById,
            Map<KlassLoaderId, ? extends KlassLoader> loaderById) {
        super(writer, TAG, klassById, loaderById);
    }

    /**
     * No extra values are passed, matching the four header columns written by the constructor.
     */
    public void process(ProfiledClassPartialLink classPartialLink) {
        emitValues(classPartialLink.epochTime, classPartialLink.classId);
    }
}
