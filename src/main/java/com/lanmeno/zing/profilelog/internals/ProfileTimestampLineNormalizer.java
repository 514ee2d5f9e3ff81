/*
 * Strips a leading nanosecond timestamp of the form "digits | rest" from a log line and emits it
 * as an EpochTime. It returns a new Line holding only the rest, so record matchers see the record
 * id first; lines without that prefix pass through unchanged.
 */
package com.lanmeno.zing.profilelog.internals;

import com.lanmeno.gulp.Emitter;
import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.Normalizer;
import com.lanmeno.gulp.text.Line;
import com.lanmeno.gulp.text.RegexMatcher;
import com.lanmeno.jvm.time.EpochTime;

import java.util.regex.Pattern;

public class ProfileTimestampLineNormalizer implements Normalizer<Line> {
    /**
     * For "  123 | InterpCounters 1 2 3 4" the groups give 123 and "InterpCounters 1 2 3 4"; at
     * least one character must follow the bar.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "^\\s*(\\d+)\\s*\\|\\s*(.+)");

    @Gulp.Inject
    Emitter<EpochTime> timeEmitter;

    @Override
    public final Line normalize(final Line line) throws Exception {
        final RegexMatcher matcher = line.match(PATTERN);
        if (matcher.matches()) {
            final long timestamp = matcher.nextLong();
            final String remainder = matcher.nextString();
            timeEmitter.fire(EpochTime.fromNanos(timestamp));
            return new Line(line, remainder);
        }
        return line;
    }
}
