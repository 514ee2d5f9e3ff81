/*
 * Reference to stale code, displayed by its name. Each instance equals only itself. Every instance
 * shares one constant hash, which stays consistent with identity equality.
 */
package com.lanmeno.zing.zvrobot.tickprofile;

public abstract class StaleRef extends CodeRef {
    @Override
    public final RefType type() {
        return RefType.STALE;
    }

    @Override
    public final String prettyName() {
        return name();
    }

    @Override
    public abstract String name();


    @Override
    public int hashCode() {
        return StaleRef.class.hashCode();
    }

    @Override
    public boolean equals(Object that) {
        // identity equality
        return this == that;
    }
}
