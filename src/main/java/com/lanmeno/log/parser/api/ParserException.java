/*
 * IOException carrying the offending line text and its number; message-only instances use -1 and
 * an empty line.
 */
package com.lanmeno.log.parser.api;

import java.io.IOException;

public class ParserException extends IOException{
    private final String line;
    private final int lineNumber;

    public ParserException(String message) {
        this(-1, "", message, null);
    }

    private ParserException(int lineNumber, CharSequence line, String message, Throwable cause) {
        super(message, cause);
        this.line =  line.toString();
        this.lineNumber = lineNumber;
    }

    public ParserException(int lineNumber, CharSequence line, Exception ex) {
        // Takes ex's message and ex's own cause, so ex itself does not become the cause.
        this(lineNumber, line, ex.getMessage(), ex.getCause());
    }

    public ParserException(int lineNumber, LogLineWithTime line, Exception ex) {
        this(lineNumber, line.toString(), ex.getMessage(), ex.getCause());
    }

    public final String getLine() {
        return this.line;
    }

    public final int getLineNumber() {
        return this.lineNumber;
    }
}
