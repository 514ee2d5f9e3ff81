/*
 * Builds class models from profile-log records, keeping one KlassBuilder per PersistentKlassId in
 * the caller's map. Class and primitive-array records give a class its kind, name and defining
 * loader. Array records link an array class to its element class, and since the element may not be
 * defined yet, the link is parked on the element and resolved once the element's definition
 * arrives.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.jvm.klass.KlassBuilder;
import com.lanmeno.jvm.klass.KlassKind;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.klassloader.KlassLoaderId;

import java.util.Map;
import java.util.Objects;

public class KlassModelBuilder extends ProfileLogProcessor.Base {

    private final Map<PersistentKlassId, KlassBuilder> store;

    public KlassModelBuilder(Map<PersistentKlassId, KlassBuilder> store) {
        this.store = Objects.requireNonNull(store, "store");
    }

    //Process array in such a way so that it doesn't depend on profile log records order
    @Override
    public void process(ProfiledArray array) {
        KlassBuilder arrayKlass = getOrAddKlassBuilder(array.classId);
        arrayKlass.setKind(KlassKind.CLASS);
        KlassBuilder elementKlass = getOrAddKlassBuilder(array.elementClassId);
        // A non-null defining loader shows that the element's definition record has already been
        // processed; otherwise the array waits in the element's pending list.
        if (elementKlass.getDefiningLoaderId() != null) {
            KlassBuilder.fillArray(arrayKlass, elementKlass, array.dimension);
        } else {
            elementKlass.addPendingArray(arrayKlass, array.dimension);
        }
    }

    @Override
    public void process(ProfiledPrimitiveArray primitiveArray) {
        // Primitive array records carry a raw loader id, wrapped here, and always get kind CLASS.
        KlassLoaderId definingLoaderId = KlassLoaderId.of(primitiveArray.loaderId);
        PersistentKlassId id = primitiveArray.classId;
        KlassBuilder builder = getOrAddKlassBuilder(id);
        builder.setKind(KlassKind.CLASS);
        builder.setName(primitiveArray.name);
        builder.setDefiningLoaderId(definingLoaderId);
        // Runs after setDefiningLoaderId, the same condition process(ProfiledArray) checks before
        // filling an array directly.
        builder.processPendingArrays();
    }

    @Override
    public void process(ProfiledClass klass) {
        PersistentKlassId id = klass.id;
        KlassLoaderId definingLoaderId = klass.loaderId;
        KlassBuilder builder = getOrAddKlassBuilder(id);
        builder.setKind(klass.kind);
        builder.setName(klass.name);
        builder.setDefiningLoaderId(definingLoaderId);
        builder.processPendingArrays();
    }

    @Override
    public void process(ProfiledInitiatingLoader initiatingLoader) {
        KlassBuilder builder = getOrAddKlassBuilder(initiatingLoader.classId);
        builder.setInitiatingLoaderId(KlassLoaderId.of(initiatingLoader.loaderId));
    }

    @Override
    public void process(ProfiledClassMatch classMatch) {
        KlassBuilder builder = getOrAddKlassBuilder(classMatch.classId);
        // Stores the matched old class id on the class named by the record, creating its builder
        // if needed.
        builder.setPrevId(classMatch.oldClassId);
    }

    private KlassBuilder getOrAddKlassBuilder(PersistentKlassId id) {
        return store.computeIfAbsent(id, KlassBuilder::new);
    }
}
