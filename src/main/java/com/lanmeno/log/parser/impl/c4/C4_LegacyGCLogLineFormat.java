/*
 * Recognises and splits lines in the older GC log layout, where an optional absolute stamp and an
 * optional relative stamp, each ended by ": ", come before the payload. guess checks only the
 * first character and whether ": " appears. parse does the full split and returns null when a
 * stamp it has begun reading has no closing ": ".
 */
package com.lanmeno.log.parser.impl.c4;

import com.lanmeno.log.parser.api.LogLineWithTime;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogLineFormat;
import com.lanmeno.log.parser.utils.TextUtils;

final class C4_LegacyGCLogLineFormat implements C4_LogLineFormat {

    public static C4_LegacyGCLogLineFormat guess(CharSequence line) {
        if (line == null || line.length() == 0) {
            return null;
        }
        if (!Character.isDigit(line.charAt(0)) && line.charAt(0) != '[') {
            return null;
        }
        // A leading '[' is enough; otherwise ": " must appear after the first character.
        if (line.charAt(0) == '[' || TextUtils.indexOf(line, ": ", 0) > 0) {
            return new C4_LegacyGCLogLineFormat();
        } else {
            return null;
        }
    }

    @Override
    public LogLineWithTime parse(CharSequence line) {
        if (line.length() == 0 || (!Character.isDigit(line.charAt(0)) && line.charAt(0) != '[')) {
            return null;
        }

        CharSequence absoluteTimestamp = null;
        CharSequence relativeTimestamp = null;
        int s, i, space_idx = 0;
        int data_start_idx = -1;

        // data_start_idx moves past each stamp as it is read, so it is set even when no '['
        // follows.
        for (i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '[') {
                // data starts at the bracket
                data_start_idx = i;
                break;
            } else if (c == '-') {
                if (relativeTimestamp != null || (space_idx = TextUtils.indexOf(line, ": ", i)) == -1) {
                    return null;
                }
                absoluteTimestamp = line.subSequence(0, space_idx);
                data_start_idx = i = space_idx + 2;
                // Guards the charAt below when the line ends right after the absolute stamp.
                if (i >= line.length()) {
                    return null;
                }

                // the elapsed-since-start time may be missing, so check that it is present first
                if (Character.isDigit(line.charAt(i))) {
                    if ((space_idx = TextUtils.indexOf(line, ": ", i)) == -1) {
                        return null;
                    }
                    relativeTimestamp = line.subSequence(i, space_idx);
                    data_start_idx = i = space_idx + 1;
                } else {
                    // With no relative stamp present, stepping back one lets the loop's increment
                    // return to the character right after ": ".
                    i = i - 1;
                }
            } else if (c == '.') {
                s = space_idx;
                if ((space_idx = TextUtils.indexOf(line, ": ", i)) == -1) {
                    return null;
                }
                // s is 0 unless a stamp was read earlier, so a bare "1.234: [GC" gives the
                // relative stamp "1.234".
                relativeTimestamp = line.subSequence(s, space_idx);
                data_start_idx = i = space_idx + 1;
            }
        }
        return new LogLineWithTime(absoluteTimestamp, relativeTimestamp, data_start_idx, line);
    }
}
