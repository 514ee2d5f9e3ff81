/*
 * Reference to an interpreter codelet, identified and displayed by its name alone. Its type is
 * always INTERPRETER. id, bytecodeNum and bytecodeName don't affect equality.
 */
package com.lanmeno.zing.zvrobot.tickprofile;

public abstract class InterpreterCodeletRef extends CodeRef {
    @Override
    public final String prettyName() {
        return name();
    }

    @Override
    public final RefType type() {
        return RefType.INTERPRETER;
    }

    @Override
    public abstract String name();

    @SuppressWarnings("unused")
    public abstract String id(); // "21130".

    @SuppressWarnings("unused")
    public abstract Integer bytecodeNum();  // null or values from "Bytecodes::Code"

    public abstract String bytecodeName();  // e.g. "return_entry", "istore_3", "athrow"


    /**
     * Hashing on name matches equals, which also compares name only.
     */
    @Override
    public final int hashCode() {
        return name().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InterpreterCodeletRef)) {
            return false;
        }
        InterpreterCodeletRef that = (InterpreterCodeletRef) obj;
        return name().equals(that.name());
    }
}
