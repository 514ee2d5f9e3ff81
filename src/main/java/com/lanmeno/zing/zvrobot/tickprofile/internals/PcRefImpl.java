/*
 * Value holder for a program counter reference, filled by PcRefTagHandler.
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.zing.zvrobot.tickprofile.PcRef;

final class PcRefImpl extends PcRef {
    String prettyName;
    String name;
    long address;

    @Override
    public String prettyName() {
        if (prettyName != null) {
            return prettyName;
        }
        return name;
    }

    @Override
    public final String name() {
        return name;
    }

    @Override
    public long address() {
        return address;
    }
}
