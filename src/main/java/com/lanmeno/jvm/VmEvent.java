/*
 * Common contract for VM events: each supplies a time, and type() gives a display name, the simple
 * class name except for UncommonTrapBuilder instances, which report UncommonTrap.
 */
package com.lanmeno.jvm;

import com.lanmeno.jvm.deopt.UncommonTrapBuilder;
import com.lanmeno.jvm.time.VmTime;

public interface VmEvent {

    VmTime time();

    default String type() {
        if (this instanceof UncommonTrapBuilder) {
            return "UncommonTrap";
        }

        return getClass().getSimpleName();
    }
}
