/*
 * Holds one parsed "Class" record of the profile log: the class id, its loader, name, fingerprint,
 * kind and source, plus super and interface ids when the richest form is read. Three constructors,
 * tagged with profile versions 23, 14 and 9, take shrinking field sets and turn raw int ids into
 * PersistentKlassId and KlassLoaderId values. Equality uses name, fingerprint and loader. The
 * nested Key uses only name and fingerprint, so the same class variant can be matched across
 * loaders.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.klass.KlassKind;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.klassloader.KlassLoaderId;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

import java.util.List;
import java.util.Objects;

/**
 * Corresponds to the "Class:" tag in profilelog.
 */
@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("Class")
@SuppressWarnings("CheckReturnValue")
public final class ProfiledClass {

    /**
     * Fields are public and final, and the accessors below return the same values. superId and
     * interfaceIds stay null for records built by the older constructors, and vm_kid for version 9.
     */
    public final PersistentKlassId id;
    public final KlassLoaderId loaderId;
    public final String name;
    public final PersistentKlassId superId;
    public final List<PersistentKlassId> interfaceIds;
    public final long fingerprint;
    public final KlassKind kind;
    public final Long vm_kid;
    public final String source;

    /**
     * Identifies a class variant by its name and fingerprint.
     */
    public static final class Key {

        public final String name;
        public final long fingerprint;

        /**
         * Private, so Key values come only from key() on a ProfiledClass.
         */
        private Key(final String name, final long fingerprint) {
            this.name = name;
            this.fingerprint = fingerprint;
        }

        /**
         * The cast keeps the low 32 bits of the fingerprint, e.g. 0x100000005L hashes to 5; keys
         * with equal fingerprints but different names share a hash and are told apart by equals.
         */
        @Override
        public int hashCode() {
            return (int) this.fingerprint; // enough to guarantee hashCode and equals contract.
        }

        @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "NonFinalFieldReferenceInEquals"})
        @Override
        public final boolean equals(final Object obj) {
            // instanceof is false for null, so a null argument returns false here.
            if (!(obj instanceof Key)) {
                return false;
            }
            final Key that = (Key) obj;
            // The long fingerprints are compared before the names, which compare by content.
            return this.fingerprint == that.fingerprint && this.name.equals(that.name);
        }

        @Override
        public final String toString() {
            // Name and fingerprint joined by one space, e.g. name Foo with fingerprint 42 prints
            // as "Foo 42".
            return this.name + " " + this.fingerprint;
        }
    }

    /**
     * This is the only form that reads superId and interfaceIds. The long vmKid is
     * autoboxed into vm_kid.
     */
    @ProfileVersion(23)
    public ProfiledClass(
            int id,
            int loaderId,
            String name,
            int superId,
            List<PersistentKlassId> interfaceIds,
            long fingerprint,
            KlassKind kind,
            long vmKid,
            String source) {
        // Raw log ints become typed ids here; each constructor repeats the same wrapping.
        this.id = PersistentKlassId.of(id);
        this.loaderId = KlassLoaderId.of(loaderId);
        this.name = name;
        this.superId = PersistentKlassId.of(superId);
        // The list is stored as passed, without a copy, so this record shares it with the caller.
        this.interfaceIds = interfaceIds;
        this.fingerprint = fingerprint;
        this.kind = kind;
        this.vm_kid = vmKid;
        this.source = source;
    }

    /**
     * This form has no super or interface ids, so superId and interfaceIds stay null.
     */
    @ProfileVersion(14)
    public ProfiledClass(
            int id,
            int loaderId,
            String name,
            long fingerprint,
            KlassKind kind,
            long vmKid,
            String source) {
        this.id = PersistentKlassId.of(id);
        this.loaderId = KlassLoaderId.of(loaderId);
        this.name = name;
        this.superId = null;
        this.interfaceIds = null;
        this.fingerprint = fingerprint;
        this.kind = kind;
        this.vm_kid = vmKid;
        this.source = source;
    }

    @ProfileVersion(9)
    public ProfiledClass(
            int id,
            int loaderId,
            String name,
            long fingerprint,
            KlassKind kind,
            String source) {
        this.id = PersistentKlassId.of(id);
        this.loaderId = KlassLoaderId.of(loaderId);
        this.name = name;
        this.superId = null;
        this.interfaceIds = null;
        this.fingerprint = fingerprint;
        this.kind = kind;
        this.vm_kid = null;
        this.source = source;
    }

    public final PersistentKlassId id() {
        return this.id;
    }

    public final KlassLoaderId loaderId() {
        return this.loaderId;
    }

    public final String name() {
        return this.name;
    }

    public final long fingerprint() {
        return this.fingerprint;
    }

    public final String source() {
        return this.source;
    }

    /**
     * Builds a fresh Key on each call; unlike equals on this class, the key ignores loaderId, so
     * the same name and fingerprint under two loaders give equal keys.
     */
    public final Key key() {
        return new Key(this.name, this.fingerprint);
    }

    /**
     * Truncates the fingerprint to an int as Key does; this agrees with equals because equal
     * records always share a fingerprint.
     */
    @Override
    public final int hashCode() {
        return (int) this.fingerprint;
    }

    @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "NonFinalFieldReferenceInEquals"})
    @Override
    public final boolean equals(final Object that) {
        // Same instance short-cut before any field is compared.
        if (this == that) {
            return true;
        }

        if (!(that instanceof ProfiledClass)) {
            return false;
        }

        final ProfiledClass thatClass = (ProfiledClass) that;

        // id, superId, interfaceIds, kind, vm_kid and source are ignored, so two records with
        // different ids but the same loader, name and fingerprint are equal; loaderId is compared
        // null-safely.
        return this.fingerprint == thatClass.fingerprint &&
            Objects.equals(this.loaderId, thatClass.loaderId) &&
            this.name.equals(thatClass.name);
    }

    @Override
    public final String toString() {
        String s = "Class: " + this.id + " " + this.name + " " + this.fingerprint;
        // A null source is left out, so the string then ends right after the fingerprint.
        if (this.source != null) {
            s = s + " " + this.source;
        }
        return s;
    }
}
