package com.lanmeno.jvm;

/**
 * A JVM bytecode, numbered as in the class file format (0 to 255). There is one instance per
 * code, so instances compare by identity. It prints as its number; UNKNOWN prints as -1.
 */
public final class Opcode {
    public static final Opcode UNKNOWN = new Opcode(-1);

    private static final Opcode[] BY_CODE = new Opcode[256];

    static {
        for (int code = 0; code < BY_CODE.length; code++) {
            BY_CODE[code] = new Opcode(code);
        }
    }

    private final int code;

    private Opcode(int code) {
        this.code = code;
    }

    /**
     * A code outside 0 to 255 gives UNKNOWN.
     */
    public static Opcode byCode(int code) {
        return code >= 0 && code < BY_CODE.length ? BY_CODE[code] : UNKNOWN;
    }

    @Override
    public String toString() {
        return Integer.toString(code);
    }
}
