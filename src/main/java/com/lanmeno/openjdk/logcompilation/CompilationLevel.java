/*
 * Maps the numeric levels 0 to 4 to the two-way tier split and the matching compiler id.
 */
package com.lanmeno.openjdk.logcompilation;

import com.lanmeno.jvm.compile.CompilationTier;
import com.lanmeno.jvm.compile.CompilerId;

public enum CompilationLevel {
    LEVEL_0(0),
    LEVEL_1(1),
    LEVEL_2(2),
    LEVEL_3(3),
    LEVEL_4(4);

    private final int value;

    CompilationLevel(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }

    public CompilationTier tier() {
        // Levels 0 through 3 count as TIER_1 and only level 4 as TIER_2; compilerId follows that
        // split, so level 0 also reports C1.
        return value <= 3 ? CompilationTier.TIER_1 : CompilationTier.TIER_2;
    }

    public CompilerId compilerId() {
        return tier() == CompilationTier.TIER_1 ? CompilerId.C1 : CompilerId.C2;
    }

    /**
     * Linear search over the five constants; any other value throws instead of returning null.
     */
    public static CompilationLevel fromInt(int value) {
        for (CompilationLevel level : values()) {
            if (level.value == value) {
                return level;
            }
        }
        throw new IllegalArgumentException("Unknown compilation level: " + value);
    }
}
