/*
 * Parses the arguments, then prints help, writes the requested HTML and JSON reports without a
 * window, or starts the window with the given files and URLs. For reports every file is loaded,
 * gets its plot data, the time models are joined and the dumps are written; the exit status is 0
 * on success and 1 on an argument or I/O error. The window path stores a lookup with the UI
 * parameters and a relaunch command in the shared context before the frame is built.
 */
package com.lanmeno.loganalyzer;

import com.lanmeno.log.gui.actions.spi.LaunchCommandProvider;
import com.lanmeno.log.gui.arguments.UIParams;
import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.graphs.api.PlotData;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.FavoriteGraphsModel;
import com.lanmeno.log.gui.model.GraphsSelectorModel;
import com.lanmeno.log.gui.model.RecentOpenFilesModel;
import com.lanmeno.log.gui.support.LogFilesSupport;
import com.lanmeno.log.gui.ui.LogAnalyzerUI;
import com.lanmeno.log.model.api.LogFile;
import com.lanmeno.log.model.api.LogFilesModel;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogTimeModel;
import com.lanmeno.log.parser.spi.UserInteractionHandler;
import com.lanmeno.log.utils.ProgressModel;
import com.lanmeno.loganalyzer.cli.ArgumentException;
import com.lanmeno.loganalyzer.cli.dump.html.HTMLDumper;
import com.lanmeno.loganalyzer.cli.dump.json.JSONDumper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * The program's start: writes a report of the given logs, or opens the window.
 */
public final class LogAnalyzer {

    private LogAnalyzer() {
    }

    public static void main(String[] argv) {
        String jarName = getJarName();
        Arguments args = new Arguments(argv, jarName);
        try {
            args.parse();
        } catch (ArgumentException ex) {
            System.err.println(ex.getMessage());
            System.err.println("Usage: java -jar " + jarName + " " + args.getCommandLineOptionsHelpLine() + "[files or URLs]");
            System.exit(1);
        }
        if (args.help) {
            args.printUsage();
        } else if (args.isReport()) {
            // Before any AWT class is loaded, so that reports are written on machines without a display
            System.setProperty("java.awt.headless", "true");
            System.exit(writeReports(args));
        } else {
            startUI(args);
        }
    }

    private static int writeReports(Arguments args) {
        List<Path> paths = args.files.stream().map(Paths::get).collect(Collectors.toList());
        try {
            // Rotated C4 logs are all read
            List<LogFile> logFiles = LogFilesSupport.open(paths, (title, message) -> UserInteractionHandler.Response.YES, new ProgressModel());
            for (LogFile logFile : logFiles) {
                // Plot data is computed from each file's LogModel and stored in that file's
                // instance context.
                logFile.getInstanceContext().add(PlotData.create(logFile.lookup(LogModel.class), new ProgressModel()));
            }
            LogTimeModel.getCompoundLogTimeModelAndFixupLogModels(logFiles);
            LogFilesModel logFilesModel = new LogFilesModel(logFiles);
            if (args.htmlDumpDir != null) {
                HTMLDumper.dump(logFilesModel, args, new ProgressModel());
            }
            if (args.jsonDumpFile != null) {
                // The JSON file is created or overwritten, and it is closed even when dumping
                // fails.
                try (OutputStream out = Files.newOutputStream(Paths.get(args.jsonDumpFile))) {
                    JSONDumper.dump(logFilesModel, out, args.buckets, new ProgressModel());
                }
            }
            return 0;
        } catch (IOException ex) {
            System.err.println(ex.getMessage());
            return 1;
        }
    }

    private static void startUI(Arguments args) {
        List<URI> uris = args.files.stream().map(LogAnalyzer::toURI).collect(Collectors.toList());
        // Builds a command that starts this class again with the same java binary, JVM options,
        // class path and parsed options.
        LaunchCommandProvider launchCommandProvider = () -> {
            List<String> command = new ArrayList<>();
            command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
            command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
            command.add("-cp");
            command.add(System.getProperty("java.class.path"));
            command.add(LogAnalyzer.class.getName());
            command.addAll(args.getCommandLineOptions());
            return command;
        };
        Lookup lookup = Lookups.fixed(new UIParams(args.fontSize, uris), launchCommandProvider);
        // The main frame reads the context while it is built
        Context.setContext(lookup);
        Config.bind(FavoriteGraphsModel.getModel());
        Config.bind(GraphsSelectorModel.getModel());
        Config.bind(RecentOpenFilesModel.getModel());
        LogAnalyzerUI.startUI(lookup);
    }

    /**
     * An argument with a scheme of two or more letters (http:, file:) is a URL, anything else a
     * file path.
     */
    private static URI toURI(String arg) {
        // E.g. an argument starting "http:" becomes a URI as given, while "C:\logs\a.log" has a
        // one-letter scheme and is taken as a path, made absolute against the working directory.
        return arg.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? URI.create(arg) : Paths.get(arg).toAbsolutePath().toUri();
    }

    private static String getJarName() {
        try {
            // Gives the file name of the code source location when that is a file; any failure,
            // such as a location that is not a file URI, gives the fixed name.
            return Paths.get(LogAnalyzer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getFileName().toString();
        } catch (Exception ex) {
            return "loganalyzer.jar";
        }
    }
}
