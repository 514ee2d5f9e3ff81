/*
 * Turns a timestamp and a formatted row into the final output line.
 */
package com.lanmeno.tools.compile2xlog.impl;

import com.lanmeno.jvm.time.VmTime;

public interface LogDecorator {
    String decorate(VmTime time, String payload);
}
