/*
 * Reference to a block of compiled code, identified by type, name and signature together.
 * osrEntryBci and id play no part in equality. The pretty name joins these, so type C2_NORMAL,
 * name "m" and signature "(I)V" give "c2: m(I)V".
 */
package com.lanmeno.zing.zvrobot.tickprofile;

import java.util.Objects;

public abstract class CodeBlobRef extends CodeRef {
    @Override
    public final String prettyName() {
        return type().prettyName() + ": " + name() + signature();
    }


    @Override
    public abstract String name();

    public abstract String signature();

    @Override
    public abstract RefType type();

    @SuppressWarnings("unused")
    public abstract Integer osrEntryBci();

    @SuppressWarnings("unused")
    public abstract String id();

    /**
     * Objects.hash and Objects.equals accept a null signature, but name must be non-null for
     * equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(type(), name(), signature());
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof CodeBlobRef)) {
            return false;
        }
        CodeBlobRef that = (CodeBlobRef) obj;

        return type() == that.type() &&
                name().equals(that.name()) &&
                Objects.equals(signature(), that.signature());
    }
}
