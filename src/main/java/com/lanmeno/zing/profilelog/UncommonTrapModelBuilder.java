/*
 * Turns parsed uncommon-trap records into UncommonTrapBuilder entries in a map supplied by the
 * caller and keyed by trap id. Deopt reason and action records fill two lookup tables, and the VM
 * start record sets the time origin. The trap record and the trap-end record for one id are merged
 * into the same builder, whichever arrives first. Lookups see only what has been processed so far,
 * so reason, action and VM start records must come before the traps that refer to them.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.jvm.deopt.DeoptAction;
import com.lanmeno.jvm.deopt.DeoptReason;
import com.lanmeno.jvm.deopt.StackFrameBuilder;
import com.lanmeno.jvm.deopt.UncommonTrapBuilder;
import com.lanmeno.jvm.deopt.UncommonTrapId;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.jvm.time.VmTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UncommonTrapModelBuilder extends ProfileLogProcessor.Base {

  /**
   * The caller owns this map and it is filled in place. It is never cleared here.
   */
  private final Map<UncommonTrapId, UncommonTrapBuilder> store;
  private final Map<Integer, String> reasons;
  private final Map<Integer, DeoptAction> actions;
  /**
   * This stays null until a VM start record arrives, and trap times are not set while it is null.
   */
  private EpochTime startTime;

  public UncommonTrapModelBuilder(Map<UncommonTrapId, UncommonTrapBuilder> store) {
    this.store = Objects.requireNonNull(store, "store");
    this.reasons = new HashMap<>();
    this.actions = new HashMap<>();
  }

  @Override
  public void process(ProfileVmStart vmStart) {
    startTime = vmStart.epochTime;
  }

  @Override
  public void process(ProfiledDeoptReason deoptReason) {
    // A repeated reason id replaces the name stored earlier.
    reasons.put(deoptReason.id, deoptReason.name);
  }

  @Override
  public void process(ProfiledDeoptAction deoptAction) {
    actions.put(deoptAction.id, DeoptAction.of(deoptAction.name));
  }

  @Override
  public void process(ProfiledUncommonTrap uncommonTrap) {
    UncommonTrapBuilder builder = getOrAddUncommonTrapBuilder(uncommonTrap.id);
    builder.setCompilationId(uncommonTrap.compileId);
    builder.setThreadId(uncommonTrap.threadId);

    // A reason id not seen yet leaves both reason fields of the builder unset.
    String deoptReason = reasons.get(uncommonTrap.reasonId);
    if (deoptReason != null) {
      builder.setReasonStr(deoptReason);
      builder.setReason(DeoptReason.fromVmNameOrUnknown(deoptReason));
    }

    if (startTime != null) {
      builder.setTime(VmTime.compute(startTime, uncommonTrap.epochTime));
    }
  }

  @Override
  public void process(ProfiledUncommonTrapEnd uncommonTrapEnd) {
    UncommonTrapBuilder builder = getOrAddUncommonTrapBuilder(uncommonTrapEnd.id);
    // An action id not seen yet passes null to setAction.
    builder.setAction(actions.get(uncommonTrapEnd.actionId));

    mergeStacks(builder.getMutableFrameRepacks(), uncommonTrapEnd.frameRepacks);
  }

  /**
   * Merges the frames of a log entry into the stack collected so far: missing fields of
   * frames already known are filled in, and frames beyond the known ones are appended.
   * @param currentStack complete stack of frames composed up to this moment of log processing
   * @param stackFromLog stack parsed from the current log entry
   */
  private static void mergeStacks(List<StackFrameBuilder> currentStack, List<ProfiledUncommonTrapEnd.Frame> stackFromLog) {
    // Example: with 2 known frames and 3 frames from the log, any null fields of frames 0 and 1
    // are filled from the log and fields already set are kept, then frame 2 is appended. If the
    // log stack is shorter, the extra known frames are left unchanged.
    int commonFrames = Math.min(currentStack.size(), stackFromLog.size());
    for (int i = 0; i < commonFrames; i++) {
      StackFrameBuilder currentFrame = currentStack.get(i);
      ProfiledUncommonTrapEnd.Frame frameFromLog = stackFromLog.get(i);

      if (currentFrame.methodId() == null) {
        currentFrame.setMethodId(frameFromLog.methodId);
      }

      if (currentFrame.bci() == null) {
        currentFrame.setBci(frameFromLog.bci);
      }

      if (currentFrame.opcode() == null) {
        currentFrame.setOpcode(frameFromLog.opcode);
      }
    }
    for (int i = commonFrames; i < stackFromLog.size(); i++) {
      ProfiledUncommonTrapEnd.Frame fromLog = stackFromLog.get(i);
      currentStack.add(
          new StackFrameBuilder()
              .setMethodId(fromLog.methodId)
              .setBci(fromLog.bci)
              .setOpcode(fromLog.opcode));
    }
  }

  private UncommonTrapBuilder getOrAddUncommonTrapBuilder(UncommonTrapId id) {
    // The builder is created from the id on first use, so the trap and trap-end records share one
    // entry.
    return store.computeIfAbsent(id, UncommonTrapBuilder::new);
  }
}
