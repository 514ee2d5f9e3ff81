/*
 * Handles C4 tables whose column names span two header lines: a line of group names and, under it,
 * a line of column names. Header lines alternate: the first is stored, and the second is combined
 * with it into keys of the form group#column. The first line may first be swapped through a fixup
 * matrix. Keys are looked up in hdr_to_fld, and the resulting layout is passed to defineFields.
 * Both markers are reported as prefixes, so header and data lines alike reach this parser.
 */
package com.lanmeno.log.parser.impl.c4;

import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class C4_DoubleHeaderDataParser<R extends C4_LogRecord> extends C4_DataLineParser<R> {

    private String first_header_line;
    /**
     * Holds 0 while waiting for the group line and 1 while waiting for the column-name line; every
     * header toggles it.
     */
    private int line;

    public C4_DoubleHeaderDataParser(Class<R> klass) {
        super(klass);
        line = 0;
    }

    @Override
    public final Collection<String> getPrefixes() {
        return Arrays.asList(header_marker, data_marker);
    }

    @Override
    protected boolean parseHeaderImpl(String header) throws ParserException {
        // Removes a trailing ']' and the spaces around it from each header line.
        header = header.replaceAll("\\s*]\\s*$", "");

        if (line == 0) {
            first_header_line = header;
        } else {
            // The matrix is read in triples of (first line, second line, replacement first line);
            // the first triple that matches both current lines swaps in its replacement.
            String[] fixup = getFirstLineFixupMatrix();
            if (fixup != null) {
                for (int i = 0; i < fixup.length; i += 3) {
                    if (fixup[i].equals(first_header_line) && fixup[i + 1].equals(header)) {
                        first_header_line = fixup[i + 2];
                        break;
                    }
                }
            }

            // parse double header
            List<Integer> groups_start_pos = new ArrayList<>();
            List<String> groups = new ArrayList<>();
            List<Field> header_arr = new ArrayList<>();

            int group_start_pos = 0;

            // split first line of double header at runs of spaces and colons
            Pattern p = Pattern.compile("[ :]+[ :]+");
            // Only runs of two or more spaces or colons split groups, so a single space inside a
            // group name survives; for example, "Heap   Pause" gives groups "Heap" and "Pause"
            // starting at columns 0 and 7.
            Matcher m = p.matcher(first_header_line);

            groups_start_pos.add(group_start_pos);

            while (m.find()) {
                groups.add(first_header_line.substring(group_start_pos, m.start()));
                groups_start_pos.add(group_start_pos = m.end());
            }
            groups.add(first_header_line.substring(group_start_pos));
            // The closing boundary is the second line's length, so the last group takes every
            // remaining word.
            groups_start_pos.add(header.length());

            // split second line of double header by words
            StringBuilder sb = new StringBuilder();
            int group = 0;
            int group_len;

            p = Pattern.compile("[^ ]+");
            m = p.matcher(header);

            sb.append(groups.get(group));
            // An empty first group produces keys with no "#" prefix for the words before the next
            // group's column.
            if (sb.length() > 0) {
                sb.append('#');
            }

            group_len = sb.length();
            while (m.find()) {
                // A lone ":" in the second line is a column with no field.
                if (m.group().equals(":")) {
                    header_arr.add(null);
                } else {
                    // A word that starts at or past the next group's start column moves into that
                    // group; with groups at 0 and 7, a word "max" at column 8 gives the key
                    // "Pause#max".
                    if (m.start() >= groups_start_pos.get(group + 1)) {
                        group++;
                        sb.setLength(0);
                        sb.append(groups.get(group)).append('#');
                        group_len = sb.length();
                    }
                    sb.setLength(group_len);
                    sb.append(header, m.start(), m.end());
                    String key = sb.toString();
                    if (hdr_to_fld.containsKey(key)) {
                        header_arr.add(hdr_to_fld.get(key));
                    } else {
                        // An unknown key still takes a null column, so the columns after it keep
                        // their positions.
                        System.err.println("Warning: field " + key + " is unknown!");
                        header_arr.add(null);
                    }
                }
            }
            defineFields(header_arr);
        }
        // Returns true for both header lines, so each one gives DUMMY_RESULT.
        line = (line + 1) % 2;
        return true;
    }

}
