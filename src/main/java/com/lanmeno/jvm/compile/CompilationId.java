/*
 * Wraps an int compilation number, with 0 reserved as the invalid marker. Equality, hashing and
 * ordering all use the number alone, so of(0) equals INVALID without being the same instance, and
 * ids sort numerically, e.g. 3 before 10.
 */
package com.lanmeno.jvm.compile;

public final class CompilationId implements Comparable<CompilationId> {

    private static final int INVALID_ID = 0;

    public static final CompilationId INVALID = new CompilationId(INVALID_ID);

    private final int id;

    private CompilationId(final int id) {
        this.id = id;
    }

    public static CompilationId of(final int id) {
        return new CompilationId(id);
    }

    public int intValue() {
        return id;
    }

    /**
     * Only zero is invalid, so negative numbers count as valid.
     */
    public boolean isValid() {
        return id != INVALID_ID;
    }

    public boolean isInvalid() {
        return !isValid();
    }

    @Override
    public String toString() {
        return Integer.toString(id);
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(id);
    }

    @Override
    public boolean equals(final Object obj) {
        return (obj instanceof CompilationId) && ((CompilationId) obj).id == id;
    }

    @Override
    public int compareTo(CompilationId o) {
        return Integer.compare(id, o.id);
    }
}
