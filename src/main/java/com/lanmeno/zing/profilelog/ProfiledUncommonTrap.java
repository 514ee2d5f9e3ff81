/*
 * Holds one parsed UncommonTrap profile-log record: the trap id, the compilation it occurred in,
 * the thread and a numeric reason id. UncommonTrapModelBuilder joins it by trap id with the
 * UncommonTrapEnd record of the same id and resolves reasonId by looking it up among the
 * ProfiledDeoptReason records already processed.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.ThreadId;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.deopt.UncommonTrapId;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("UncommonTrap")
public class ProfiledUncommonTrap {

  @Gulp.Capture public EpochTime epochTime;

  public final UncommonTrapId id;
  public final CompilationId compileId;
  public final ThreadId threadId;
  /** Reasons are logged in {@link com.lanmeno.zing.profilelog.ProfiledDeoptReason}. */
  public final int reasonId;

  public ProfiledUncommonTrap(int id, int compileId, long threadId, int reasonId) {
    this.id = UncommonTrapId.of(id);
    this.compileId = CompilationId.of(compileId);
    this.threadId = ThreadId.of(threadId);
    // The reason is stored as a raw number, and its name is looked up only while the model is
    // built.
    this.reasonId = reasonId;
  }
}
