/*
 * Turns each class-unload event into one CLASS_UNLOAD line through the shared ClassTransformer
 * lookup of the class, its defining loader and loader type.
 */
package com.lanmeno.tools.profile2xlog.impl;

import com.lanmeno.jvm.klass.KlassBuilder;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.klassloader.KlassLoader;
import com.lanmeno.jvm.klassloader.KlassLoaderId;
import com.lanmeno.zing.profilelog.ProfiledClassUnload;

import java.util.Map;

public class ClassUnloadTransformer extends ClassTransformer {
    private static final String TAG = "CLASS_UNLOAD";

    ClassUnloadTransformer(LogWriter writer, Map<PersistentKlassId, KlassBuilder> klassById,
            Map<KlassLoaderId, ? extends KlassLoader> loaderById) {
        super(writer, TAG, klassById, loaderById);
    }

    /**
     * No extra values are passed, matching the four header columns.
     */
    public void process(ProfiledClassUnload classUnload) {
        emitValues(classUnload.epochTime, classUnload.classId);
    }
}
