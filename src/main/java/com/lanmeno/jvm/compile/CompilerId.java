/*
 * Gives each compiler a fixed numeric id and a tier, with lookup by id.
 */
package com.lanmeno.jvm.compile;

public enum CompilerId {
    C1(1),
    C2(2),
    FALCON(3);

    private final int id;

    private CompilerId(int id) {
        this.id = id;
    }

    /**
     * Only C1 maps to TIER_1; C2 and FALCON both map to TIER_2.
     */
    public CompilationTier tier() {
        return this == C1 ? CompilationTier.TIER_1 : CompilationTier.TIER_2;
    }

    public int intValue() {
        return id;
    }

    /**
     * Searches the three constants in order. For example, 2 gives C2, while 0 or 4 throw
     * IllegalArgumentException.
     */
    public static CompilerId fromInt(int id) {
        for (var value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unknown compiler id " + id);
    }
}
