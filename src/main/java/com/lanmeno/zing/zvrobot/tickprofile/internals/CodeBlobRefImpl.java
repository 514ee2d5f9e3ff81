/*
 * Plain value holder for a code blob reference; CodeBlobRefHandler writes its package-private
 * fields directly, and the getters return them unchanged.
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.zing.zvrobot.tickprofile.CodeBlobRef;
import com.lanmeno.zing.zvrobot.tickprofile.CodeRef;

final class CodeBlobRefImpl extends CodeBlobRef {
    String name;
    String sig;
    CodeRef.RefType type;
    /**
     * Boxed, so a blob without an osr_entry_bci child reports null rather than 0.
     */
    Integer osrEntryBci;
    String id;

    @Override
    public final String name() {
        return name;
    }

    @Override
    public final String signature() {
        return sig;
    }

    @Override
    public final CodeRef.RefType type() {
        return type;
    }

    @Override
    public final Integer osrEntryBci() {
        return osrEntryBci;
    }

    @Override
    public final String id() {
        return id;
    }
}
