/*
 * One profile row: tick count, percentage and the code it refers to.
 */
package com.lanmeno.zing.zvrobot.tickprofile;

public abstract class ProfileEntry {
    public abstract int ticks();

    public abstract double percentage();

    public abstract CodeRef codeRef();
}
