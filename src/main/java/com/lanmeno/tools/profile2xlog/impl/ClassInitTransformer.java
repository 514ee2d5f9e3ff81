/*
 * Turns each class-initialization event into one CLASS_INIT line through the shared
 * ClassTransformer lookup, which resolves the event's class id to its defining loader, loader
 * type, class id and class name.
 */
package com.lanmeno.tools.profile2xlog.impl;

import com.lanmeno.jvm.klass.KlassBuilder;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.klassloader.KlassLoader;
import com.lanmeno.jvm.klassloader.KlassLoaderId;
import com.lanmeno.zing.profilelog.ProfiledClassInit;

import java.util.Map;

public class ClassInitTransformer extends ClassTransformer {
    private static final String TAG = "CLASS_INIT";

    /**
     * Passes no extra fields, so the header has only the four common columns.
     */
    ClassInitTransformer(LogWriter writer, Map<PersistentKlassId, KlassBuilder> klassById,
            Map<KlassLoaderId, ? extends KlassLoader> loaderById) {
        super(writer, TAG, klassById, loaderById);
    }

    public void process(ProfiledClassInit profiledClassInit) {
        emitValues(profiledClassInit.epochTime, profiledClassInit.classId);
    }
}
