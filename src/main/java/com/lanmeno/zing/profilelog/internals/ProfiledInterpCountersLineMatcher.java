/*
 * Parses lines whose record id is fixed to "InterpCounters" into ProfiledMethodData. It reads four
 * fields in order, a long methodId then the ints compileId, invocation and backedge, the same way
 * for every header version.
 */
package com.lanmeno.zing.profilelog.internals;

import com.lanmeno.gulp.Emitter;
import com.lanmeno.zing.profilelog.ProfileHeader;
import com.lanmeno.zing.profilelog.ProfiledMethodData;

public class ProfiledInterpCountersLineMatcher
    extends ProfileLineMatcher<ProfiledMethodData>
{
    ProfiledInterpCountersLineMatcher() {
        super("InterpCounters");
    }

    @Override
    protected void process(final ProfileHeader version,
                           final InputBuffer buffer,
                           final Emitter<ProfiledMethodData> emitter)
        throws Exception
    {
        final long methodId = buffer.readLong();
        final int compileId = buffer.readInt();
        final int invocation = buffer.readInt();
        final int backedge = buffer.readInt();

        emitter.fire(new ProfiledMethodData(methodId, compileId, invocation, backedge));
    }
}
