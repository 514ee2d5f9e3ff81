/*
 * Holds the method-level counters from one MethodData profile record. The record is identified
 * either by method and compilation ids in older formats or by a single profileId in newer ones.
 * Each of the four constructors fills the fields its format carries and sets the rest to fixed
 * defaults, so every instance has all fields assigned. toString checks which identity is present
 * before printing.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;
import com.lanmeno.zing.profilelog.internals.ProfiledInterpCountersLineMatcher;

import java.util.Collections;
import java.util.List;

/**
 * Method-level profile information (the {@code MethodData}).
 *
 * Note: Lines are matched either reflectively or as interpreter counters lines.
 */
@GulpText.LineMatchers({
    @GulpText.LineMatcher(ProfileReflectiveLineMatcher.class),
    @GulpText.LineMatcher(ProfiledInterpCountersLineMatcher.class)
})
@ProfileRecord("MethodData")
public final class ProfiledMethodData {

    // Only one identity scheme is filled in: the first two constructors set methodId and compileId
    // and leave profileId null, while the last two set profileId and leave methodId and compileId
    // null.
    public final PersistentMethodId methodId;
    public final CompilationId compileId;
    public final Long profileId;

    /**
     * Invocation count of the method
     */
    public final int invocation;

    /**
     * Backedge count of the method
     */
    public final int backedge;

    /**
     * min_time_between_promotions_ms value specific to this method; -1 when not recorded
     */
    public final long min_time_between_promotions_ms;

    /**
     * Whether counted loop speculation is disabled for this method.
     */
    public final boolean disableCountedLoopSpeculation;

    /**
     * List of unique BCIs recorded for this method.
     */
    public final List<Integer> uniqueBcis;

    /**
     * Note: Used with profile log format version 1-25
     */
    public ProfiledMethodData(long methodId, int compileId, int invocation, int backedge) {
        // This oldest form lacks the later fields, so they take neutral defaults: -1 for the
        // promotion interval, false for loop speculation and an immutable empty list for
        // uniqueBcis, which keeps uniqueBcis non-null.
        this.methodId = PersistentMethodId.of(methodId);
        this.compileId = CompilationId.of(compileId);
        this.profileId = null;
        this.invocation = invocation;
        this.backedge = backedge;
        this.min_time_between_promotions_ms = -1;
        this.disableCountedLoopSpeculation = false;
        this.uniqueBcis = Collections.emptyList();
    }

    /**
     * Note: Used with profile log format version 1-25
     */
    @ProfileVersion(14)
    public ProfiledMethodData(long methodId, int compileId, int invocation, int backedge,
                              boolean disableCountedLoopSpeculation, List<Integer> uniqueBcis) {
        // This form adds the loop speculation flag and BCI list. The caller's list reference is
        // stored directly, so later changes to that list show through this record.
        this.methodId = PersistentMethodId.of(methodId);
        this.compileId = CompilationId.of(compileId);
        this.profileId = null;
        this.invocation = invocation;
        this.backedge = backedge;
        this.min_time_between_promotions_ms = -1;
        this.disableCountedLoopSpeculation = disableCountedLoopSpeculation;
        this.uniqueBcis = uniqueBcis;
    }

    /**
     * Note: Used with profile log format versions 26-53.
     */
    @ProfileVersion(26)
    public ProfiledMethodData(long profileId, int invocation, int backedge,
                              boolean disableCountedLoopSpeculation, List<Integer> uniqueBcis) {
        // Here methodId and compileId stay null, so code reading them must first check profileId.
        // The promotion interval is still -1 because this format does not carry it.
        this.methodId = null;
        this.compileId = null;
        this.profileId = profileId;
        this.invocation = invocation;
        this.backedge = backedge;
        this.min_time_between_promotions_ms = -1;
        this.disableCountedLoopSpeculation = disableCountedLoopSpeculation;
        this.uniqueBcis = uniqueBcis;
    }

    /**
     * Construct with explicit counters
     *
     * Note: Used with profile log format version 54+
     */
    @ProfileVersion(54)
    public ProfiledMethodData(long profileId, int invocation, int backedge,
                              long min_time_between_promotions_ms,
                              boolean disableCountedLoopSpeculation, List<Integer> uniqueBcis) {
        // This is the only constructor that stores a caller-supplied promotion interval; every
        // other form fixes it at -1.
        this.methodId = null;
        this.compileId = null;
        this.profileId = profileId;
        this.invocation = invocation;
        this.backedge = backedge;
        this.min_time_between_promotions_ms = min_time_between_promotions_ms;
        this.disableCountedLoopSpeculation = disableCountedLoopSpeculation;
        this.uniqueBcis = uniqueBcis;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MethodData: ");
        // A null profileId marks an older-format record, which is printed as "method: …
        // compilation: …" instead. For example, profileId 7 gives "MethodData: 7 invocationCount:
        // …".
        if (profileId != null) {
            sb.append(profileId);
        } else {
            sb.append("method: ").append(methodId).append(" compilation: ").append(compileId);
        }
        sb.append(" invocationCount: ").append(invocation);
        sb.append(" backedgeCount: ").append(backedge);
        // Records from formats that lack this value print -1 here.
        sb.append(" min_time_between_promotions_ms: ").append(min_time_between_promotions_ms);
        sb.append(" disableLoopSpec: ").append(disableCountedLoopSpeculation);
        sb.append(" uniqueBcis: ").append(uniqueBcis);
        return sb.toString();
    }
}
