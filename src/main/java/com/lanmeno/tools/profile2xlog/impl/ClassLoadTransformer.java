/*
 * Turns each class-load event into one CLASS_LOAD line through the shared ClassTransformer lookup,
 * which resolves the event's class id to its defining loader, loader type, class id and class
 * name.
 */
package com.lanmeno.tools.profile2xlog.impl;

import com.lanmeno.jvm.klass.KlassBuilder;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.klassloader.KlassLoader;
import com.lanmeno.jvm.klassloader.KlassLoaderId;
import com.lanmeno.zing.profilelog.ProfiledClassLoad;

import java.util.Map;

public class ClassLoadTransformer extends ClassTransformer {
    private static final String TAG = "CLASS_LOAD";

    ClassLoadTransformer(LogWriter writer, Map<PersistentKlassId, KlassBuilder> klassById,
            Map<KlassLoaderId, ? extends KlassLoader> loaderById) {
        super(writer, TAG, klassById, loaderById);
    }

    /**
     * No extra values are passed, matching the four header columns.
     */
    public void process(ProfiledClassLoad classLoad) {
        emitValues(classLoad.epochTime, classLoad.classId);
    }
}
