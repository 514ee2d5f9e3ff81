/*
 * Holds the decoded compile options of one compilation, either all null except an optional OSR
 * bci, or decoded by position from a list of raw longs. The list constructor reads, in fixed
 * order, a bci, three enum codes, four boolean flags and an id through OptionParser, which
 * consumes the iterator one value per call. toString prints only the fields that are not null.
 */
package com.lanmeno.zing.profilelog;

import com.lanmeno.jvm.compile.CompilationTrigger;
import com.lanmeno.jvm.compile.OptLevel;
import com.lanmeno.jvm.compile.StashFlavor;

import java.util.Iterator;

public class CompileOptions {
    final public Integer osrBci;
    final public CompilationTrigger trigger;
    final public StashFlavor stashLookup;
    final public OptLevel optHint;
    final public Boolean trySkipSignatureClassLoading;
    final public Boolean skipConstantLoading;
    final public Boolean priorityCompile;
    final public Boolean evictableCompilation;
    final public Long rnCompileId;

    /**
     * Raw bci value that marks a method-entry compile; nextBci turns it into a null osrBci, so
     * isOsr reports false.
     */
    public static final int ENTRY_BCI = -2;

    public CompileOptions() {
        this((Integer) null);
    }

    /**
     * Every field but osrBci stays null, so new CompileOptions().toString() gives "{}".
     */
    public CompileOptions(Integer osrBci) {
        this.osrBci = osrBci;
        this.trigger = null;
        this.stashLookup = null;
        this.optHint = null;
        this.trySkipSignatureClassLoading = null;
        this.skipConstantLoading = null;
        this.priorityCompile = null;
        this.evictableCompilation = null;
        this.rnCompileId = null;
    }

    /**
     * The list must hold at least nine values in this order: a shorter one makes Iterator.next
     * throw NoSuchElementException, and any extra values are ignored. An unknown code for trigger,
     * stash flavor or opt level throws IllegalArgumentException and fails the whole construction.
     */
    public CompileOptions(Iterable<Long> options) {
        OptionParser parser = new OptionParser(options.iterator());
        this.osrBci = parser.nextBci();
        this.trigger = decodeCompilationTrigger(parser.nextInt());
        this.stashLookup = decodeStashFlavor(parser.nextInt());
        this.optHint = decodeOptLevel(parser.nextInt());
        this.trySkipSignatureClassLoading = parser.nextBoolean();
        this.skipConstantLoading = parser.nextBoolean();
        this.priorityCompile = parser.nextBoolean();
        this.evictableCompilation = parser.nextBoolean();
        this.rnCompileId = parser.nextLong();
    }

    /**
     * Accepts -1 through 3 only; for example, a raw 4 throws rather than mapping to a level.
     */
    private OptLevel decodeOptLevel(int value) {
        switch (value) {
            case -1:
                return OptLevel.DEFAULT;
            case 0:
                return OptLevel.O0;
            case 1:
                return OptLevel.O1;
            case 2:
                return OptLevel.O2;
            case 3:
                return OptLevel.O3;
            default:
                throw new IllegalArgumentException("Unknown value of falcon optimization level in compile options: " +
                        value);
        }
    }

    private CompilationTrigger decodeCompilationTrigger(int value) {
        switch (value) {
            case 0:
                return CompilationTrigger.UNKNOWN;
            case 1:
                return CompilationTrigger.SOFT;
            case 2:
                return CompilationTrigger.HARD;
            default:
                throw new IllegalArgumentException("Unknown value of trigger in compile options: " + value);
        }
    }

    private StashFlavor decodeStashFlavor(int value) {
        switch (value) {
            case 0:
                return StashFlavor.DEFAULT;
            case 1:
                return StashFlavor.ONLY_LOOKUP;
            case 2:
                return StashFlavor.SKIP_LOOKUP;
            default:
                throw new IllegalArgumentException("Unknown value of stash lookup in compile options: " + value);
        }
    }

    /**
     * Each printed field is followed by a separator space that is trimmed at the end; for example,
     * osrBci 5 with all else null gives "{osrBci: 5}".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        if (osrBci != null) {
            sb.append("osrBci: ").append(osrBci).append(' ');
        }
        if (trigger != null) {
            sb.append("trigger: ").append(trigger).append(' ');
        }
        if (stashLookup != null) {
            sb.append("stashLookup: ").append(stashLookup).append(' ');
        }
        if (optHint != null) {
            sb.append("optHint: ").append(optHint).append(' ');
        }
        if (trySkipSignatureClassLoading != null) {
            sb.append("trySkipSignatureClassLoading: ").append(trySkipSignatureClassLoading).append(' ');
        }
        if (skipConstantLoading != null) {
            sb.append("skipConstantLoading: ").append(skipConstantLoading).append(' ');
        }
        if (priorityCompile != null) {
            sb.append("priorityCompile: ").append(priorityCompile).append(' ');
        }
        if (evictableCompilation != null) {
            sb.append("evictableCompilation: ").append(evictableCompilation).append(' ');
        }
        // rnCompileId is printed last, so it appends no separator.
        if (rnCompileId != null) {
            sb.append("rnCompileId: ").append(rnCompileId);
        }
        // Removes the separator left by the last printed field; when nothing was printed the last
        // char is '{' and stays.
        if (sb.charAt(sb.length() - 1) == ' ') {
            sb.setLength(sb.length() - 1);
        }
        return sb.append('}').toString();
    }

    public boolean isOsr() {
        return osrBci != null;
    }

    /**
     * Each call advances the shared iterator by exactly one element, so the call order in the list
     * constructor defines the raw record layout.
     */
    private static final class OptionParser {

        private final Iterator<Long> rawOptions;

        OptionParser(Iterator<Long> rawOptions) {
            this.rawOptions = rawOptions;
        }

        Integer nextBci() {
            // intValue keeps only the low 32 bits of the long.
            int value = rawOptions.next().intValue();
            return (value == ENTRY_BCI ? null : value);
        }

        int nextInt() {
            return rawOptions.next().intValue();
        }

        long nextLong() {
            return rawOptions.next().longValue();
        }

        /**
         * Only exactly 1 counts as true; 0, 2 or -1 all read as false.
         */
        boolean nextBoolean() {
            return nextLong() == 1;
        }
    }
}
