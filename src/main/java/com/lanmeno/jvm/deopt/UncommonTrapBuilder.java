/*
 * Collects the parts of one uncommon trap as they are read, under an id fixed at construction. The
 * scalar setters may run in any order and overwrite earlier values. Frames are appended through
 * the live list from getMutableFrameRepacks, and frameRepacks streams that same list rather than a
 * copy. As a VmEvent it reports its time, which stays null until setTime is called.
 */
package com.lanmeno.jvm.deopt;

import com.lanmeno.jvm.ThreadId;
import com.lanmeno.jvm.VmEvent;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.time.VmTime;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * An uncommon trap put together from the records of a profile log; each part stays null until
 * it is set.
 */
public class UncommonTrapBuilder implements VmEvent {

  private final UncommonTrapId id;
  private CompilationId compilationId;
  private ThreadId thread;
  private String reasonStr;
  /**
   * Set apart from reasonStr, so nothing here keeps the parsed enum and the raw text in step.
   */
  private DeoptReason reason;
  private DeoptAction action;
  private VmTime time;
  /**
   * Final and created once, so the list is always the same object and only its contents change.
   */
  private final List<StackFrameBuilder> frameRepacks = new ArrayList<>();

  public UncommonTrapBuilder(final UncommonTrapId id) {
    this.id = id;
  }

  public UncommonTrapId id() {
    return id;
  }

  public CompilationId compilationId() {
    return compilationId;
  }

  public ThreadId thread() {
    return thread;
  }

  public String reasonStr() {
    return reasonStr;
  }

  public DeoptReason reason() {
    return reason;
  }

  public DeoptAction action() {
    return action;
  }

  @Override
  public VmTime time() {
    return time;
  }

  /**
   * The frames in the order they were added.
   */
  public Stream<StackFrameBuilder> frameRepacks() {
    return frameRepacks.stream();
  }

  /**
   * The live list, for adding and completing frames.
   */
  public List<StackFrameBuilder> getMutableFrameRepacks() {
    return frameRepacks;
  }

  public void setCompilationId(final CompilationId compilationId) {
    this.compilationId = compilationId;
  }

  public void setThreadId(final ThreadId thread) {
    this.thread = thread;
  }

  public void setReasonStr(final String reasonStr) {
    this.reasonStr = reasonStr;
  }

  public void setReason(final DeoptReason reason) {
    this.reason = reason;
  }

  public void setAction(final DeoptAction action) {
    this.action = action;
  }

  public void setTime(final VmTime time) {
    this.time = time;
  }
}
