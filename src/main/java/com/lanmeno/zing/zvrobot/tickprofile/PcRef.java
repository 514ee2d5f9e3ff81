/*
 * Reference to a program counter, always of type PC. Equality and hash depend only on the name, so
 * two refs with equal names match whatever their addresses.
 */
package com.lanmeno.zing.zvrobot.tickprofile;

public abstract class PcRef extends CodeRef {
    @Override
    public final RefType type() {
        return RefType.PC;
    }

    @Override
    public abstract String prettyName();

    @Override
    public abstract String name();

    @SuppressWarnings("unused")
    public abstract long address();


    @Override
    public final int hashCode() {
        return name().hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof PcRef)) {
            return false;
        }
        PcRef that = (PcRef) obj;
        return name().equals(that.name());
    }
}
