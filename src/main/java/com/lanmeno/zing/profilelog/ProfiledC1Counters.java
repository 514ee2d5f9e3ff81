package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;

/**
 * A class to store data from a C1Counters record as presented in the Zing VM
 * profile log. The {@link ProfiledC1Counters} constructor requires arguments
 * related to the state of a C1 code profile, and creates an instance of a
 * {@link ProfiledC1Counters}
 *
 * @see ProfileRecord
 * @see ProfileLogParser
 */
@GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
@ProfileRecord("C1Counters")
public final class ProfiledC1Counters
{
    /**
     * Constructs a {@link ProfiledC1Counters} instance.
     *
     * @param methodId Zing method id for the method that owns this counter
     * @param compileId Compilation id
     * @param invocation The number of invocations of the associated code profile.
     * @param backedge The number of loop backedge occurrences of the associated code
     *            profile.
     * @param throwout The number of times the method containing this code profile
     *            threw an unhandled exception.
     * @param loopPredicateDeoptCount Number of loop predicate deopts that the method containing
     *            the code profile threw.
     * @param loopLimitCheckDeoptCount The number of loop limit checks that the method containing
     *            the code profile threw.
     * @param overflowTrapCount The number of overflow trap counts that the method containing
     *            the code profile threw.
     */
    @ProfileVersion(7)
    public ProfiledC1Counters(
        final long methodId,
        final int compileId,
        final int invocation,
        final int backedge,
        final int throwout,
        final int loopPredicateDeoptCount,
        final int loopLimitCheckDeoptCount,
        final int overflowTrapCount)
    {
        // Version 7 records name the owning method and compilation directly. profileId stays null
        // to mark this form, and toString relies on that.
        this.methodId = PersistentMethodId.of(methodId);
        this.compileId = CompilationId.of(compileId);
        profileId = null;
        this.invocation = invocation;
        this.backedge = backedge;
        this.throwout = throwout;
        this.loopPredicateDeoptCount = loopPredicateDeoptCount;
        this.loopLimitCheckDeoptCount = loopLimitCheckDeoptCount;
        this.overflowTrapCount = overflowTrapCount;
    }

    /**
     * Constructs a {@link ProfiledC1Counters} instance.
     *
     * @param profileId code profile id
     * @param invocation The number of invocations of the associated code profile.
     * @param backedge The number of loop backedge occurrences of the associated code
     *            profile.
     * @param throwout The number of times the method containing this code profile
     *            threw an unhandled exception.
     * @param loopPredicateDeoptCount Number of loop predicate deopts that the method containing
     *            the code profile threw.
     * @param loopLimitCheckDeoptCount The number of loop limit checks that the method containing
     *            the code profile threw.
     * @param overflowTrapCount The number of overflow trap counts that the method containing
     *            the code profile threw.
     */
    @ProfileVersion(26)
    public ProfiledC1Counters(
        final long profileId,
        final int invocation,
        final int backedge,
        final int throwout,
        final int loopPredicateDeoptCount,
        final int loopLimitCheckDeoptCount,
        final int overflowTrapCount)
    {
        // Version 26 records name only the code profile, so the method and compilation ids are
        // null. Readers must check profileId before using methodId or compileId. Across both
        // constructors, exactly one of profileId or the method/compilation pair is set.
        methodId = null;
        compileId = null;
        this.profileId = profileId;
        this.invocation = invocation;
        this.backedge = backedge;
        this.throwout = throwout;
        this.loopPredicateDeoptCount = loopPredicateDeoptCount;
        this.loopLimitCheckDeoptCount = loopLimitCheckDeoptCount;
        this.overflowTrapCount = overflowTrapCount;
    }

    @Override
    public final String toString()
    {
        final StringBuilder sb = new StringBuilder("C1Counters: ");
        // A non-null profileId means the version 26 form. Otherwise the version 7 method and
        // compilation ids are printed, and both are non-null in that form.
        if (profileId != null)
        {
            sb.append(profileId);
        }
        else
        {
            sb.append("method: ").append(methodId).append(" compilation: ").append(compileId);
        }
        // Only the first three counters are printed. The loop predicate, loop limit check and
        // overflow trap counts are left out of the text.
        sb.append(" invocation: ").append(invocation)
            .append(" backedge: ").append(backedge)
            .append(" throwout: ").append(throwout);
        return sb.toString();
    }

    /**
     * The Zing virtual machine (VM) method id for the method that owns these counters
     */
    public final PersistentMethodId methodId;

    /**
     * The compilation id for the owning method
     */
    public final CompilationId compileId;

    /**
     * The id of the code profile holding these counters
     */
    public final Long profileId;

    /**
     * The number of invocations of the associated code profile.
     */
    public final int invocation;

    /**
     * The number of loop backedge occurrences of the associated code profile.
     */
    public final int backedge;

    /**
     * The number of times the method containing this code profile threw an
     * unhandled exception.
     */
    public final int throwout;

    /**
     * Number of loop predicate deopts that the method containing the code profile threw.
     */
    public final int loopPredicateDeoptCount;

    /**
     * Number of loop limit check deopts that the method containing the code profile threw.
     */
    public final int loopLimitCheckDeoptCount;

    /**
     * Number of overflow traps that the method containing the code profile threw.
     */
    public final int overflowTrapCount;
}
