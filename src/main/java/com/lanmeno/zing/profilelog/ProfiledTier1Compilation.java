/*
 * Holds one parsed C1Compilation profile-log record: the compiled method, its compilation id,
 * three lists of class ids and the compile options. Each constructor accepts one record layout and
 * carries its own @ProfileVersion number, while the class annotation names the line matcher used
 * for its text lines. A layout that lacks a list gets the shared empty list in its place, so none
 * of the list fields is null after construction.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

import java.util.Collections;
import java.util.List;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("C1Compilation")
public final class ProfiledTier1Compilation {

  /**
   * No constructor sets this field, so it stays null until something assigns it after the object
   * is built.
   */
  @Gulp.Capture public EpochTime epochTime;

  public final PersistentMethodId methodId;
  public final CompilationId compileId;

  public final List<PersistentKlassId> loadedClassIds;
  public final List<PersistentKlassId> linkedClassIds;
  public final List<PersistentKlassId> hierarchyClassIds;
  public final CompileOptions compileOptions;

  /**
   * This is the oldest layout. It has no loaded-class list, and its options come from one nullable
   * osrBci value rather than a list.
   */
  @ProfileVersion(7)
  public ProfiledTier1Compilation(long methodId, int compileId, List<PersistentKlassId> linkedClassIds,
      List<PersistentKlassId> hierarchyClassIds, Integer osrBci) {
    this.methodId = PersistentMethodId.of(methodId);
    this.compileId = CompilationId.of(compileId);
    this.loadedClassIds = Collections.emptyList();
    // unmodifiableList wraps the caller's list as a read-only view without copying it, so later
    // changes to that list still show here. A null list throws NullPointerException.
    this.linkedClassIds = Collections.unmodifiableList(linkedClassIds);
    this.hierarchyClassIds = Collections.unmodifiableList(hierarchyClassIds);
    this.compileOptions = new CompileOptions(osrBci);
  }

  /**
   * This layout matches version 7, except that the options arrive as a list of longs.
   */
  @ProfileVersion(33)
  public ProfiledTier1Compilation(long methodId, int compileId, List<PersistentKlassId> linkedClassIds,
      List<PersistentKlassId> hierarchyClassIds, List<Long> compileOptions) {
    this.methodId = PersistentMethodId.of(methodId);
    this.compileId = CompilationId.of(compileId);
    this.loadedClassIds = Collections.emptyList();
    this.linkedClassIds = Collections.unmodifiableList(linkedClassIds);
    this.hierarchyClassIds = Collections.unmodifiableList(hierarchyClassIds);
    this.compileOptions = new CompileOptions(compileOptions);
  }

  /**
   * This is the first layout that carries loaded class ids. The rest of its parameter order
   * matches version 33.
   */
  @ProfileVersion(42)
  public ProfiledTier1Compilation(long methodId, int compileId,
      List<PersistentKlassId> loadedClassIds, List<PersistentKlassId> linkedClassIds,
      List<PersistentKlassId> hierarchyClassIds, List<Long> compileOptions) {
    this.methodId = PersistentMethodId.of(methodId);
    this.compileId = CompilationId.of(compileId);
    this.loadedClassIds = Collections.unmodifiableList(loadedClassIds);
    this.linkedClassIds = Collections.unmodifiableList(linkedClassIds);
    this.hierarchyClassIds = Collections.unmodifiableList(hierarchyClassIds);
    this.compileOptions = new CompileOptions(compileOptions);
  }

  /**
   * The first two parameters are swapped relative to version 42: the int compile id now comes
   * before the long method id. Keep that order in mind when adding another layout.
   */
  @ProfileVersion(51)
  public ProfiledTier1Compilation(int compileId, long methodId,
      List<PersistentKlassId> loadedClassIds, List<PersistentKlassId> linkedClassIds,
      List<PersistentKlassId> hierarchyClassIds, List<Long> compileOptions) {
    this.compileId = CompilationId.of(compileId);
    this.methodId = PersistentMethodId.of(methodId);
    this.loadedClassIds = Collections.unmodifiableList(loadedClassIds);
    this.linkedClassIds = Collections.unmodifiableList(linkedClassIds);
    this.hierarchyClassIds = Collections.unmodifiableList(hierarchyClassIds);
    this.compileOptions = new CompileOptions(compileOptions);
  }

  @Override
  public final String toString() {
    // Prints every field except epochTime.
    return "Tier1: " + compileId
        + " method: " + methodId
        + " loadedClasses: " + loadedClassIds
        + " linkedClasses: " + linkedClassIds
        + " hierarchies: " + hierarchyClassIds
        + " compileOptions: " + compileOptions
    ;
  }
}
