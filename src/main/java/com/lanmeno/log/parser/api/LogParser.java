/*
 * Picks a parser for a log file and drives it line by line. getParserFor checks the path, then
 * needs exactly one matching ParserFactory, or else exactly one with HIGH confidence. parse feeds
 * each line read through the parser's LogReader first to the registered stream handlers and then
 * to the parser. Failures go to the exception handlers, whose combined verdict decides whether
 * parsing continues. The result pairs the parser's lookup with the reader's digest.
 */
package com.lanmeno.log.parser.api;

import com.lanmeno.log.model.api.LogFile;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.parser.spi.LogParserImpl;
import com.lanmeno.log.parser.spi.LogStreamHandler;
import com.lanmeno.log.parser.spi.ParserExceptionHandler;
import com.lanmeno.log.parser.spi.ParserFactory;
import com.lanmeno.log.parser.spi.UserInteractionHandler;
import com.lanmeno.log.parser.utils.TextUtils;
import com.lanmeno.log.utils.ProgressModel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

public final class LogParser {
    private final List<ParserExceptionHandler> exceptionHandlers = new ArrayList<>();
    private final List<LogStreamHandler> streamHandlers = new ArrayList<>();
    private final LogParserImpl<?> parser;
    /**
     * Either processLine, while stream handlers remain, or parseLine; processLine switches it to
     * parseLine once every handler has dropped out, so later lines skip the handler loop.
     */
    private BiFunction<Integer, String, Boolean> lineProcessor;
    private long logFileDigest;

    private LogParser(LogParserImpl<?> parser) {
        this.parser = parser;
    }

    public static LogParser getParserFor(Path path, UserInteractionHandler ui) throws IOException {
        if (!Files.exists(path)) {
            throw new IOException(path + " not found");
        }
        if (!Files.isReadable(path)) {
            throw new IOException(path + " is not readable");
        }
        if (!path.toFile().isFile()) {
            throw new IOException(path + " is not a regular file");
        }

        List<? extends ParserFactory<?>> factories = ParserFactory.getParserFactoriesFor(path);
        if (factories.size() != 1) {
            // Only reached with zero or several candidates. E.g. two LOW and one HIGH pick the
            // HIGH one, while zero or two HIGH give null.
            factories = factories.stream().filter(f -> f.getConfidence() == ParserFactory.Confidence.HIGH).collect(Collectors.toList());
            if (factories.size() != 1) {
                return null;
            }
        }

        LogParserImpl<?> parser = factories.get(0).createParser(path, ui);
        // A factory can decline by returning null, and this method then returns null too.
        return parser == null ? null : new LogParser(parser);
    }

    public LogFile parse(ProgressModel progress) throws IOException {
        // Chosen on each call, so stream handlers must be added before parse to see any lines.
        lineProcessor = streamHandlers.isEmpty() ? this::parseLine : this::processLine;
        try (LogReader reader = parser.createReader(progress)) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!lineProcessor.apply(reader.currentLineNumber(), line)) {
                    // A false verdict stops the whole read.
                    throw new ParserException("File parse failed");
                }
            }
            // Reached only after readLine has returned null, which is when the reader stores its
            // final checksum.
            logFileDigest = reader.getDigest();
        } finally {
            // teardown runs even when reading or parsing throws.
            parser.teardown();
        }
        return new LogFile(parser.getLookup(), logFileDigest);
    }

    public LogModel getModel() {
        return parser.getModel();
    }

    public void addStreamHandler(LogStreamHandler handler) {
        streamHandlers.add(handler);
    }

    public void addParserExceptionHandler(ParserExceptionHandler handler) {
        exceptionHandlers.add(handler);
    }

    /**
     * A handler that returns false is removed and sees no further lines. An exception from a
     * handler skips the remaining handlers and the parser for that line and returns the exception
     * handlers' verdict.
     */
    private boolean processLine(Integer lineNumber, String line) {
        Iterator<LogStreamHandler> it = streamHandlers.iterator();
        while (it.hasNext()) {
            try {
                if (!it.next().processLine(lineNumber, line)) {
                    it.remove();
                }
            } catch (Exception ex) {
                return processException(lineNumber, line, ex);
            }
        }
        if (streamHandlers.isEmpty()) {
            lineProcessor = this::parseLine;
        }
        return parseLine(lineNumber, line);
    }

    private boolean parseLine(Integer lineNumber, String line) {
        try {
            // The parser gets the line trimmed, while stream handlers get it as read.
            parser.processLine(lineNumber, TextUtils.trim(line));
        } catch (ParserException ex) {
            return processException(lineNumber, line, ex);
        }
        return true;
    }

    private boolean processException(Integer lineNumber, String line, Exception ex) {
        ParserException pex = new ParserException(lineNumber, line, ex);
        // reduce consumes the whole stream, so every handler is called. The line passes only if
        // all return true, and with no handlers registered the result is true.
        return exceptionHandlers.stream().map(h -> h.handleException(pex)).reduce(true, Boolean::logicalAnd);
    }
}
