/*
 * Merges class-loader profile records into the caller's map, keeping one KlassLoaderBuilder per
 * KlassLoaderId, which either record kind creates on first sight. A loader record sets the type
 * and loader class id, and each tag record adds one tag, so tags may arrive before or after their
 * loader record.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.jvm.klassloader.KlassLoaderBuilder;
import com.lanmeno.jvm.klassloader.KlassLoaderId;

import java.util.Map;
import java.util.Objects;

public class KlassLoaderModelBuilder extends ProfileLogProcessor.Base {

    private final Map<KlassLoaderId, KlassLoaderBuilder> store;

    public KlassLoaderModelBuilder(Map<KlassLoaderId, KlassLoaderBuilder> store) {
        this.store = Objects.requireNonNull(store, "store");
    }

    @Override
    public void process(ProfiledClassLoader classLoader) {
        KlassLoaderBuilder builder = getOrAddKlassLoaderBuilder(classLoader.id);
        builder.setType(classLoader.loaderType);
        builder.setLoaderKlassId(classLoader.classId);
    }

    @Override
    public void process(ProfiledClassLoaderTag loaderTag) {
        getOrAddKlassLoaderBuilder(loaderTag.classLoaderId).addTag(loaderTag.tag);
    }

    private KlassLoaderBuilder getOrAddKlassLoaderBuilder(KlassLoaderId id) {
        return store.computeIfAbsent(id, KlassLoaderBuilder::new);
    }
}
