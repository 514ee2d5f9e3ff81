/*
 * Stateful matcher that assembles a single UncommonTrap event from several console lines. A trap
 * header line opens a pending TrapInfo. After it, an "Immediately start recompiling" line seen
 * before the first repack sets the action to REPLACEMENT_COMPILE. Repack lines are then appended
 * until one ends in "(oldest frame)", which fires the event and clears the pending state. Every
 * line that takes part is marked through the injected lineMarker, and lines that match none of
 * these patterns are ignored while a trap is pending. Trap headers are only recognised when no
 * trap is pending.
 */
package com.lanmeno.zing.console.matchers;

import com.lanmeno.gulp.Emitter;
import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.HandledMarker;
import com.lanmeno.gulp.text.Line;
import com.lanmeno.gulp.text.LineMatcher;
import com.lanmeno.gulp.text.RegexMatcher;
import com.lanmeno.java.MethodId;
import com.lanmeno.jvm.MemoryAddress;
import com.lanmeno.jvm.ThreadId;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.deopt.DeoptAction;
import com.lanmeno.jvm.deopts.UncommonTrap;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Handles uncommon traps, immediate recompiles and their frame repacks.
 */
public final class HighlanderUncommonTrapLineMatcher implements LineMatcher<UncommonTrap> {
    /**
     * The "[0x]+" part absorbs "0x" and any leading zeros, so the address group holds only the
     * remaining hex digits; this does not change the parsed value.
     */
    private static final Pattern TRAP_REGEX = Pattern.compile(
            "^\\s*" +
                    "Uncommon trap \\#" +
                    "(\\d+) " +                  // 1: trapId
                    "occurred in\\s+" +
                    "([\\w\\d\\.\\:\\$\\<\\>]*)\\s+" + // 2: method
                    "\\(\\@[0x]+([\\dabcdef]+)\\) " +     // 3: address
                    "thread = (\\d+), " +                        // 4: thread
                    "deopt_index = (\\w+), " +                   // 5: deopt_index (NULL_ASSERT, etc)
                    "compile_id = (\\d+).*" +         // 6: compile_id
                    "$");

    private static final Pattern IMMEDIATE_RECOMP_REGEX = Pattern.compile(
            "^\\s*" +
                    "Immediately start recompiling while keeping method entrant .* " +
                    "thread = (\\d+), " +             // 1: thread
                    "deopt_index = (.*), " +          // 2: deopt_index
                    "osr=(.*) " +                     // 3: osr
                    "start_bci=([-]*\\d+) " +         // 4: start_bci
                    "compile_id = (\\d+) " +          // 5: compile_id
                    "m_type=(\\d+).*");               // 6: m_type


    // these are used to shuttle some information from multiple lines on to one event
    @Gulp.Inject private HandledMarker<Line> lineMarker;
    /**
     * A null value means no trap is pending, so the next line is tested against TRAP_REGEX.
     */
    private TrapInfo trapInfo;
    /**
     * Once the first repack arrives, the immediate-recompile line is no longer looked for.
     */
    private boolean sawRepack;

    @Override
    public void process(Line line, Emitter<UncommonTrap> emitter) throws Exception {
        if(trapInfo == null) {
            RegexMatcher matcher = line.match(TRAP_REGEX);
            if(matcher.matches()) {
                lineMarker.mark(line);
                processTrap(matcher);
                // Reset for each new trap, so the previous trap's repack state does not suppress
                // the recompile check.
                sawRepack = false;
            }
        } else {
            // The recompile check and the repack check run on the same line, but no line can match
            // both patterns.
            if(!sawRepack) {
                // before the first repack
                RegexMatcher matcher = line.match(IMMEDIATE_RECOMP_REGEX);
                if(matcher.matches()) {
                    lineMarker.mark(line);

                    // the trap triggers a replacement compile
                    trapInfo.action = DeoptAction.REPLACEMENT_COMPILE;
                }
            }

            UncommonTrap.Repack repack = FrameRepackLineMatcher.match(line);
            if (repack != null) {
                // accumulate
                trapInfo.repacks.add(repack);

                lineMarker.mark(line);
                sawRepack = true;
                // Only the oldest frame ends the trap; earlier frames just accumulate.
                if (FrameRepackLineMatcher.isLastLine(line)) {
                    // fire the accumulated trap
                    fire(emitter);
                }
            }
        }
    }

    /**
     * Reads the six TRAP_REGEX groups in pattern order, with the address parsed as hex.
     */
    private void processTrap(RegexMatcher matcher) {
        trapInfo = new TrapInfo();

        trapInfo.num = matcher.nextInt();
        trapInfo.method = matcher.nextString();
        trapInfo.address = MemoryAddress.of(matcher.nextLong(16));
        trapInfo.thread = ThreadId.of(matcher.nextInt());
        trapInfo.reason = matcher.nextString();
        trapInfo.compileId = CompilationId.of(matcher.nextInt());
        // The action stays null unless an immediate-recompile line follows before the first
        // repack.
        trapInfo.action = null;
    }

    private void fire(Emitter<UncommonTrap> emitter) {
        emitter.fire(new UncommonTrap(
                trapInfo.num,
                MethodId.byNameOnly(trapInfo.method),
                trapInfo.address,
                trapInfo.thread,
                trapInfo.reason,
                trapInfo.compileId,
                trapInfo.action,
                trapInfo.repacks));
        // Clearing the state puts the matcher back into header-matching mode. The next TrapInfo
        // gets its own repack list, so the list handed to this event is not reused by the matcher.
        trapInfo = null;
    }

    /**
     * Mutable holder for one pending trap, filled from the header line and then by the later
     * lines.
     */
    private static final class TrapInfo {
        int num;
        String method;
        MemoryAddress address;
        ThreadId thread;
        String reason;
        CompilationId compileId;
        DeoptAction action;
        List<UncommonTrap.Repack> repacks = new ArrayList<>(10);
    }
}
