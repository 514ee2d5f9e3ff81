/*
 * Holds one parsed C2Compilation profile-log record: the compiled method and compilation id, the
 * inlined method ids, the profile reference ids, four lists of class ids and the compile options.
 * Five constructors follow five record layouts, each tagged with @ProfileVersion. Each newer
 * layout adds a list, reorders the ids or changes the form of the options. A list missing from a
 * layout is replaced by the shared empty list, and unmodifiableList throws on null, so no list
 * field is null once the object exists.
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
@ProfileRecord("C2Compilation")
public final class ProfiledTier2Compilation {

  /**
   * No constructor sets this field, so it stays null until something assigns it after the object
   * is built.
   */
  @Gulp.Capture public EpochTime epochTime;

  public final PersistentMethodId methodId;
  public final CompilationId compileId;

  public final List<PersistentMethodId> inlinedMethodIds;
  public final List<Integer> profileRefIds;
  public final List<PersistentKlassId> loadedClassIds;
  public final List<PersistentKlassId> linkedClassIds;
  public final List<PersistentKlassId> initializedClassIds;
  public final List<PersistentKlassId> hierarchyClassIds;
  public final CompileOptions compileOptions;

  /**
   * This is the oldest layout. It has no profile, loaded or linked lists, and its options come
   * from one nullable osrBci value.
   */
  @ProfileVersion(7)
  public ProfiledTier2Compilation(long methodId, int compileId, List<PersistentMethodId> inlinedMethodIds,
      List<PersistentKlassId> initializedClassIds, List<PersistentKlassId> hierarchyClassIds, Integer osrBci) {
    this.methodId = PersistentMethodId.of(methodId);
    this.compileId = CompilationId.of(compileId);
    // The list is kept as a read-only view of the caller's list rather than a copy, so later
    // changes by the caller still show through it.
    this.inlinedMethodIds = Collections.unmodifiableList(inlinedMethodIds);
    this.profileRefIds = Collections.emptyList();
    this.loadedClassIds = Collections.emptyList();
    this.linkedClassIds = Collections.emptyList();
    this.initializedClassIds = Collections.unmodifiableList(initializedClassIds);
    this.hierarchyClassIds = Collections.unmodifiableList(hierarchyClassIds);
    this.compileOptions = new CompileOptions(osrBci);
  }

  /**
   * This layout adds linked class ids, placed just before the initialized ones. The profile and
   * loaded lists are still empty.
   */
  @ProfileVersion(19)
  public ProfiledTier2Compilation(long methodId, int compileId, List<PersistentMethodId> inlinedMethodIds,
      List<PersistentKlassId> linkedClassIds, List<PersistentKlassId> initializedClassIds, List<PersistentKlassId> hierarchyClassIds,
      Integer osrBci) {
    this.methodId = PersistentMethodId.of(methodId);
    this.compileId = CompilationId.of(compileId);
    this.inlinedMethodIds = Collections.unmodifiableList(inlinedMethodIds);
    this.profileRefIds = Collections.emptyList();
    this.loadedClassIds = Collections.emptyList();
    this.linkedClassIds = Collections.unmodifiableList(linkedClassIds);
    this.initializedClassIds = Collections.unmodifiableList(initializedClassIds);
    this.hierarchyClassIds = Collections.unmodifiableList(hierarchyClassIds);
    this.compileOptions = new CompileOptions(osrBci);
  }

  /**
   * From this layout on, the int compile id comes before the long method id, the reverse of
   * versions 7 and 19. Profile reference ids appear here for the first time.
   */
  @ProfileVersion(29)
  public ProfiledTier2Compilation(int compileId, long methodId, List<PersistentMethodId> inlinedMethodIds,
      List<Integer> profileRefIds, List<PersistentKlassId> linkClassIds, List<PersistentKlassId> initClassIds,
      List<PersistentKlassId> hierClassIds, Integer osrBci) {
    this.compileId = CompilationId.of(compileId);
    this.methodId = PersistentMethodId.of(methodId);
    this.inlinedMethodIds = Collections.unmodifiableList(inlinedMethodIds);
    this.profileRefIds = Collections.unmodifiableList(profileRefIds);
    this.loadedClassIds = Collections.emptyList();
    this.linkedClassIds = Collections.unmodifiableList(linkClassIds);
    this.initializedClassIds = Collections.unmodifiableList(initClassIds);
    this.hierarchyClassIds = Collections.unmodifiableList(hierClassIds);
    this.compileOptions = new CompileOptions(osrBci);
  }

  /**
   * The parameters match version 29, except that the options arrive as a list of longs instead of
   * a single osrBci.
   */
  @ProfileVersion(33)
  public ProfiledTier2Compilation(int compileId, long methodId, List<PersistentMethodId> inlinedMethodIds,
      List<Integer> profileRefIds, List<PersistentKlassId> linkClassIds, List<PersistentKlassId> initClassIds,
      List<PersistentKlassId> hierClassIds, List<Long> compileOptions) {
    this.compileId = CompilationId.of(compileId);
    this.methodId = PersistentMethodId.of(methodId);
    this.inlinedMethodIds = Collections.unmodifiableList(inlinedMethodIds);
    this.profileRefIds = Collections.unmodifiableList(profileRefIds);
    this.loadedClassIds = Collections.emptyList();
    this.linkedClassIds = Collections.unmodifiableList(linkClassIds);
    this.initializedClassIds = Collections.unmodifiableList(initClassIds);
    this.hierarchyClassIds = Collections.unmodifiableList(hierClassIds);
    this.compileOptions = new CompileOptions(compileOptions);
  }

  /**
   * This layout adds loaded class ids before the linked ones. It is the only layout that fills
   * every list from the record.
   */
  @ProfileVersion(42)
  public ProfiledTier2Compilation(int compileId, long methodId, List<PersistentMethodId> inlinedMethodIds,
      List<Integer> profileRefIds, List<PersistentKlassId> loadClassIds, List<PersistentKlassId> linkClassIds,
      List<PersistentKlassId> initClassIds, List<PersistentKlassId> hierClassIds, List<Long> compileOptions) {
    this.compileId = CompilationId.of(compileId);
    this.methodId = PersistentMethodId.of(methodId);
    this.inlinedMethodIds = Collections.unmodifiableList(inlinedMethodIds);
    this.profileRefIds = Collections.unmodifiableList(profileRefIds);
    this.loadedClassIds = Collections.unmodifiableList(loadClassIds);
    this.linkedClassIds = Collections.unmodifiableList(linkClassIds);
    this.initializedClassIds = Collections.unmodifiableList(initClassIds);
    this.hierarchyClassIds = Collections.unmodifiableList(hierClassIds);
    this.compileOptions = new CompileOptions(compileOptions);
  }

  @Override
  public final String toString() {
    // Prints every field except epochTime.
    return "Tier2: " + compileId
        + " method: " + methodId
        + " inlinedMethods: " + inlinedMethodIds
        + " profiles: " + profileRefIds
        + " loadedClasses: " + loadedClassIds
        + " linkedClasses: " + linkedClassIds
        + " initedClasses: " + initializedClassIds
        + " hierarchies: " + hierarchyClassIds
        + " compileOptions: " + compileOptions
    ;
  }
}
