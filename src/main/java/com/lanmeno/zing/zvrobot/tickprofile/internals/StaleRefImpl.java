/*
 * Value holder for a stale reference, whose name StaleRefHandler sets.
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.zing.zvrobot.tickprofile.StaleRef;

final class StaleRefImpl extends StaleRef {
    String name;

    @Override
    public final String name() {
        return name;
    }
}
