/*
 * Records the VM start time, which later epoch-stamped lines are measured against.
 */
package com.lanmeno.tools.profile2xlog.impl;

import com.lanmeno.zing.profilelog.ProfileVmStart;

public class VmStartTransformer {

  private static final String TAG = "VM_START";

  private final LogWriter writer;

  public VmStartTransformer(LogWriter writer) {
    this.writer = writer;
    writer.writeHeader(TAG, "vmStartNs");
  }

  public void process(ProfileVmStart profileVmStart) {
    // Stored before writing, so this line is timed against the start it reports.
    writer.setVmStartTime(profileVmStart.epochTime);
    writer.writeLine(profileVmStart.epochTime, TAG, profileVmStart.epochTime);
  }
}
