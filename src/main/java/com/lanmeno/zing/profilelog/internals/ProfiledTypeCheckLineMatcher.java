/*
 * Parses type-check profile lines into ProfiledInstruction.TypeCheck, with one layout for header
 * version 26 and above and another below. Both read site, fail and overflow counts, then a braced
 * list of "{ classId count }" pairs zipped into a KlassHistogram. The newer layout names the site
 * by one profile id, the older by method id plus compile id; only the older accepts loose pairs
 * after the list.
 */
package com.lanmeno.zing.profilelog.internals;

import com.lanmeno.gulp.Emitter;
import com.lanmeno.jvm.codeprofile.KlassHistogram;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.zing.profilelog.ProfileHeader;
import com.lanmeno.zing.profilelog.ProfiledInstruction;

import java.util.ArrayList;
import java.util.List;

public final class ProfiledTypeCheckLineMatcher
    extends ProfileLineMatcher<ProfiledInstruction.TypeCheck>
{
    public ProfiledTypeCheckLineMatcher(final Class<?> dataClass) {
        super(dataClass);
    }

    @Override
    protected void process(final ProfileHeader header,
                           final ProfileLineMatcher.InputBuffer buffer,
                           final Emitter<ProfiledInstruction.TypeCheck> emitter)
        throws Exception
    {
        if (header.version >= 26) {
            processV26(buffer, emitter);
        } else {
            processV1(buffer, emitter);
        }
    }

    /**
     * For "44 3 10 2 0 { { 5 8 } }" this gives profile 44, bci 3, 10 sites, 2 failures, 0 overflow
     * and class 5 counted 8; nothing after the closing brace is read.
     */
    private void processV26(final InputBuffer buffer,
                            final Emitter<ProfiledInstruction.TypeCheck> emitter)
    {
        final long profileId = buffer.readLong();
        final int bci = buffer.readInt();

        final int siteCount = buffer.readCount();
        final int failCount = buffer.readCount();
        final int overflowCount = buffer.readCount();

        final List<PersistentKlassId> classIds = new ArrayList<PersistentKlassId>(4);
        final List<Integer> classCounts = new ArrayList<Integer>(4);

        /* list start */
        buffer.readListStart();

        while (!buffer.isListEnd()) {
            buffer.readListStart();
            final int classId = buffer.readInt();
            final int classCount = buffer.readCount();

            classIds.add(PersistentKlassId.of(classId));
            classCounts.add(classCount);

            buffer.readListEnd();
        }

        /* list end */
        buffer.readListEnd();

        emitter.fire(new ProfiledInstruction.TypeCheck(
                        profileId,
                        bci,
                        siteCount,
                        failCount,
                        overflowCount,
                        new KlassHistogram(classIds, classCounts)));
    }

    /**
     * The braced list is mandatory even when empty; any "classId count" pairs after it are added
     * to the same histogram until end of line.
     */
    private void processV1(final InputBuffer buffer,
                           final Emitter<ProfiledInstruction.TypeCheck> emitter)
    {
        final long methodId = buffer.readLong();
        final int compileId = buffer.readInt();
        final int bci = buffer.readInt();

        final int siteCount = buffer.readCount();
        final int failCount = buffer.readCount();
        final int overflowCount = buffer.readCount();

        final List<PersistentKlassId> classIds = new ArrayList<PersistentKlassId>(4);
        final List<Integer> classCounts = new ArrayList<Integer>(4);

        /* first try list format */
        buffer.readListStart();
        while (!buffer.isListEnd()) {
            buffer.readListStart();
            final int classId = buffer.readInt();
            final int classCount = buffer.readCount();
            classIds.add(PersistentKlassId.of(classId));
            classCounts.add(classCount);
            buffer.readListEnd();
        }
        buffer.readListEnd();

        /* then try non-list format */
        while (! buffer.isEol()) {
            final int classId = buffer.readInt();
            final int classCount = buffer.readCount();
            classIds.add(PersistentKlassId.of(classId));
            classCounts.add(classCount);
        }

        emitter.fire(new ProfiledInstruction.TypeCheck(
                        methodId,
                        compileId,
                        bci,
                        siteCount,
                        failCount,
                        overflowCount,
                        new KlassHistogram(classIds, classCounts)));
    }
}
