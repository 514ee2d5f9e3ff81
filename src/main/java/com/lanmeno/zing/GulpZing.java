/*
 * Static entry points that turn a file name, a File or a reader provider into the matching Zing
 * log view: console, profile and GC logs are each built over a LineSource of text lines, while the
 * tick log reads a directory. The String overloads wrap the name in a File, and the File overloads
 * build the log directly. The isCompileLog and isProfileLog probes build a full log pipeline and
 * report whether a characteristic event type shows up in it. None of these methods parses anything
 * itself; the work happens later, inside the returned log's pipeline.
 */
package com.lanmeno.zing;

import com.lanmeno.gulp.io.IoProvider;
import com.lanmeno.gulp.text.LineSource;
import com.lanmeno.jvm.compile.CompileStarted;
import com.lanmeno.jvm.deopts.UncommonTrap;
import com.lanmeno.zing.profilelog.ProfileHeader;
import com.lanmeno.zing.zvrobot.ZVRobotDir;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;

public final class GulpZing {
    private GulpZing() {} // pure static

    //
    // ***** ZING CONSOLE LOG *****
    //
    public static ZingConsoleLog gulpConsole(String fileName) {
        return gulpConsole(new File(fileName));
    }

    public static ZingConsoleLog gulpConsole(File file) {
        return new ZingConsoleLog(new LineSource(file));
    }

    public static ZingConsoleLog gulpConsole(IoProvider<Reader> ioProvider) {
        return new ZingConsoleLog(new LineSource(ioProvider));
    }

    public static boolean isCompileLog(File file) {
        // The lambda only opens a new FileReader when the provider is invoked, so the file is not
        // opened here.
        return isCompileLog(() -> new FileReader(file));
    }

    /**
     * Runs the whole console pipeline (epoch, VM time and XML normalizers) and answers true if at
     * least one CompileStarted or one UncommonTrap event can be selected from the log.
     */
    public static boolean isCompileLog(IoProvider<Reader> ioProvider) {
        ZingConsoleLog log = gulpConsole(ioProvider);

        // if it has compile starts or uncommon traps -- it's a compile log
        return log.select(CompileStarted.class).first().isPresent()
                || log.select(UncommonTrap.class).first().isPresent();
    }

    public static ZingConsoleLog gulpXml(String fileName) {
        return gulpXml(new File(fileName));
    }

    /**
     * XML logs take the same path as console logs, because the console pipeline already includes
     * an XML line normalizer.
     */
    public static ZingConsoleLog gulpXml(File file) {
        return gulpConsole(file);
    }

    //
    // ***** ZING PROFILE LOG *****
    //

    public static ZingProfileLog gulpProfile(String fileName) {
        return gulpProfile(new File(fileName));
    }

    public static ZingProfileLog gulpProfile(File file) {
        return new ZingProfileLog(new LineSource(file));
    }

    public static ZingProfileLog gulpProfile(IoProvider<Reader> ioProvider) {
        return new ZingProfileLog(new LineSource(ioProvider));
    }

    public static boolean isProfileLog(File file) {
        return isProfileLog(() -> new FileReader(file));
    }

    /**
     * A log counts as a profile log only when the profile pipeline yields at least one
     * ProfileHeader event.
     */
    public static boolean isProfileLog(IoProvider<Reader> ioProvider) {
        return gulpProfile(ioProvider).select(ProfileHeader.class).first().isPresent();
    }

    //
    // ***** ZING GC LOG *****
    //
    public static ZingGcLog gulpGc(String fileName) {
        return gulpGc(new File(fileName));
    }

    public static ZingGcLog gulpGc(File file) {
        return new ZingGcLog(new LineSource(file));
    }

    //
    // ***** ZING TICK LOG *****
    //
    public static ZingTickLog gulpTickProfile(String zvrobotDir) {
        return gulpTickProfile(new File(zvrobotDir));
    }

    /**
     * Unlike the other logs, the tick log is built from a directory, and it reads whatever tick
     * profile files that directory lists.
     */
    public static ZingTickLog gulpTickProfile(File zvrobotDir) {
        return new ZingTickLog(new ZVRobotDir(zvrobotDir));
    }
}
