/*
 * Holds one parsed TrulyFinal profile-log record, pairing a class id with its logged flag. Unlike
 * the compilation and trap records, it has no captured epoch time and only one layout.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("TrulyFinal")
public class ProfiledTrulyFinal {

  public final PersistentKlassId classId;
  public final boolean trulyFinal;

  public ProfiledTrulyFinal(int classId, boolean trulyFinal) {
    this.classId = PersistentKlassId.of(classId);
    this.trulyFinal = trulyFinal;
  }

  @Override
  public final String toString() {
    return "TrulyFinal: " + classId
        + " final?: " + trulyFinal
    ;
  }
}
