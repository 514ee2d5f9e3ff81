/*
 * Writes each finished uncommon trap as one RN_UNCOMMON_TRAP line followed by one RN_REPACK line
 * per repacked stack frame. The trap record is resolved through the shared maps, trap to
 * compilation to method to class; if any link is missing, an error goes to standard error and
 * nothing is written for that trap. Frame lines are more lenient: a missing method or class for a
 * frame is reported, and the line is still written with INVALID_ placeholders.
 */
package com.lanmeno.tools.profile2xlog.impl;

import com.lanmeno.jvm.compile.CompilationBuilder;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.deopt.UncommonTrapBuilder;
import com.lanmeno.jvm.deopt.UncommonTrapId;
import com.lanmeno.jvm.klass.KlassBuilder;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.method.MethodBuilder;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.zing.profilelog.ProfiledUncommonTrapEnd;

import java.util.Map;

import static java.util.Objects.requireNonNull;

public class UncommonTrapTransformer {

  private static final String TAG = "RN_UNCOMMON_TRAP";

  private static final String REPACK_TAG = "RN_REPACK";

  private final LogWriter writer;
  private final Map<PersistentKlassId, KlassBuilder> klassById;
  private final Map<CompilationId, CompilationBuilder> compilationById;
  private final Map<PersistentMethodId, MethodBuilder> methodById;
  private final Map<UncommonTrapId, UncommonTrapBuilder> trapById;


  public UncommonTrapTransformer(LogWriter writer,
      Map<PersistentKlassId, KlassBuilder> klassById,
      Map<CompilationId, CompilationBuilder> compilationById,
      Map<PersistentMethodId, MethodBuilder> methodById,
      Map<UncommonTrapId, UncommonTrapBuilder> trapById) {
    this.writer = requireNonNull(writer, "writer");
    this.klassById = requireNonNull(klassById, "klassById");
    this.compilationById = requireNonNull(compilationById, "compilationById");
    this.methodById = requireNonNull(methodById, "methodById");
    this.trapById = requireNonNull(trapById, "trapById");
    // Both header lines are written at construction, so they come out before any trap record;
    // column order here must match the writeLine arguments below, 12 columns for traps and 8 for
    // repacks.
    writer.writeHeader(TAG, "trapId", "compilationId", "tier", "thread", "loaderId", "classId",
        "klass", "method", "signature", "reason", "action", "persistentStackOverflow");
    writer.writeHeader(REPACK_TAG, "trapId", "loaderId", "classId", "klass", "method", "signature",
        "bci", "opcode");
  }

  public void process(ProfiledUncommonTrapEnd uncommonTrapEnd) {
    // Each lookup below depends on the one before it, so the chain stops at the first missing
    // record and writes neither the trap line nor any of its repack lines.
    UncommonTrapBuilder trap = trapById.get(uncommonTrapEnd.id);
    if (trap == null) {
      System.err.println("NO UNCOMMON_TRAP RECORD FOR: " + uncommonTrapEnd);
      return;
    }
    CompilationBuilder compilation = compilationById.get(trap.compilationId());
    if (compilation == null) {
      System.err.println("NO COMPILATION RECORD FOR: " + uncommonTrapEnd);
      return;
    }
    MethodBuilder method = methodById.get(compilation.methodId());
    if (method == null) {
      System.err.println("NO METHOD RECORD FOR: " + uncommonTrapEnd);
      return;
    }
    KlassBuilder klass = klassById.get(method.klassId());
    if (klass == null) {
      System.err.println("NO CLASS RECORD FOR: " + uncommonTrapEnd);
      return;
    }
    // The last column, headed persistentStackOverflow, is filled from stackTruncated; every line
    // of this trap, repacks included, uses the end record's epoch time.
    writer.writeLine(uncommonTrapEnd.epochTime, TAG,
        trap.id(),
        trap.compilationId(),
        compilation.tier(),
        trap.thread(),
        klass.getDefiningLoaderId(),
        klass.id(),
        klass.getName(),
        method.name(),
        method.signature(),
        trap.reasonStr(),
        trap.action(),
        uncommonTrapEnd.stackTruncated);
    // forEachOrdered keeps the repack lines in the stream's frame order, each tagged with the trap
    // id so they can be joined to the line above.
    trap.frameRepacks().forEachOrdered(stackFrame -> {

      // Placeholders used when the frame's method or class cannot be found, so every frame still
      // gets a line.
      String methodName = "INVALID_METHOD_NAME";
      String methodSignature = "INVALID_METHOD_SIGNATURE";
      String definingLoaderId = "INVALID_LOADER_ID";
      String klassId = "INVALID_KID";
      String klassName = "INVALID_KLASS_NAME";

      MethodBuilder frameMethod = methodById.get(stackFrame.methodId());
      if (frameMethod != null) {
        methodName = frameMethod.name();
        // A null signature stays null here and is printed as N/A by LogWriter.
        methodSignature = frameMethod.signature() == null ? null : frameMethod.signature().toString();
        KlassBuilder frameKlass = klassById.get(frameMethod.klassId());
        if (frameKlass != null) {
          definingLoaderId = frameKlass.getDefiningLoaderId().toString();
          klassId = frameKlass.id().toString();
          klassName = frameKlass.getName();
        } else {
          System.err.println("NO CLASS RECORD FOR: " + frameMethod.klassId());
        }
      } else {
        System.err.println("NO METHOD RECORD FOR: " + stackFrame.methodId());
      }

      writer.writeLine(uncommonTrapEnd.epochTime, REPACK_TAG,
          trap.id(),
          definingLoaderId,
          klassId,
          klassName,
          methodName,
          methodSignature,
          stackFrame.bci(),
          stackFrame.opcode());
    });
  }
}
