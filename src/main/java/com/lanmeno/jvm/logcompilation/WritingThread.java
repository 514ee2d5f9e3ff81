/*
 * Records the thread named in a writer tag: the regex captures its numeric id, which is kept both
 * as a ThreadId and as decimal text for the name.
 */
package com.lanmeno.jvm.logcompilation;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.ThreadId;

@GulpText.LineMatcher(regex = "\\<writer thread='(\\d+)'\\/>")
public final class WritingThread {

  public final ThreadId threadId;

  public final String name;

  public WritingThread(final long threadId) {
    this.threadId = ThreadId.of(threadId);
    this.name = Long.toString(threadId);
  }
}
