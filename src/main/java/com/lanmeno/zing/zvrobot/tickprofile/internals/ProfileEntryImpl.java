/*
 * Value holder for one profile entry: its tick count, its share as a plain number with the percent
 * sign removed, and the code it points at, all set by EntryTagHandler.
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.zing.zvrobot.tickprofile.CodeRef;
import com.lanmeno.zing.zvrobot.tickprofile.ProfileEntry;

final class ProfileEntryImpl extends ProfileEntry {
    CodeRef codeRef;
    double percentage;
    int ticks;

    @Override
    public final CodeRef codeRef() {
        return codeRef;
    }

    @Override
    public final double percentage() {
        return percentage;
    }

    @Override
    public final int ticks() {
        return ticks;
    }
}
