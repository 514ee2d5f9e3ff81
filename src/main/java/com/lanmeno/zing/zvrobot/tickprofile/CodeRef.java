/*
 * Base for references to code. Each subclass must define its own equality, because equals and
 * hashCode are redeclared abstract here. toString always yields the pretty name, and RefType
 * supplies each kind's display label.
 */
package com.lanmeno.zing.zvrobot.tickprofile;

public abstract class CodeRef {
    @SuppressWarnings({"WeakerAccess"})
    public enum RefType {
        NATIVE("native"),
        METHOD_STUB("method-stub"),
        VTABLE_STUB("vtable-stub"),
        C2I_ADAPTER("c2i-adapter"),

        RUNTIME_STUBS("runtime-stubs"),
        C1_NORMAL("c1"),
        C1_OSR("c1-osr"),
        C2_NORMAL("c2"),
        C2_OSR("c2-osr"),

        PC("pc"),

        STUB("stub"),
        INTERPRETER("interpreter-codelet"),
        STALE("stale");


        private final String prettyName;

        RefType(String prettyName) {
            this.prettyName = prettyName;
        }

        public final String prettyName() {
            return prettyName;
        }
    }


    /**
     * Please don't use this for operations like {@link java.util.HashMap}, subclasses are more precise
     */
    public abstract String prettyName();

    public abstract String name(); // globally unique name (but NOT pretty)

    public abstract RefType type();

    /**
     * Redeclared abstract so every concrete subclass has to supply its own hash and equality.
     */
    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public final String toString() {
        // Final, so log and debug output always shows the pretty name.
        return prettyName();
    }
}
