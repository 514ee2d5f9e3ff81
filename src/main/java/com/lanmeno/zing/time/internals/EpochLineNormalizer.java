/*
 * Recognizes lines that begin with a timestamp carrying milliseconds and a zone offset, fires the
 * parsed instant through the injected epoch emitter, and returns the rest of the line. Lines too
 * short to hold the timestamp, or whose first 28 characters don't parse, come back unchanged and
 * nothing is fired.
 */
package com.lanmeno.zing.time.internals;

import com.lanmeno.gulp.Emitter;
import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.Normalizer;
import com.lanmeno.gulp.text.Line;
import com.lanmeno.jvm.time.EpochTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extracts &amp; normalizes epoch time
 */
public class EpochLineNormalizer implements Normalizer<Line> {
    private final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    @Gulp.Inject
    Emitter<EpochTime> epochEmitter;

    @Override
    public final Line normalize(Line line) throws Exception {
        // 28 is the pattern's rendered width: 23 characters of date and time with milliseconds
        // plus 5 for an offset such as "+0100".
        if (line.length() < 28) {
            return line;
        }
        String datePrefix = line.substring(0, 28);
        try {
            Date date = format.parse(datePrefix);
            EpochTime epochTime = EpochTime.fromMillisWithOffset(
                    date.getTime(), EpochTime.extractOffsetId(datePrefix));
            epochEmitter.fire(epochTime);
            // skip the timestamp and the two characters following it
            return line.subLine(Math.min(30, line.length()));
        } catch (ParseException ignored) {
            return line;
        }
    }
}
