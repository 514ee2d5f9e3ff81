/*
 * Holds a version-34 "FirstCall" record: the method called, the calling thread and a compilation
 * id. The constructor wraps the raw long and int values from the log into their id types.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.ThreadId;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("FirstCall")
@SuppressWarnings("CheckReturnValue")
public final class ProfiledFirstCall {

    @Gulp.Capture public EpochTime epochTime;
    public final PersistentMethodId methodId;
    public final ThreadId threadId;
    public final CompilationId compileId;

    @ProfileVersion(34)
    public ProfiledFirstCall(final long methodId, final long threadId, final int compileId) {
        // An invalid method id is unexpected; print a stack trace to help diagnose it, but keep going.
        if (methodId == PersistentMethodId.INVALID.longValue()) {
            // The message carries the compile id, since the method id is the invalid value and
            // says nothing on its own.
            new Exception("no method for " + compileId).printStackTrace(System.err);
        }

        // Reached for the invalid id too, so that value is still wrapped and stored.
        this.methodId = PersistentMethodId.of(methodId);
        this.threadId = ThreadId.of(threadId);
        this.compileId = CompilationId.of(compileId);
    }

    @Override
    public String toString() {
        return "FirstCall: " + this.methodId + " thread:" + this.threadId + " compile: " + this.compileId;
    }
}
