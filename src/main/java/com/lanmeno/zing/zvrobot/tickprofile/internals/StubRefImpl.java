/*
 * Value holder for a stub code reference; StubCodeRefHandler writes the group, name and id fields
 * directly.
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.zing.zvrobot.tickprofile.StubRef;

final class StubRefImpl extends StubRef {
    String group;
    String name;
    String id;

    @Override
    public final String group() {
        return group;
    }

    @Override
    public final String name() {
        return name;
    }

    @Override
    public final String id() {
        return id;
    }
}
