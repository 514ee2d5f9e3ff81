/*
 * Optimization levels, parsed by exact case-sensitive constant name, so o2, an unknown name or
 * null is rejected with an exception.
 */
package com.lanmeno.jvm.compile;

public enum OptLevel {
    DEFAULT,
    O0,
    O1,
    O2,
    O3;

    public static OptLevel fromString(String str) {
        return valueOf(str);
    }
}
