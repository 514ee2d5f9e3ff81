package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.codeprofile.KlassHistogram;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.method.ByteCodeIndex;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.zing.profilelog.internals.ProfileReflectiveLineMatcher;
import com.lanmeno.zing.profilelog.internals.ProfiledInvokeLineMatcher;
import com.lanmeno.zing.profilelog.internals.ProfiledTypeCheckLineMatcher;

import java.util.List;

/**
 * Action profile information of a single byte code instruction.
 */
public abstract class ProfiledInstruction {

    /**
     * Retrieve persistent identifier of profiled method.
     */
    public final PersistentMethodId methodId;

    /**
     * Retrieve unique identifier of compilation to which profile applies. The same {@link #methodId} can be
     * recompiled multiple times resulting in multiple {@link ProfiledMethod} profiles being generated.
     */
    public final CompilationId compileId;

    /**
     * Unique identifier of this profile entry
     * Used with Profile log format version 26+
     */
    public final Long profileId;

    /**
     * A program counter into bytecode array located inside {@link ProfiledMethod}.
     */
    public final ByteCodeIndex bci;

    /**
     * Note: Used with profile log format version 1-25
     */
    ProfiledInstruction(long methodId, int compileId, int bci) {
        // Records up to version 25 identify the instruction by method and compilation id.
        // profileId stays null, and headerString relies on that null to pick this id form.
        this.methodId = PersistentMethodId.of(methodId);
        this.compileId = CompilationId.of(compileId);
        this.profileId = null;
        this.bci = ByteCodeIndex.of(bci);
    }

    /**
     * Note: Used with profile log format version 26+
     */
    ProfiledInstruction(long profileId, int bci) {
        // Version 26+ records carry only a profile id. methodId and compileId stay null, so
        // callers must check profileId before reading them.
        this.methodId = null;
        this.compileId = null;
        this.profileId = profileId;
        this.bci = ByteCodeIndex.of(bci);
    }

    /**
     * Indicate emptiness of this instruction profile.
     */
    public abstract boolean isEmpty();

    @Override
    public final String toString() {
        // The default text always includes the ids. Use toString(false) for the short form.
        return toString(true);
    }

    public final String toString(boolean includeExtraProfileIds) {
        // The header always ends in a space and the core is appended directly after it. A leading
        // space in a subclass's core therefore shows up as a second space.
        String header = headerString(includeExtraProfileIds);
        String core = toStringCore();
        StringBuilder sb = new StringBuilder();
        sb.append(header);
        sb.append(core);
        return sb.toString();
    }

    public String headerString(boolean includeExtraProfileIds) {
        if (includeExtraProfileIds) {
            // header including the profile or method/compilation ids
            String method = profileId != null ? profileId.toString() : methodId + " " + compileId;
            // getSimpleName yields only the nested class name, such as "Branch", not the enclosing
            // "ProfiledInstruction".
            return getClass().getSimpleName() + ": " + method + " @ " + bci + " ";
        } else {
            // short header without profile ids
            return getClass().getSimpleName() + " @ " + bci + " ";
        }
    }

    /**
     * Returns only the subclass-specific counters. The id header is prepended by
     * toString(boolean).
     */
    public abstract String toStringCore();

    /**
     * Action profile information of a single {@code Switch} byte code instruction.
     */
    @ProfileRecord("Switch")
    @GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
    public static class Switch extends ProfiledInstruction {

        /**
         * Number of individual switch cases.
         */
        public final int numCases;

        /**
         * Execution count of individual switch cases.
         */
        public final java.util.List<Integer> caseCounters;

        /**
         * Execution counter of default case.
         */
        public final int defaultCaseCounter;

        // note: Switch profiling was not present before version 43
        @ProfileVersion(43)
        public Switch(long profileId, int bci, int numCases, java.util.List<Integer> caseCounters, int defaultCaseCounter) {
            // Switch has only the version 26+ id form, so methodId and compileId are always null
            // for it.
            super(profileId, bci);
            this.numCases = numCases;
            // The list is stored as given. Its size is not checked against numCases.
            this.caseCounters = caseCounters;
            this.defaultCaseCounter = defaultCaseCounter;
        }

        /**
         * Indicate emptiness of this instruction profile.
         */
        @Override
        public final boolean isEmpty() {
            // Emptiness depends only on numCases. A switch with cases whose counters are all zero
            // is not empty.
            return numCases == 0;
        }

        @Override
        public String toStringCore() {
            StringBuilder sb = new StringBuilder();
            sb.append(" numCases: ").append(numCases);
            sb.append(" caseCounters: ").append(caseCounters);
            sb.append(" defaultCaseCounter: ").append(defaultCaseCounter);
            return sb.toString();
        }
    }

    /**
     * Action profile information of a single {@code Branch} byte code instruction.
     */
    @ProfileRecord("Branch")
    @GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
    public static final class Branch extends ProfiledInstruction {

        /**
         * Number of times branch test succeeded.
         */
        public final int taken;

        /**
         * Number of times branch test failed.
         */
        public final int notTaken;

        @ProfileVersion(1)
        public Branch(long methodId, int compileId, int bci, int taken, int notTaken) {
            super(methodId, compileId, bci);
            this.taken = taken;
            this.notTaken = notTaken;
        }

        @ProfileVersion(26)
        public Branch(long profileId, int bci, int taken, int notTaken) {
            super(profileId, bci);
            this.taken = taken;
            this.notTaken = notTaken;
        }

        /**
         * Indicate emptiness of this instruction profile.
         */
        @Override
        public final boolean isEmpty() {
            // Empty only when both directions are zero. One nonzero counter is enough to keep the
            // profile.
            return taken == 0 && notTaken == 0;
        }

        @Override
        public final String toStringCore() {
            StringBuilder sb = new StringBuilder();
            sb.append("taken: ").append(taken);
            sb.append(" notTaken: ").append(notTaken);
            return sb.toString();
        }
    }

    /**
     * Action profile information of a single {@code Jump} byte code instruction.
     */
    @ProfileRecord("Jump")
    @GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
    public static final class Jump extends ProfiledInstruction {

        /**
         * Number of times jump was taken.
         */
        public final int taken;

        @ProfileVersion(1)
        public Jump(long methodId, int compileId, int bci, int taken) {
            super(methodId, compileId, bci);
            this.taken = taken;
        }

        @ProfileVersion(26)
        public Jump(long profileId, int bci, int taken) {
            super(profileId, bci);
            this.taken = taken;
        }

        /**
         * Indicate emptiness of this instruction profile.
         */
        @Override
        public final boolean isEmpty() {
            // Empty only when the jump was never taken.
            return taken == 0;
        }

        @Override
        public final String toStringCore() {
            StringBuilder sb = new StringBuilder();
            sb.append("taken: ").append(taken);
            return sb.toString();
        }
    }

    /**
     * Action profile information of a single {@code Null} byte code instruction.
     */
    @ProfileRecord("Null")
    @GulpText.LineMatcher(ProfileReflectiveLineMatcher.class)
    public static class Null extends ProfiledInstruction {

        /**
         * Number of null occurrences.
         */
        public final int nullCount;

        /**
         * Profile has seen at least one {@code null} value.
         */
        public final boolean sawNull;

        /**
         * Fail flag.
         */
        public final boolean fail;

        /**
         * Range check flag.
         */
        public final boolean rangeCheck;

        /**
         * Wide range check flag.
         */
        public final boolean rangeCheckWide;

        /**
         * Monomorphic failure flag.
         */
        public final boolean monoFail;

        /**
         * Bimorphic failure flag.
         */
        public final boolean biFail;

        /**
         * Trimorphic failure flag.
         */
        public final boolean triFail;

        /**
         * Construct with all counters and flags cleared.
         */
        public Null(long methodId, int compileId, int bci) {
            // Count 0 and every flag false, so isEmpty() is true for a profile built this way.
            // This constructor carries no @ProfileVersion.
            this(methodId, compileId, bci, 0, false, false, false, false, false, false, false);
        }

        /**
         * Construct with explicit counters
         *
         * Note: Used with profile log format version 1-25
         */
        @ProfileVersion(6)
        public Null(long methodId, int compileId, int bci, int nullCount,
                           boolean sawNull, boolean fail, boolean rangeCheck, boolean rangeCheckWide,
                           boolean monoFail, boolean biFail, boolean triFail) {
            // Pre-26 id form. Its flag set is identical to the version 26 overload below.
            super(methodId, compileId, bci);
            this.nullCount = nullCount;
            this.sawNull = sawNull;
            this.fail = fail;
            this.rangeCheck = rangeCheck;
            this.rangeCheckWide = rangeCheckWide;
            this.monoFail = monoFail;
            this.biFail = biFail;
            this.triFail = triFail;
        }

        /**
         * Note: Used with profile log format version 26+
         */
        @ProfileVersion(26)
        public Null(long profileId, int bci, int nullCount,
                    boolean sawNull,  boolean fail, boolean rangeCheck, boolean rangeCheckWide,
                    boolean monoFail, boolean biFail, boolean triFail) {
            super(profileId, bci);
            this.nullCount = nullCount;
            this.sawNull = sawNull;
            this.fail = fail;
            this.rangeCheck = rangeCheck;
            this.rangeCheckWide = rangeCheckWide;
            this.monoFail = monoFail;
            this.biFail = biFail;
            this.triFail = triFail;
        }

        /**
         * Indicate emptiness of this instruction profile.
         */
        @Override
        public boolean isEmpty() {
            // A zero nullCount is not enough on its own. Any single flag set keeps the profile
            // non-empty.
            return nullCount == 0 && !hasBitSet();
        }

        /**
         * True when any of the seven flags is set. nullCount is not considered here.
         */
        public boolean hasBitSet() {
            return sawNull
                   || fail
                   || rangeCheck
                   || rangeCheckWide
                   || monoFail
                   || biFail
                   || triFail;
        }

        @Override
        public String toStringCore() {
            StringBuilder sb = new StringBuilder();
            // With nullCount 3 and only sawNull and fail set, the output is "count: 3 flags:
            // {null, fail, }". Each flag keeps its trailing ", " before the closing brace.
            sb.append("count: ").append(nullCount).append(" ");
            sb.append("flags: {");
            if (sawNull) {
                sb.append("null, ");
            }
            if (fail) {
                sb.append("fail, ");
            }
            if (rangeCheck) {
                sb.append("rangeCheck, ");
            }
            if (rangeCheckWide) {
                sb.append("rangeCheckWide, ");
            }
            if (monoFail) {
                sb.append("monoFail, ");
            }
            if (biFail) {
                sb.append("biFail, ");
            }
            if (triFail) {
                sb.append("triFail, ");
            }
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Action profile information of a single {@code TypeCheck} byte code instruction.
     */
    @ProfileRecord("TypeCheck")
    @GulpText.LineMatcher(ProfiledTypeCheckLineMatcher.class)
    public static class TypeCheck extends ProfiledInstruction {

        /**
         * Number of type check executions.
         */
        public final int siteCount;

        /**
         * Number of type check executions that failed.
         */
        public final int failCount;

        /**
         * Overflow counter of the type check profile.
         */
        public final int overflowCount;

        /**
         * Histogram of observed classes.
         */
        public final KlassHistogram klassHistogram;

        @ProfileVersion(1)
        public TypeCheck(long methodId, int compileId, int bci,
                         int siteCount, int failCount, int overflowCount,
                         KlassHistogram klassHistogram) {
            super(methodId, compileId, bci);
            this.siteCount = siteCount;
            this.failCount = failCount;
            this.overflowCount = overflowCount;
            this.klassHistogram = klassHistogram;
        }

        @ProfileVersion(26)
        public TypeCheck(long profileId, int bci,
                         int siteCount, int failCount, int overflowCount,
                         KlassHistogram klassHistogram) {
            super(profileId, bci);
            this.siteCount = siteCount;
            this.failCount = failCount;
            this.overflowCount = overflowCount;
            this.klassHistogram = klassHistogram;
        }

        /**
         * Indicate emptiness of this instruction profile.
         */
        @Override
        public final boolean isEmpty() {
            // Only siteCount decides emptiness. failCount, overflowCount and the histogram are
            // ignored.
            return siteCount == 0;
        }

        @Override
        public String toStringCore() {
            StringBuilder sb = new StringBuilder();
            sb.append(" count: ").append(siteCount);
            sb.append(" fail: ").append(failCount);
            sb.append(" overflow: ").append(overflowCount);
            sb.append(" histo: {");
            // klassHistogram is dereferenced without a check, so it must not be null. Entries
            // print as klassId=count in the histogram's iteration order.
            klassHistogram.entries().forEach(e -> sb.append(e.klassId()).append('=').append(e.count()).append(", "));
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Action profile information of a single {@code Invoke} byte code instruction.
     */
    @ProfileRecord("Invoke")
    @GulpText.LineMatcher(ProfiledInvokeLineMatcher.class)
    public static class Invoke extends ProfiledInstruction {

        /**
         * Number of invoke instruction executions.
         */
        public final int siteCount;

        /**
         * Number of abrupt exits recorded at this call site; always 0 before version 41.
         */
        public final int abruptExitCount;

        /**
         * Overflow counter of the invoke profile.
         */
        public final int overflowCount;

        /**
         * Histogram of observed receiver classes.
         */
        public final KlassHistogram klassHistogram;

        // NOTE: This info not present before version 26.
        public final Long nestedProfileId;

        /**
         * Pre-26 records have no abrupt exit count or nested profile. These are fixed at 0 and
         * null.
         */
        @ProfileVersion(1)
        public Invoke(long methodId, int compileId, int bci,
                      int siteCount, int overflowCount,
                      KlassHistogram klassHistogram) {
            super(methodId, compileId, bci);
            this.siteCount = siteCount;
            this.abruptExitCount = 0;
            this.overflowCount = overflowCount;
            this.klassHistogram = klassHistogram;
            this.nestedProfileId = null;
        }

        /**
         * Note: This version used by profile records created only with profile versions 26-40
         */
        @ProfileVersion(26)
        public Invoke(long profileId, int bci,
                      int siteCount, int overflowCount,
                      KlassHistogram klassHistogram, Long nestedProfileId) {
            // Versions 26-40 do not record abrupt exits, so abruptExitCount is 0 here. For these
            // records 0 does not mean no abrupt exit was seen.
            super(profileId, bci);
            this.siteCount = siteCount;
            this.abruptExitCount = 0;
            this.overflowCount = overflowCount;
            this.klassHistogram = klassHistogram;
            this.nestedProfileId = nestedProfileId;
        }

        /**
         * Profile records created with profile versions 41+
         */
        @ProfileVersion(41)
        public Invoke(long profileId, int bci,
                      int siteCount, int abruptExitCount,
                      int overflowCount, KlassHistogram klassHistogram,
                      Long nestedProfileId) {
            // From version 41 the abrupt exit count is read from the record. It sits between
            // siteCount and overflowCount in the parameter order.
            super(profileId, bci);
            this.siteCount = siteCount;
            this.abruptExitCount = abruptExitCount;
            this.overflowCount = overflowCount;
            this.klassHistogram = klassHistogram;
            this.nestedProfileId = nestedProfileId;
        }

        /**
         * Indicate emptiness of this instruction profile.
         */
        @Override
        public final boolean isEmpty() {
            // Only siteCount decides emptiness. Histogram entries or overflow without executions
            // still count as empty.
            return siteCount == 0;
        }

        @Override
        public String toStringCore() {
            StringBuilder sb = new StringBuilder();
            sb.append(" count: ").append(siteCount);
            // Always printed, including for older records where the value is fixed at 0.
            sb.append(" abruptExit: ").append(abruptExitCount);
            sb.append(" overflow: ").append(overflowCount);
            sb.append(" histo: {");
            klassHistogram.entries().forEach(e -> sb.append(e.klassId()).append('=').append(e.count()).append(", "));
            sb.append('}');
            return sb.toString();
        }
    }

}
