/*
 * Two compilation tiers with the numbers 1 and 2; toString prints the number rather than the
 * constant name, and fromInt maps a number back, throwing IllegalArgumentException for any other
 * value such as 3.
 */
package com.lanmeno.jvm.compile;

public enum CompilationTier {
    TIER_1(1),
    TIER_2(2),
    ;

    private final int value;

    CompilationTier(final int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }

    public int intValue() {
        return value;
    }

    public static CompilationTier fromInt(final int id) {
        for (CompilationTier tier : CompilationTier.values()) {
            if (tier.value == id) {
                return tier;
            }
        }
        throw new IllegalArgumentException("Unknown tier " + id);
    }
}
