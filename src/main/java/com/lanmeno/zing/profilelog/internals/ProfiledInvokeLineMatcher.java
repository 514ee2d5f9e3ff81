/*
 * Parses invoke-profile lines into ProfiledInstruction.Invoke, choosing the field layout by header
 * version. Every layout zips "{ classId count }" pairs, index by index, into one KlassHistogram.
 * From 26 on a line starts with a profile id and may end with a nested profile id. Older lines
 * start with a method id and compile id and may carry loose class-count pairs after the braced
 * list.
 */
package com.lanmeno.zing.profilelog.internals;

import com.lanmeno.gulp.Emitter;
import com.lanmeno.jvm.codeprofile.KlassHistogram;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.zing.profilelog.ProfileHeader;
import com.lanmeno.zing.profilelog.ProfiledInstruction;

import java.util.ArrayList;
import java.util.List;

public final class ProfiledInvokeLineMatcher
    extends ProfileLineMatcher<ProfiledInstruction.Invoke>
{
    public ProfiledInvokeLineMatcher(final Class<?> dataClass) {
        super(dataClass);
    }

    @Override
    protected void process(final ProfileHeader header,
                           final InputBuffer buffer,
                           final Emitter<ProfiledInstruction.Invoke> emitter)
        throws Exception
    {
        // Checked from newest down, so 41 and above uses processV41, 26 to 40 processV26, 12 to 25
        // processV12 and anything lower processV1.
        if (header.version >= 41) {
            processV41(buffer, emitter);
        } else if (header.version >= 26) {
            processV26(buffer, emitter);
        } else if (header.version >= 12) {
            processV12(buffer, emitter);
        } else {
            processV1(buffer, emitter);
        }
    }

    /**
     * For "7 2 15 100 3 { { 5 60 } { 9 40 } }" this gives method 7, compile 2, bci 15, site count
     * 100, overflow 3 and classes 5 and 9 with counts 60 and 40. The opening '{' is required, so a
     * line with only loose pairs still needs an empty "{ }" before them.
     */
    protected final void processV1(final InputBuffer buffer,
                                   final Emitter<ProfiledInstruction.Invoke> emitter) throws Exception
    {
        final long methodId = buffer.readLong();
        final int compileId = buffer.readInt();
        final int bci = buffer.readInt();

        final int siteCount = buffer.readCount();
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

        emitter.fire(new ProfiledInstruction.Invoke(methodId,
                                                    compileId,
                                                    bci,
                                                    siteCount,
                                                    overflowCount,
                                                    new KlassHistogram(classIds, classCounts)));
    }

    /**
     * Reads the same field sequence as processV1, braced entries first and then loose pairs.
     */
    protected final void processV12(final InputBuffer buffer,
                                    final Emitter<ProfiledInstruction.Invoke> emitter) throws Exception
    {
        final long methodId = buffer.readLong();
        final int compileId = buffer.readInt();
        final int bci = buffer.readInt();

        final int siteCount = buffer.readCount();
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

        emitter.fire(new ProfiledInstruction.Invoke(methodId,
                                                    compileId,
                                                    bci,
                                                    siteCount,
                                                    overflowCount,
                                                    new KlassHistogram(classIds, classCounts)));
    }

    /**
     * A single profile id replaces method and compile id, and no loose pairs are accepted. In "44
     * 3 10 0 { { 5 10 } } 45" the trailing 45 becomes the nested profile id; without it the id
     * stays null.
     */
    protected final void processV26(final InputBuffer buffer,
                                    final Emitter<ProfiledInstruction.Invoke> emitter)
    {
        final long profileId = buffer.readLong();
        final int bci = buffer.readInt();

        final int siteCount = buffer.readCount();
        final int overflowCount = buffer.readCount();

        Long nestedProfileId = null;

        final List<PersistentKlassId> classIds = new ArrayList<PersistentKlassId>(4);
        final List<Integer> classCounts = new ArrayList<Integer>(4);

        /* list format */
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

        // Tokens after the nested id are never read.
        if (! buffer.isEol()) {
            nestedProfileId = buffer.readLong();
        }

        emitter.fire(new ProfiledInstruction.Invoke(profileId,
                                                    bci,
                                                    siteCount,
                                                    overflowCount,
                                                    new KlassHistogram(classIds, classCounts),
                                                    nestedProfileId));
    }


    /**
     * Adds an abrupt-exit count between site count and overflow count, so the field order here
     * differs from processV26 even though the list and nested-id handling match.
     */
    protected final void processV41(final InputBuffer buffer,
                                    final Emitter<ProfiledInstruction.Invoke> emitter)
    {
        final long profileId = buffer.readLong();
        final int bci = buffer.readInt();

        final int siteCount = buffer.readCount();
        final int abruptExitsCount = buffer.readCount();
        final int overflowCount = buffer.readCount();

        Long nestedProfileId = null;

        final List<PersistentKlassId> classIds = new ArrayList<PersistentKlassId>(4);
        final List<Integer> classCounts = new ArrayList<Integer>(4);

        /* list format */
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

        if (! buffer.isEol()) {
            nestedProfileId = buffer.readLong();
        }

        emitter.fire(new ProfiledInstruction.Invoke(profileId,
                                                    bci,
                                                    siteCount,
                                                    abruptExitsCount,
                                                    overflowCount,
                                                    new KlassHistogram(classIds, classCounts),
                                                    nestedProfileId));
    }
}
