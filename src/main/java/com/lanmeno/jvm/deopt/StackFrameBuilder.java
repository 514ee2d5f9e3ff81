/*
 * Holds the method, bytecode index and opcode of one frame while it is filled in piece by piece.
 * Each setter returns this, so calls can be chained.
 */
package com.lanmeno.jvm.deopt;

import com.lanmeno.jvm.Opcode;
import com.lanmeno.jvm.method.ByteCodeIndex;
import com.lanmeno.jvm.method.PersistentMethodId;

/**
 * One frame of a deoptimized stack; each part stays null until it is set.
 */
public class StackFrameBuilder {

  private PersistentMethodId methodId;
  private ByteCodeIndex bci;
  private Opcode opcode;

  public PersistentMethodId methodId() {
    return methodId;
  }

  public ByteCodeIndex bci() {
    return bci;
  }

  public Opcode opcode() {
    return opcode;
  }

  /**
   * No check is made, so passing null clears the part again.
   */
  public StackFrameBuilder setMethodId(final PersistentMethodId methodId) {
    this.methodId = methodId;
    return this;
  }

  public StackFrameBuilder setBci(final ByteCodeIndex bci) {
    this.bci = bci;
    return this;
  }

  public StackFrameBuilder setOpcode(final Opcode opcode) {
    this.opcode = opcode;
    return this;
  }
}
