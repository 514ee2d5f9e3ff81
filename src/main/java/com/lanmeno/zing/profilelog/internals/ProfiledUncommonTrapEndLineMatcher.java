/*
 * Parses uncommon-trap-end lines into ProfiledUncommonTrapEnd. Header version 49 and above adds an
 * opcode to each stack frame; every lower version uses the frame layout without one. Each line
 * holds an id, an action id and a 0/1 entrant flag, a braced list of frames, then a 0/1 truncation
 * flag.
 */
package com.lanmeno.zing.profilelog.internals;

import com.lanmeno.gulp.Emitter;
import com.lanmeno.jvm.Opcode;
import com.lanmeno.jvm.method.ByteCodeIndex;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.zing.profilelog.ProfileHeader;
import com.lanmeno.zing.profilelog.ProfiledUncommonTrapEnd;

import java.util.ArrayList;
import java.util.List;

public final class ProfiledUncommonTrapEndLineMatcher
    extends ProfileLineMatcher<ProfiledUncommonTrapEnd>
{
    public ProfiledUncommonTrapEndLineMatcher(final Class<?> dataClass) {
        super(dataClass);
    }

    @Override
    protected void process(final ProfileHeader header,
                           final InputBuffer buffer,
                           final Emitter<ProfiledUncommonTrapEnd> emitter) {
        if (header.version >= 49) {
            processV49(buffer, emitter);
        } else {
            processV40(buffer, emitter);
        }
    }

    /**
     * For "3 1 1 { { 77 12 } { 78 4294967294 } } 0" this yields two frames with bci 12 and -1 and
     * opcode UNKNOWN, entrant true and truncated false.
     */
    protected void processV40(final InputBuffer buffer,
                             final Emitter<ProfiledUncommonTrapEnd> emitter) {
        final int id = buffer.readInt();
        final int actionId = buffer.readInt();
        final boolean entrant = buffer.readBoolean();

        /* stack trace */
        final List<ProfiledUncommonTrapEnd.Frame> frameRepacks = new ArrayList<ProfiledUncommonTrapEnd.Frame>();
        buffer.readListStart();
        while (!buffer.isListEnd()) {
            buffer.readListStart();
            final PersistentMethodId methodId = PersistentMethodId.of(buffer.readLong());
            final ByteCodeIndex bci = ByteCodeIndex.of(buffer.readBci());
            frameRepacks.add(new ProfiledUncommonTrapEnd.Frame(methodId, bci, Opcode.UNKNOWN));
            buffer.readListEnd();
        }
        buffer.readListEnd();

        final boolean stackTruncated = buffer.readBoolean();

        emitter.fire(new ProfiledUncommonTrapEnd(id, actionId, entrant, frameRepacks, stackTruncated));
    }

    /**
     * Each frame is "{ methodId bci opcode }", and the numeric opcode goes through Opcode.byCode;
     * bci still goes through readBci.
     */
    protected void processV49(final InputBuffer buffer,
                              final Emitter<ProfiledUncommonTrapEnd> emitter) {
        final int id = buffer.readInt();
        final int actionId = buffer.readInt();
        final boolean entrant = buffer.readBoolean();

        /* stack trace */
        final List<ProfiledUncommonTrapEnd.Frame> frameRepacks = new ArrayList<ProfiledUncommonTrapEnd.Frame>();
        buffer.readListStart();
        while (!buffer.isListEnd()) {
            buffer.readListStart();
            final PersistentMethodId methodId = PersistentMethodId.of(buffer.readLong());
            final ByteCodeIndex bci = ByteCodeIndex.of(buffer.readBci());
            final Opcode opcode = Opcode.byCode(buffer.readInt());
            frameRepacks.add(new ProfiledUncommonTrapEnd.Frame(methodId, bci, opcode));
            buffer.readListEnd();
        }
        buffer.readListEnd();

        final boolean stackTruncated = buffer.readBoolean();

        emitter.fire(new ProfiledUncommonTrapEnd(id, actionId, entrant, frameRepacks, stackTruncated));
    }
}
