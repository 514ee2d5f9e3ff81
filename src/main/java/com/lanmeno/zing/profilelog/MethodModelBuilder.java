/*
 * Merges method profile records into the caller's map, keeping one MethodBuilder per
 * PersistentMethodId, created by whichever record arrives first. A method record sets the holder
 * class, name, size and parsed signature. Each uniqueness record appends a MethodUniqueness built
 * from the caller, callee holder and receiver class ids, the method id and a monomorphic flag.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.jvm.method.MethodBuilder;
import com.lanmeno.jvm.method.MethodSignature;
import com.lanmeno.jvm.method.MethodUniqueness;
import com.lanmeno.jvm.method.PersistentMethodId;

import java.util.Map;
import java.util.Objects;

public class MethodModelBuilder extends ProfileLogProcessor.Base {
    private final Map<PersistentMethodId, MethodBuilder> store;

    public MethodModelBuilder(Map<PersistentMethodId, MethodBuilder> store) {
        this.store = Objects.requireNonNull(store, "store");
    }

    @Override
    public void process(ProfiledMethod method) {
        MethodBuilder builder = getOrAddMethodBuilder(method.id);
        builder.setKlassId(method.classId);
        builder.setName(method.shortName);
        builder.setSize(method.size);
        builder.setSignature(MethodSignature.of(method.sig));
    }

    @Override
    public void process(ProfiledMethodUniqueness uniqueness) {
        // Uniqueness records hold a raw method id, so it is wrapped to match the map key that
        // method records use.
        PersistentMethodId id = PersistentMethodId.of(uniqueness.methodId);
        MethodBuilder builder = getOrAddMethodBuilder(id);
        builder.addMethodUniqueness(
                new MethodUniqueness(uniqueness.callerClassId, uniqueness.calleeHolderClassId,
                        uniqueness.receiverClassId, id, uniqueness.isMonomorphic));
    }

    private MethodBuilder getOrAddMethodBuilder(PersistentMethodId id) {
        return store.computeIfAbsent(id, MethodBuilder::new);
    }
}
