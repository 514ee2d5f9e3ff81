/*
 * Value holder for the profiled process's user, host, pid and uptime, written field by field by
 * ProcessTagHandler.
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.zing.zvrobot.tickprofile.ProcessInfo;

final class ProcessInfoImpl implements ProcessInfo {
    String user;
    String host;
    int pid;
    /**
     * Whole seconds, already converted from the hours:minutes:seconds text.
     */
    int uptimeSecs;

    @Override
    public final String host() {
        return host;
    }

    @Override
    public final String user() {
        return user;
    }

    @Override
    public final int pid() {
        return pid;
    }

    @Override
    public final int uptimeSecs() {
        return uptimeSecs;
    }
}
