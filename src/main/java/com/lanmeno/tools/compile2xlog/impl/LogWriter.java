/*
 * Formats headers and rows as space-separated columns and prints each through a LogDecorator that
 * adds the timestamp. Headers are tagged with the event tag plus "H" and stamped with VmTime.ZERO;
 * rows use the event's own time.
 */
package com.lanmeno.tools.compile2xlog.impl;

import com.lanmeno.jvm.time.VmTime;

import java.io.PrintWriter;
import java.util.Objects;
import java.util.StringJoiner;

public class LogWriter {

    private final PrintWriter delegate;
    private final LogDecorator decorator;

    /**
     * Both arguments are required; a null fails here with a NullPointerException naming the
     * parameter.
     */
    public LogWriter(PrintWriter delegate, LogDecorator decorator) {
        this.delegate = Objects.requireNonNull(delegate, "delegate");
        this.decorator = Objects.requireNonNull(decorator, "decorator");
    }

    public void writeHeader(String tag, String... fields) {
        final StringJoiner line = new StringJoiner(" ");
        // The header tag gets an "H" suffix, e.g. "COMPILE_START" becomes "COMPILE_STARTH", so
        // header lines differ from data lines with the same tag.
        line.add(tag + "H");
        for (String field : fields) {
            line.add(field);
        }
        delegate.println(decorator.decorate(VmTime.ZERO, line.toString()));
    }

    /**
     * Values are trimmed and a null or blank value becomes "N/A", so each field fills one column;
     * e.g. (12, null, " x ") after tag REPACK gives "REPACK 12 N/A x". A value with inner spaces
     * would still split into several columns.
     */
    public void writeLine(VmTime time, String tag, Object... fields) {
        final StringJoiner line = new StringJoiner(" ");
        line.add(tag);
        for (Object field : fields) {
            final String value = field == null ? "" : String.valueOf(field).trim();
            line.add(value.isEmpty() ? "N/A" : value);
        }

        delegate.println(decorator.decorate(time, line.toString()));
    }

}
