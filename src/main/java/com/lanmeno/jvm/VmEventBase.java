/*
 * Base for events that keep their times in public annotated fields; time() is final and returns
 * the time field as is, while epochTime is not read here.
 */
package com.lanmeno.jvm;

import com.lanmeno.gulp.Gulp;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.jvm.time.VmTime;

public abstract class VmEventBase implements VmEvent {

    @Gulp.Capture
    public VmTime time;

    @Gulp.Capture
    public EpochTime epochTime;

    @Override
    public final VmTime time() {
        return time;
    }
}
