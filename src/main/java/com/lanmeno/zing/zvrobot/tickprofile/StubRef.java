/*
 * Reference to a stub, identified by group plus name; id doesn't affect equality. It is displayed
 * by name alone. Unlike the other refs, type() isn't final, so a subclass may report another kind.
 */
package com.lanmeno.zing.zvrobot.tickprofile;

import java.util.Objects;

public abstract class StubRef extends CodeRef {
    @Override
    public RefType type() {
        return RefType.STUB;
    }

    @Override
    public final String prettyName() {
        return name();
    }

    public abstract String group(); // "CodeCacheExtensionsMatcher::accepts_compiled_lambda", "StubRoutines"

    @Override
    public abstract String name();

    public abstract String id(); // e.g. 18363, 550



    /**
     * Hash and equals both use group and name, keeping the two consistent.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(group(), name());
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof StubRef)) {
            return false;
        }
        StubRef that = (StubRef) obj;
        return name().equals(that.name()) &&
                group().equals(that.group());
    }
}
