/*
 * Compilation triggers, each tied to one character; fromChar scans the constants for an exact
 * match, so 't' gives HARD, ' ' gives UNKNOWN, and any other character throws
 * IllegalArgumentException.
 */
package com.lanmeno.jvm.compile;

public enum CompilationTrigger {
    UNKNOWN(' '),
    SOFT('q'),
    HARD('t'),
    ;
    private final char ch;

    CompilationTrigger(final char ch) {
        this.ch = ch;
    }

    public char charValue() {
        return ch;
    }

    public static CompilationTrigger fromChar(final char waveTrigger) {
        for (CompilationTrigger value : values()) {
            if (value.ch == waveTrigger) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unsupported value of wave trigger: [" + waveTrigger + '"');
    }
}
