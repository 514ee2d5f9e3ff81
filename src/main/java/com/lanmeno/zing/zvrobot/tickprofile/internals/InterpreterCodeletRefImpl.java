/*
 * Value holder for an interpreter codelet reference, filled field by field by
 * InterpreterCodeletRefHandler and its nested bytecode handler.
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.zing.zvrobot.tickprofile.InterpreterCodeletRef;

final class InterpreterCodeletRefImpl extends InterpreterCodeletRef {
    String name;
    String id;

    /**
     * Boxed, so it stays null when the element has no bytecode number.
     */
    Integer bytecodeNum;
    String bytecodeName;

    @Override
    public final String name() {
        return name;
    }

    @Override
    public final String id() {
        return id;
    }

    @Override
    public Integer bytecodeNum() {
        return bytecodeNum;
    }

    @Override
    public String bytecodeName() {
        return bytecodeName;
    }
}
