/*
 * Stash flavors, each tied to one marker character, with lookup by that character.
 */
package com.lanmeno.jvm.compile;

public enum StashFlavor {
    DEFAULT(' '),
    ONLY_LOOKUP('l'),
    SKIP_LOOKUP('v'),
    CONNECTED_COMPILER('C');

    private final char ch;

    private StashFlavor(char ch) {
        this.ch = ch;
    }

    public char charValue() {
        return ch;
    }

    /**
     * Matches the marker exactly and case-sensitively: a space gives DEFAULT, while 'c' matches
     * nothing and throws IllegalArgumentException.
     */
    public static StashFlavor fromChar(char flavor) {
        for (var value : values()) {
            if (value.ch == flavor) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unsupported value stash flavor: [" + flavor + '"');
    }
}
