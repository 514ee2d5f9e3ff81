/*
 * Single method maps a VM time and a text to a string.
 */
package com.lanmeno.tools.profile2xlog.impl;

import com.lanmeno.jvm.time.VmTime;

public interface LogDecorator {
    String decorate(VmTime time, String text);
}
