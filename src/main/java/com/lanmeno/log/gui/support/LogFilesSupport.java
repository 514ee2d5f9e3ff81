package com.lanmeno.log.gui.support;

import com.lanmeno.log.gui.model.LogLineOffsetMap;
import com.lanmeno.log.gui.model.ParserExceptionsModel;
import com.lanmeno.log.gui.model.api.LogLocation;
import com.lanmeno.log.gui.model.support.FilesContentProvider;
import com.lanmeno.log.model.api.LogFile;
import com.lanmeno.log.parser.api.LogParser;
import com.lanmeno.log.parser.spi.Destroyable;
import com.lanmeno.log.parser.spi.LogStreamHandler;
import com.lanmeno.log.parser.spi.UserInteractionHandler;
import com.lanmeno.log.utils.ProgressModel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses log files into {@linkplain LogFile}s, each with a content provider for its raw lines.
 * Used by the window and by the command line.
 */
public final class LogFilesSupport {

    private LogFilesSupport() {
    }

    /**
     * Parses every path in turn; parsing errors go to {@linkplain ParserExceptionsModel}. Fails on
     * the first path of no known log kind.
     */
    public static List<LogFile> open(List<Path> paths, UserInteractionHandler ui, ProgressModel progress) throws IOException {
        List<LogFile> logFiles = new ArrayList<>();
        try {
            for (Path path : paths) {
                LogParser parser = LogParser.getParserFor(path, ui);
                if (parser == null) {
                    throw new IOException("Unsupported or unknown log format: " + path);
                }
                parser.addParserExceptionHandler(ex -> {
                    ParserExceptionsModel.getModel().addException(ex);
                    return true;
                });
                LogFilesMappingInfo mappingInfo = new LogFilesMappingInfo(parser.getModel().getPaths());
                parser.addStreamHandler(mappingInfo);
                LogFile logFile = parser.parse(progress);
                logFile.getInstanceContext().add(FilesContentProvider.create(mappingInfo));
                logFiles.add(logFile);
            }
        } catch (IOException | RuntimeException ex) {
            logFiles.forEach(f -> f.getLookup().lookupAll(Destroyable.class).forEach(Destroyable::destroy));
            throw ex;
        }
        return logFiles;
    }

    /**
     * Maps the line numbers of a log (counted over all its files read one after another) to files
     * and byte offsets. It is filled from the raw lines while the log is parsed.
     */
    public static final class LogFilesMappingInfo implements LogStreamHandler {
        private final List<Path> paths;
        private final long[] sizes;
        private final int[] firstLines;
        private final LogLineOffsetMap map = new LogLineOffsetMap();
        private int fileIndex;
        private long offset;
        private int maxLength = -1;
        private int maxLengthLineNumber = 1;

        private LogFilesMappingInfo(List<Path> paths) throws IOException {
            this.paths = paths;
            sizes = new long[paths.size()];
            for (int i = 0; i < sizes.length; i++) {
                sizes[i] = Files.size(paths.get(i));
            }
            firstLines = new int[paths.size()];
            firstLines[0] = 1;
        }

        @Override
        public boolean processLine(int lineNumber, String line) {
            // A line that starts past the end of a file is the first line of the next one
            while (fileIndex < sizes.length - 1 && offset >= sizes[fileIndex]) {
                offset -= sizes[fileIndex++];
                firstLines[fileIndex] = lineNumber;
            }
            map.push(fileIndex, offset);
            // The reader drops only the '\n', and decodes with the platform charset
            int length = line.getBytes().length;
            offset += length + 1;
            if (length > maxLength) {
                maxLength = length;
                maxLengthLineNumber = lineNumber;
            }
            return true;
        }

        public List<Path> getPaths() {
            return paths;
        }

        public int getMaxLengthLineNumber() {
            return maxLengthLineNumber;
        }

        public int getLinesCount() {
            return map.size();
        }

        public LogLineOffsetMap.FileOffset getFileOffset(int lineNumber) {
            return map.getFileOffset(lineNumber);
        }

        public LogLocation getLogLocation(int lineNumber) {
            int idx = map.getFileOffset(lineNumber).getFileIndex();
            return new LogLocation(paths.get(idx), lineNumber - firstLines[idx] + 1);
        }
    }
}
