package com.lanmeno.log.gui.support;

import com.lanmeno.log.gui.model.ParserExceptionsModel;
import com.lanmeno.log.gui.model.RecentOpenFilesModel;
import com.lanmeno.log.gui.ui.MainFrame;
import com.lanmeno.log.gui.ui.ProgressBar;
import com.lanmeno.log.model.api.LogFile;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.spi.UserInteractionHandler;

import java.io.File;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Opens log files in the background with a progress dialog, and hands the result to a handler on
 * the event dispatch thread.
 */
public final class OpenFileSupport {

    /**
     * Receives the opened files, or an empty list and an error message.
     */
    @FunctionalInterface
    public interface LogFilesOpenHandler {

        void accept(List<LogFile> logFiles, String error);
    }

    /**
     * Asks the user in a dialog, from the opening thread.
     */
    private static final UserInteractionHandler SWING_UI = (title, message) -> {
        AtomicInteger answer = new AtomicInteger(JOptionPane.CANCEL_OPTION);
        try {
            SwingUtilities.invokeAndWait(() -> answer.set(JOptionPane.showConfirmDialog(
                    MainFrame.get(), message, title, JOptionPane.YES_NO_CANCEL_OPTION)));
        } catch (InterruptedException | InvocationTargetException ex) {
            // CANCEL
        }
        switch (answer.get()) {
            case JOptionPane.YES_OPTION:
                return UserInteractionHandler.Response.YES;
            case JOptionPane.NO_OPTION:
                return UserInteractionHandler.Response.NO;
            default:
                return UserInteractionHandler.Response.CANCEL;
        }
    };

    private OpenFileSupport() {
    }

    /**
     * Must be called on the event dispatch thread. Files that no longer exist are dropped from the
     * recent files. On failure the parsing errors of the logs already open come back.
     */
    public static void open(List<File> files, LogFilesOpenHandler handler) {
        List<ParserException> previousErrors = new ArrayList<>(ParserExceptionsModel.getModel().getExceptions());
        ParserExceptionsModel.getModel().clear();
        List<Path> paths = files.stream().map(File::toPath).collect(Collectors.toList());
        ProgressBar progressBar = ProgressBar.create("Opening " + files.stream().map(File::getName).collect(Collectors.joining(", ")));

        new SwingWorker<List<LogFile>, Void>() {
            @Override
            protected List<LogFile> doInBackground() throws Exception {
                return LogFilesSupport.open(paths, SWING_UI, progressBar.getProgressModel());
            }

            @Override
            protected void done() {
                progressBar.close();
                List<LogFile> logFiles;
                try {
                    logFiles = get();
                } catch (InterruptedException | ExecutionException ex) {
                    files.stream().filter(f -> !f.exists()).forEach(f -> RecentOpenFilesModel.getModel().removeFile(f.getAbsolutePath()));
                    ParserExceptionsModel.getModel().clear();
                    previousErrors.forEach(ParserExceptionsModel.getModel()::addException);
                    Throwable cause = ex.getCause() == null ? ex : ex.getCause();
                    boolean cancelled = cause instanceof InterruptedIOException || cause instanceof CancellationException;
                    handler.accept(Collections.emptyList(), cancelled ? "Opening cancelled"
                            : cause.getMessage() != null ? cause.getMessage() : cause.toString());
                    return;
                }
                handler.accept(logFiles, null);
            }
        }.execute();
    }
}
