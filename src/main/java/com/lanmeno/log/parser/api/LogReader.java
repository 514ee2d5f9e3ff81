/*
 * Reads a log model's stream as lines and computes an Adler-32 checksum over non-empty lines that
 * do not start with '#'. readLine refills a 16K char buffer on demand, splits only on '\n', counts
 * lines and treats end of stream as a final newline. getDigest holds the checksum once readLine
 * has returned null. With a progress model, the input is wrapped in a ProgressMonitorInputStream
 * sized by the model's log size.
 */
package com.lanmeno.log.parser.api;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.utils.ProgressModel;
import com.lanmeno.log.utils.ProgressMonitorInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

public final class LogReader implements AutoCloseable {
    private static final int BUFFER_SIZE = 16 * 1024;
    private final Checksum checksum = new Adler32();
    private final char[] buffer = new char[BUFFER_SIZE];
    private final StringBuilder currentLine = new StringBuilder();
    private final Reader reader;
    private boolean eos = false;
    private int lineNumber = 0;
    private long charsRead = 0L;
    /**
     * This field and charsBufferedFrom are absolute character positions bracketing the buffer
     * contents, so charsRead minus charsBufferedFrom indexes the next char in buffer.
     */
    private long charsBufferedTo = 0L;
    private long charsBufferedFrom = 0L;
    private long digest;

    private LogReader(InputStream inputStream) {
        // InputStreamReader without a charset decodes with the platform default.
        this.reader = new InputStreamReader(inputStream);
    }

    public static LogReader create(LogModel model, ProgressModel progress) throws IOException {
        return progress == null
                ? new LogReader(model.newInputStream())
                : new LogReader(new ProgressMonitorInputStream(progress, model.newInputStream(), model.getLogSize()));
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    public int currentLineNumber() {
        return lineNumber;
    }

    public long getDigest() {
        return digest;
    }

    public String readLine() throws IOException {
        if (eos) {
            digest = checksum.getValue();
            return null;
        }

        currentLine.setLength(0);
        while (!eos) {
            if (charsRead >= charsBufferedTo) {
                charsBufferedFrom = charsBufferedTo;
                int n = reader.read(buffer, 0, BUFFER_SIZE);
                if (n == -1) {
                    eos = true;
                }
                charsBufferedTo += n;
            }

            // this is the end of stream case, need to handle it same way as for new line
            char c = eos ? '\n' : buffer[(int) (charsRead++ - charsBufferedFrom)];
            if (c == '\n') {
                lineNumber += 1;
                // An empty pending line at end of stream ends reading with null; a last line with
                // no newline is still returned. E.g. "a\nb" gives "a", "b", then null, and "a\n"
                // gives "a", then null.
                if (eos && currentLine.length() == 0) {
                    break;
                }

                // don't account for commented lines in the digest
                String line = currentLine.toString();
                // Empty lines and lines starting with '#' are returned but do not change the
                // digest.
                if (!line.isEmpty() && currentLine.charAt(0) != '#') {
                    checksum.update(line.getBytes(), 0, line.length());
                }
                return line;
            }
            currentLine.append(c);
        }

        currentLine.setLength(0);
        digest = checksum.getValue();
        return null;
    }
}
