package com.lanmeno.jvm.deopt;

import java.util.Locale;

/**
 * What the VM does with the compiled code after an uncommon trap. The VM names are the lower-case
 * constant names, e.g. "make_not_entrant".
 */
public enum DeoptAction {
    NONE,
    MAYBE_RECOMPILE,
    REINTERPRET,
    MAKE_NOT_ENTRANT,
    MAKE_NOT_COMPILABLE,
    /**
     * The console's "Immediately start recompiling while keeping method entrant".
     */
    REPLACEMENT_COMPILE,
    UNKNOWN,
    ;

    /**
     * Case-insensitive; an unknown name gives UNKNOWN.
     */
    public static DeoptAction of(String vmName) {
        for (DeoptAction action : values()) {
            if (action.name().equals(vmName.toUpperCase(Locale.ROOT))) {
                return action;
            }
        }
        return UNKNOWN;
    }
}
