package com.lanmeno.gulp.text.support;

import com.lanmeno.gulp.Emitter;
import com.lanmeno.gulp.text.Line;
import com.lanmeno.gulp.text.LineMatcher;
import com.lanmeno.gulp.text.RegexMatcher;

import java.util.regex.Pattern;

/**
 * A "convenience" implementation of {@link LineMatcher}. Matches each line against a regex and
 * hands matching lines to {@link #fromMatch(Line, RegexMatcher)}; a non-null result is emitted.
 *
 * @param <T> Parser output type
 */
public abstract class RegexLineMatcher<T> implements LineMatcher<T> {
    private final Pattern regex;
    private final boolean matchOriginal;

    /**
     * Takes a regex in form of {@link String}.
     *
     * @param regex Regex in form of {@link String}.
     */
    public RegexLineMatcher(final String regex) {
        this(Pattern.compile(regex));
    }

    /**
     * Takes a regex in form of {@link Pattern}.
     *
     * @param regex Regex in form of {@link Pattern}.
     */
    public RegexLineMatcher(final Pattern regex) {
        // Defaults to not matching against the original text. The flag is fixed at construction.
        this(regex, false);
    }

    /**
     * Takes a regex in form of {@link Pattern}.
     *
     * @param regex         Regex in form of {@link Pattern}.
     * @param matchOriginal Whether the regex is matched against the line as it was read, before
     *                      normalizers cut or changed it.
     */
    public RegexLineMatcher(final Pattern regex, final boolean matchOriginal) {
        this.regex = regex;
        this.matchOriginal = matchOriginal;
    }

    /**
     * Final so subclasses change behaviour only through fromMatch. Lines that do not match are
     * dropped without calling it.
     */
    @Override
    public final void process(final Line line, final Emitter<T> emitter) throws Exception {
        final RegexMatcher matcher = matchOriginal ? line.matchOriginal(regex) : line.match(regex);
        if (!matcher.matches()) {
            return;
        }
        final T event = fromMatch(line, matcher);
        // A null from fromMatch drops the line, so one line yields at most one event.
        if (event != null) {
            emitter.fire(event);
        }
    }

    /**
     * Called only after the whole line matched the regex. Return null to emit nothing.
     */
    public abstract T fromMatch(Line line, RegexMatcher matched) throws Exception;
}
