/*
 * Declares the options as annotated fields that CommandLineArguments fills in; validate then takes
 * the remaining words as file names. Report mode is on when an HTML directory or a JSON file is
 * given, and it refuses to run without a file.
 */
package com.lanmeno.loganalyzer;

import com.lanmeno.loganalyzer.cli.ArgsParam;
import com.lanmeno.loganalyzer.cli.ArgsSwitch;
import com.lanmeno.loganalyzer.cli.ArgumentException;
import com.lanmeno.loganalyzer.cli.CommandLineArguments;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's command line. Every argument that is not an option is a log file (or, for the
 * window, a URL).
 */
public final class Arguments extends CommandLineArguments {

    @ArgsSwitch(keys = {"-h", "--help"}, help = "Print this help")
    public boolean help;

    @ArgsParam(keys = {"--html"}, param = "dir", isOptional = true, help = "Write the HTML report into the directory")
    public String htmlDumpDir;

    @ArgsParam(keys = {"--width"}, param = "pixels", isOptional = true, help = "Width of the report's chart images")
    public int width = 1024;

    @ArgsParam(keys = {"--height"}, param = "pixels", isOptional = true, help = "Height of the report's chart images")
    public int height = 768;

    @ArgsParam(keys = {"--json"}, param = "file", isOptional = true, help = "Write the JSON report into the file")
    public String jsonDumpFile;

    @ArgsParam(keys = {"--buckets"}, param = "count", isOptional = true, help = "Number of time buckets the JSON report thins each series to")
    public int buckets = 500;

    @ArgsParam(keys = {"--font-size"}, param = "points", isOptional = true, help = "Font size of the window")
    public Integer fontSize;

    public final List<String> files = new ArrayList<>();

    public Arguments(String[] commandLine, String jarName) {
        super(commandLine, jarName, "help.txt");
    }

    public boolean isReport() {
        return htmlDumpDir != null || jsonDumpFile != null;
    }

    @Override
    protected void validate(List<String> remaining) throws ArgumentException {
        // Any remaining word starting with "-" counts as an unknown option, so a file name cannot
        // begin with "-"; all other words are added to files in order.
        for (String arg : remaining) {
            if (arg.startsWith("-")) {
                throw new ArgumentException("Unknown option " + arg);
            }
            files.add(arg);
        }
        // Checked after the loop, since files is only filled there; with neither --html nor --json
        // an empty file list is allowed and the window opens without logs.
        if (isReport() && files.isEmpty()) {
            throw new ArgumentException("A report needs a log file");
        }
    }
}
