/*
 * Holds the factory that builds C4_LogParser instances for C4 GC logs. The constructor hands
 * ParserFactory a high confidence and three string arrays. createParser collects the rotated files
 * belonging to the given path and asks the user whether to open them all. It then builds a model
 * over the chosen files and creates the parser, which also resets the shared parse state.
 */
package com.lanmeno.log.parser.impl.c4;

import com.lanmeno.log.parser.impl.c4.utils.C4_LogFilesSupport;
import com.lanmeno.log.parser.spi.ParserFactory;
import com.lanmeno.log.parser.spi.UserInteractionHandler;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Container for C4 Parser Factories with their Parser classes
 */
public final class C4_ParserFactories {

    private C4_ParserFactories() {
    }

    public static final class C4_ParserFactory extends ParserFactory<C4_LogParser> {

        public C4_ParserFactory() {
            super(ParserFactory.Confidence.HIGH,
                            new String[] {"GenPauseless"},
                            new String[] {"[GCHH "},
                            new String[] {"Zing"});
        }

        /**
         * Sole method of the factory that returns the parser, or null if no log files were found or the user
         * cancelled.
         */
        @Override
        public C4_LogParser createParser(final Path path, final UserInteractionHandler ui) {
            // May return several rotated files for the same VM run, besides the given path.
            List<C4_LogFilesSupport.C4_GCLogFile> logFiles = C4_LogFilesSupport.findGCLogFiles(path);

            int numberOfFiles = logFiles.size();

            if (numberOfFiles == 0) {
                return null;
            }

            if (numberOfFiles > 1) {

                UserInteractionHandler.Response response = ui.confirm("Multiple gc log files found for the same VM run",
                                               "File "+path.getFileName()+" is one from a series of rotated gc log files for the same VM run.\n" +
                                               "Do you want to open all "+numberOfFiles+" logs found next to this one? ");
                switch (response) {
                    case NO:
                        // Keeps only the file at the given path; if no entry equals that path, the
                        // model is built with no files.
                        logFiles = logFiles.stream().filter(f -> f.getPath().equals(path)).collect(Collectors.toList());
                        break;
                    case CANCEL:
                        return null;
                    // Any other answer keeps every file that was found.
                    default:
                        break;
                }
            }

            return C4_LogParser.create(new C4_LogModel(logFiles));
        }

    }

}
