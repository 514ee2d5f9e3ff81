/*
 * Opens log files, either from a given list of URIs or, when that list is null or empty, from a
 * multi-select file dialog. Local URIs become files directly, while other schemes are downloaded
 * first. The combined list goes to OpenFileSupport.open, whose result is passed to the handler
 * given at construction. After a successful open, opened files outside the temp directory are
 * recorded as recent, and the directory is remembered for the next dialog.
 */
package com.lanmeno.log.gui.actions;

import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.model.RecentOpenFilesModel;
import com.lanmeno.log.gui.support.DownloadSupport;
import com.lanmeno.log.gui.support.OpenFileSupport;
import com.lanmeno.log.gui.ui.MainFrame;
import com.lanmeno.log.gui.utils.UIUtils;
import com.lanmeno.log.utils.CommonUtils;

import java.awt.FileDialog;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public final class OpenFileAction extends UIAction{

    private final List<URI> uris;

    private final OpenFileSupport.LogFilesOpenHandler consumer;

    public OpenFileAction(List<URI> uris, OpenFileSupport.LogFilesOpenHandler consumer) {
        this.uris = uris;
        this.consumer = consumer;
    }

    /**
     * Passes null URIs, so each click shows the file dialog. type only sets the item's text,
     * tooltip and accelerator.
     */
    public static JMenuItem getMenuPresenter(TYPE type, OpenFileSupport.LogFilesOpenHandler openLogHandler) {
        JMenuItem openFileMenuItem = new JMenuItem(type.text);
        openFileMenuItem.setToolTipText(type.tooltip);
        openFileMenuItem.addActionListener(new OpenFileAction(null, openLogHandler));
        openFileMenuItem.setAccelerator(type.keyStroke);
        return openFileMenuItem;
    }

    @Override
    protected void performActionImpl() throws IOException {
        if (uris != null && !uris.isEmpty()) {
            List<File> files = new ArrayList<>();
            List<URI> toDownload = new ArrayList<>();
            String dir = null;

            for (URI uri : uris) {
                String scheme = uri.getScheme();
                // A URI without a scheme is treated as a local path, the same as a file: URI.
                if (scheme == null || "file".equals(scheme)) {
                    File file = new File(uri.getPath());
                    // The directory remembered later is the parent of the first local file. With
                    // no local files it stays null.
                    if (files.isEmpty()) {
                        dir = file.getParent();
                    }
                    files.add(file);
                } else {
                    toDownload.add(uri);
                }
            }
            if (toDownload.isEmpty()) {
                openFiles(files, dir);
            } else {
                // Files are opened only once every download callback has arrived, a failed one
                // (null) included. The lock guards the shared list in case callbacks run on other
                // threads. Downloaded files are appended in completion order, after the local ones.
                AtomicInteger left = new AtomicInteger(toDownload.size());
                // Effectively final copy of dir, for use inside the callbacks.
                String directory = dir;
                for (URI uri : toDownload) {
                    DownloadSupport.download(uri, (downloaded) -> {
                        synchronized (files) {
                            if (downloaded != null) {
                                files.add(downloaded);
                            }
                            // Runs once, in the callback that brings the count to zero. If every
                            // download failed and there were no local files, nothing is opened and
                            // the handler is not called.
                            if (left.decrementAndGet() == 0 && !files.isEmpty()) {
                                openFiles(files, directory);
                            }
                        }
                    });
                }
            }

        } else {
            FileDialog dialog = new FileDialog(MainFrame.get());
            dialog.setDirectory(Config.getLastSelectedDir());
            dialog.setMode(FileDialog.LOAD);
            dialog.setMultipleMode(true);
            dialog.setVisible(true);

            File[] selection = dialog.getFiles();
            dialog.dispose();

            // Cancelling the dialog yields an empty array.
            if (selection.length == 0) {
                return;
            }

            List<File> files = Arrays.asList(selection);
            openFiles(files, files.get(0).getParent());
        }
    }



    private void openFiles(List<File> files, String dir) {
        OpenFileSupport.open(files, (logFiles, error) -> {
            // Recent files and the last directory are updated only on success. They are also
            // skipped when dir is null, as happens when every URI was downloaded.
            if (error == null && dir != null && !logFiles.isEmpty()) {
                Path tempDir = CommonUtils.getTempDir();
                files.stream().
                        map(File::getAbsoluteFile).
                        map(File::toPath).
                        filter(p -> !p.startsWith(tempDir)).
                        forEach(p -> RecentOpenFilesModel.getModel().addFile(p.toString()));
                Config.setLastSelectedDir(dir);
            }
            // The handler is called on success and on failure alike.
            consumer.accept(logFiles, error);
        });
    }

    public static enum TYPE {
        OPEN("Open File...", "Open Log File", KeyStroke.getKeyStroke(KeyEvent.VK_O, UIUtils.MENU_SHORTCUT_KEY_MASK)),
        ADD("Add File...", "Add Log File", KeyStroke.getKeyStroke(KeyEvent.VK_O, UIUtils.MENU_SHORTCUT_KEY_MASK | InputEvent.SHIFT_DOWN_MASK));

        private final String text;
        private final String tooltip;
        private final KeyStroke keyStroke;

        private TYPE( String text, String tooltip, KeyStroke keyStroke) {
            this.text = text;
            this.tooltip = tooltip;
            this.keyStroke = keyStroke;
        }
    }
}
