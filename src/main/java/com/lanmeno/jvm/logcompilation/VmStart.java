/*
 * Captures a log's start time from a hotspot_log opening tag: the regex captures the time_ms
 * digits, and the constructor takes them as epoch milliseconds.
 */
package com.lanmeno.jvm.logcompilation;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.time.EpochTime;

@GulpText.LineMatcher(regex = "<hotspot_log\\b(?:[^>]*?)\\btime_ms='(\\d+)'(?:[^>]*?)>")
public class VmStart {

  public final EpochTime epochTime;

  public VmStart(final long timestampMs) {
    this.epochTime = EpochTime.fromMillis(timestampMs);
  }
}
