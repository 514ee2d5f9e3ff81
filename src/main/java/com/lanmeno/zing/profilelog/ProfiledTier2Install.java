/*
 * Holds one parsed C2Install profile-log record: the id of the compilation it refers to, the blob
 * size, compile timings and whether the install succeeded. There are two constructors for two
 * record layouts, and the older one supplies only the CPU time.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("C2Install")
public final class ProfiledTier2Install {

  @Gulp.Capture public EpochTime epochTime;

  public final CompilationId compileId;
  public final long blobSize;
  /**
   * This field is a primitive, unlike the other two timings, because both layouts carry a CPU
   * compile time. Only the wall and wait times can be null.
   */
  public final long cpuCompileTimeNs;
  public final Long wallCompileTimeNs;
  public final Long waitTimeNs;
  public final boolean success;

  @ProfileVersion(7)
  public ProfiledTier2Install(int compileId, long blobSize, long cpuCompileTimeNs, boolean success) {
    this.compileId = CompilationId.of(compileId);
    this.blobSize = blobSize;
    this.cpuCompileTimeNs = cpuCompileTimeNs;
    this.wallCompileTimeNs = null;
    this.waitTimeNs = null;
    this.success = success;
  }

  @ProfileVersion(44)
  public ProfiledTier2Install(int compileId, long blobSize, long cpuCompileTimeNs,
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
    // Leaves out the timing fields and epochTime.
    return "Tier2Install: " + compileId
        + " blobSize: " + blobSize
        + " success?: " + success
    ;
  }
}
