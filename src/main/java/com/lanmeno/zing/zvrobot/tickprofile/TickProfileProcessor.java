/*
 * Callbacks through which TickProfileSaxHandler hands over the process details and each profile
 * entry it reads.
 */
package com.lanmeno.zing.zvrobot.tickprofile;

public interface TickProfileProcessor {
    @SuppressWarnings({"UnusedParameters"})
    void onProcessInfo(ProcessInfo info);

    @SuppressWarnings({"UnusedParameters"})
    void onEntry(ProfileEntry entry);
}
