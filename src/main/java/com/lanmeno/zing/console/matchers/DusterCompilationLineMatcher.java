/*
 * Parses a Duster-style compile start line into a CompileStarted event. The line has flag columns,
 * the compiler number, the method, the signature, an optional OSR bci, a score and a byte length.
 * fromMatch reads the twelve regex groups strictly in order into a private builder, which maps the
 * compiler number to a tier, an id and a compiler name. The builder then assembles a CompileData
 * with fixed defaults for the fields the line does not carry. Lines that end in "made not entrant"
 * are rejected, even though they can match the pattern.
 */
package com.lanmeno.zing.console.matchers;

import com.lanmeno.gulp.text.Line;
import com.lanmeno.gulp.text.RegexMatcher;
import com.lanmeno.gulp.text.support.RegexLineMatcher;
import com.lanmeno.jvm.compile.CompilationTier;
import com.lanmeno.jvm.compile.CompilationTrigger;
import com.lanmeno.jvm.compile.CompileData;
import com.lanmeno.jvm.compile.CompileEventBuilder;
import com.lanmeno.jvm.compile.CompileStarted;
import com.lanmeno.jvm.compile.StashFlavor;

import java.util.Objects;
import java.util.regex.Pattern;

public final class DusterCompilationLineMatcher extends RegexLineMatcher<CompileStarted> {
    // like impala, but with a score before the bytes
    private static final Pattern COMPILE_PATTERN = Pattern.compile("\\s*" +
            "(\\d+)\\s*" + // compilation id
            "([ n])([ \\%])([ s])([ \\!])\\s*" + // 4 compile flags
            "([ r]{0,1})\\s*" + // replacement
            "([123])\\s+" + // zing compiler number
            "([\\w\\d\\.\\:\\$\\<\\>\\/]*)\\s+" + // method name
            "([\\w\\d\\/\\;\\[\\$\\<\\>\\(\\)]*)\\s*\\@{0,1}\\s*" + // signature & osr bci
            "(\\d*)\\s*\\(([-\\d]+) score\\)\\s+\\(([-\\d]+) bytes\\)" // score & method length
            + ".*");

    public DusterCompilationLineMatcher() {
        super(COMPILE_PATTERN);
    }

    @Override
    public final CompileStarted fromMatch(Line line, RegexMatcher matcher) throws Exception {
        // The trailing ".*" in the pattern lets made-not-entrant lines match as well, so they are
        // filtered here and null is returned instead of an event.
        if (line.endsWith("made not entrant")) {
            // this isn't the compile; its the "made not entrant" against the compile we just found
            return null;
        }

        DusterCompileEventBuilder compBuilder = new DusterCompileEventBuilder();
        // Twelve groups are consumed in order; adding or removing a next* call shifts every later
        // field.
        compBuilder.id(matcher.nextInt());
        compBuilder.native_(matcher.nextChar().equals('n'));
        compBuilder.osr(matcher.nextChar().equals('%'));
        compBuilder.synchronized_(matcher.nextChar().equals('s'));
        compBuilder.handlesExceptions(matcher.nextChar().equals('!'));
        // Objects.equals is used because the replacement group may match nothing, which leaves no
        // char to call equals on; a null there compares as false.
        compBuilder.replacement(Objects.equals(matcher.nextChar(), 'r'));
        compBuilder.zingCompilerNum(matcher.nextInt());
        compBuilder.methodName(matcher.nextString());
        compBuilder.signature(matcher.nextString());

        // The bci group is "\d*" and may be empty, so the OSR bci is set only when digits were
        // present.
        Integer osrBci = matcher.nextInt();
        if(osrBci != null) {
            compBuilder.osr(osrBci);
        }
        compBuilder.score(matcher.nextInt());
        compBuilder.bytes(matcher.nextInt());

        return compBuilder.makeCompile();
    }

    /**
     * Extends the shared builder with a replacement flag and with the Zing compiler number
     * mapping; the other fields come from the Base class.
     */
    private static class DusterCompileEventBuilder extends CompileEventBuilder.Base<DusterCompileEventBuilder> {
        Boolean replacement;
        public DusterCompileEventBuilder replacement() {
            return replacement(true);
        }

        public DusterCompileEventBuilder replacement(boolean replacement) {
            this.replacement = replacement;
            return this;
        }

        /**
         * 1 maps to TIER_1 and c1, 2 to TIER_2 and c2, and 3 to TIER_2 with the name falcon. The
         * regex admits only [123], so the default branch is reached only when the method is called
         * directly with another value.
         */
        public DusterCompileEventBuilder zingCompilerNum(int compilerNum) {
            switch(compilerNum) {
                case 1: {
                    tier(CompilationTier.TIER_1);
                    compilerId(1);
                    compiler("c1");
                    break;
                }

                case 2: {
                    tier(CompilationTier.TIER_2);
                    compilerId(2);
                    compiler("c2");
                    break;
                }

                case 3: {
                    tier(CompilationTier.TIER_2);
                    compilerId(3);
                    compiler("falcon");
                    break;
                }

                default: {
                    throw new IllegalStateException("bad compiler ID");
                }
            }
            return this;
        }

        /**
         * Fields not present on the console line are filled with defaults: an UNKNOWN trigger, the
         * DEFAULT stash flavor, nulls, and -1L.
         */
        public final CompileData makeCompileData() {
            return new CompileData(
                    id,
                    native_,
                    osr,
                    synchronized_,
                    handlesExceptions,
                    replacement,
                    compilerId,
                    tier,
                    methodName,
                    sig,
                    entryBci,
                    null,
                    score,
                    bytes,
                    CompilationTrigger.UNKNOWN,
                    StashFlavor.DEFAULT,
                    null,
                    null,
                    null,
                    null,
                    null,
                    -1L,
                    null);
        }

        /**
         * The second constructor argument of CompileStarted is always null for events built here.
         */
        public final CompileStarted makeCompile() {
            return new CompileStarted(makeCompileData(), null);
        }
    }
}
