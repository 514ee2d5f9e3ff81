package com.lanmeno.jvm.deopt;

import java.util.Locale;

/**
 * Why an uncommon trap was hit. The VM names are the lower-case constant names, e.g.
 * "null_check".
 */
public enum DeoptReason {
    NONE,
    NULL_CHECK,
    NULL_ASSERT,
    RANGE_CHECK,
    CLASS_CHECK,
    ARRAY_CHECK,
    INTRINSIC,
    BIMORPHIC,
    UNLOADED,
    UNINITIALIZED,
    UNREACHED,
    UNHANDLED,
    CONSTRAINT,
    DIV0_CHECK,
    AGE,
    PREDICATE,
    LOOP_LIMIT_CHECK,
    SPECULATE_CLASS_CHECK,
    SPECULATE_NULL_CHECK,
    UNSTABLE_IF,
    UNSTABLE_FUSED_IF,
    TENURED,
    UNKNOWN,
    ;

    /**
     * Case-insensitive; an unknown name gives UNKNOWN.
     */
    public static DeoptReason fromVmNameOrUnknown(String vmName) {
        for (DeoptReason reason : values()) {
            if (reason.name().equals(vmName.toUpperCase(Locale.ROOT))) {
                return reason;
            }
        }
        return UNKNOWN;
    }
}
