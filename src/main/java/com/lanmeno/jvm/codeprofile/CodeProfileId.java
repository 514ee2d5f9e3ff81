/*
 * Identifies a code profile in one of two forms: a single long profile id, or a pair of persistent
 * method id and compilation id. The private constructor leaves the two nested subclasses as the
 * only kinds, and the static of(...) overloads choose between them. Each form prints, hashes and
 * compares only against its own kind, so a New never equals an Old.
 */
package com.lanmeno.jvm.codeprofile;

import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.method.PersistentMethodId;

import java.util.Objects;

public abstract class CodeProfileId {

    private CodeProfileId() {
    }

    public static CodeProfileId of(final long id) {
        return new New(id);
    }

    public static CodeProfileId of(final PersistentMethodId methodId, final CompilationId compileId) {
        return new Old(methodId, compileId);
    }

    /**
     * Exactly one form must be given, so (42L, null, null) yields a New printing 42 and (null, m,
     * c) yields an Old, while all-null, all-set, or a lone method id throw
     * IllegalArgumentException.
     */
    public static CodeProfileId of(final Long profileId, final PersistentMethodId methodId, final CompilationId compileId) {
        if (profileId != null && methodId == null && compileId == null) {
            return of(profileId.longValue());
        }
        if (methodId != null && compileId != null && profileId == null) {
            return of(methodId, compileId);
        }
        throw new IllegalArgumentException("Unsupported combination of CodeProfile identifiers: " + profileId + ", " + methodId + ", " + compileId);
    }

    private static class New extends CodeProfileId {
        private final long id;

        New(final long id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return Long.toString(id);
        }

        @Override
        public boolean equals(final Object o) {
            return o instanceof New && ((New)o).id == this.id;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(this.id);
        }
    } // class New

    private static class Old extends CodeProfileId {
        private final long methodId;
        private final int compileId;

        /**
         * Unwraps both ids into primitives here, so a null argument fails with
         * NullPointerException and equality then works on the raw numbers.
         */
        Old(final PersistentMethodId methodId, final CompilationId compileId) {
            this.methodId = methodId.longValue();
            this.compileId = compileId.intValue();
        }

        @Override
        public String toString() {
            // Method id first, then compile id, so method 7 with compilation 3 prints 7-3.
            return methodId + "-" + compileId;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (o == null || o.getClass() != Old.class) {
                return false;
            }

            final Old that = (Old)o;

            return this.methodId == that.methodId
                    && this.compileId == that.compileId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(methodId, compileId);
        }
    } // class Old
}
