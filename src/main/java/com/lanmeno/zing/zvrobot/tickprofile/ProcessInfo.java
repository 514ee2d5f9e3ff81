/*
 * Details of the profiled process: user, host, pid and uptime in seconds.
 */
package com.lanmeno.zing.zvrobot.tickprofile;

public interface ProcessInfo {
    String user();

    @SuppressWarnings({"unused"})
    String host();

    @SuppressWarnings({"unused"})
    int pid();

    @SuppressWarnings({"unused"})
    int uptimeSecs();
}
