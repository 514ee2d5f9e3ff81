/*
 * Holds one uncommon trap as read from the console log: its id, method, code address, thread,
 * reason text, compile id, optional action and the frames repacked for it. The class annotation
 * ties it to HighlanderUncommonTrapLineMatcher. The constructor takes the id as a raw int and
 * wraps it. Each Repack wraps its bci the same way but keeps the opcode as a plain int.
 */
package com.lanmeno.jvm.deopts;

import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.java.MethodId;
import com.lanmeno.jvm.MemoryAddress;
import com.lanmeno.jvm.ThreadId;
import com.lanmeno.jvm.VmEventBase;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.deopt.DeoptAction;
import com.lanmeno.jvm.deopt.UncommonTrapId;
import com.lanmeno.jvm.method.ByteCodeIndex;
import com.lanmeno.zing.console.matchers.HighlanderUncommonTrapLineMatcher;

import java.util.List;

/**
 * An uncommon trap read from the console log, with the frames repacked for it.
 */
@GulpText.LineMatcher(HighlanderUncommonTrapLineMatcher.class)
public final class UncommonTrap extends VmEventBase {
    public final UncommonTrapId id;
    public final MethodId method;
    public final MemoryAddress address;
    public final ThreadId thread;
    /**
     * The console's deopt_index text, e.g. NULL_ASSERT.
     */
    public final String reasonStr;
    public final CompilationId compileId;
    /**
     * Null unless the trap started a replacement compile.
     */
    public final DeoptAction action;
    public final List<Repack> repacks;

    public UncommonTrap(int id, MethodId method, MemoryAddress address, ThreadId thread, String reasonStr,
            CompilationId compileId, DeoptAction action, List<Repack> repacks) {
        this.id = UncommonTrapId.of(id);
        this.method = method;
        this.address = address;
        this.thread = thread;
        this.reasonStr = reasonStr;
        this.compileId = compileId;
        this.action = action;
        // The list reference is stored as passed, so later changes the caller makes to that list
        // show through repacks.
        this.repacks = repacks;
    }

    @Override
    public String toString() {
        // Gives, for example, "Uncommon trap #7 in m compile_id = 12", using the toString of each
        // part.
        return "Uncommon trap #" + id + " in " + method + " compile_id = " + compileId;
    }

    /**
     * One repacked frame.
     */
    public static final class Repack {
        public final String method;
        public final ByteCodeIndex bci;
        public final int opcode;

        public Repack(String method, int bci, int opcode) {
            this.method = method;
            // Only the bci is wrapped; the method stays plain text, unlike the outer MethodId.
            this.bci = ByteCodeIndex.of(bci);
            this.opcode = opcode;
        }
    }
}
