/*
 * Holds one parsed C1Install profile-log record: the id of the compilation it refers to, the size
 * of the installed blob, three optional timings and whether the install succeeded. The two
 * constructors follow two record layouts, and only the older one lacks the timings.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("C1Install")
public final class ProfiledTier1Install {

  @Gulp.Capture public EpochTime epochTime;

  public final CompilationId compileId;
  public final long blobSize;
  /**
   * The field is boxed so the version 7 layout can leave all three timings null. Check for null
   * before unboxing any of them.
   */
  public final Long cpuCompileTimeNs;
  public final Long wallCompileTimeNs;
  public final Long waitTimeNs;
  public final boolean success;

  @ProfileVersion(7)
  public ProfiledTier1Install(int compileId, long blobSize, boolean success) {
    this.compileId = CompilationId.of(compileId);
    this.blobSize = blobSize;
    this.cpuCompileTimeNs = null;
    this.wallCompileTimeNs = null;
    this.waitTimeNs = null;
    this.success = success;
  }

  @ProfileVersion(44)
  public ProfiledTier1Install(int compileId, long blobSize, long cpuCompileTimeNs,
      long wallCompileTimeNs, long waitTimeNs, boolean success) {
    this.compileId = CompilationId.of(compileId);
    this.blobSize = blobSize;
    this.cpuCompileTimeNs = cpuCompileTimeNs;
    this.wallCompileTimeNs = wallCompileTimeNs;
    this.waitTimeNs = waitTimeNs;
    this.success = success;
  }

  @Override
  public final String toString() {
    // Leaves out the three timing fields and epochTime.
    return "Tier1Install: " + compileId
        + " blobSize: " + blobSize
        + " success?: " + success
    ;
  }
}
