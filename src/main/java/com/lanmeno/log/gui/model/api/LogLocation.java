package com.lanmeno.log.gui.model.api;

import java.nio.file.Path;

/**
 * Value object that marks a log record by using {@linkplain Path} and line number.
 */
public final class LogLocation {

    private final Path path;
    /**
     * The line within the file at path. It comes from the content provider for an element's log
     * line number, so the two numbers can differ. Equality is by identity.
     */
    private final int line;

    public LogLocation(final Path path, final int line) {
        this.path = path;
        this.line = line;
    }

    /**
     * Provides line number relative to log file to which {@linkplain Path} of this {@linkplain LogLocation} instance points.
     *
     * @return line number relative to log file to which {@linkplain Path} of this {@linkplain LogLocation} instance points.
     */
    public int getLineInFile() {
        return line;
    }

    /**
     * Provides {@linkplain Path} of log file.
     *
     * @return {@linkplain Path} of log file.
     */
    public Path getFilePath() {
        return path;
    }
}
