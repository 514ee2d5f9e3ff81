package com.lanmeno.log.gui.support;

import com.lanmeno.log.gui.ui.MainFrame;
import com.lanmeno.log.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Downloads a log into the application's temporary directory.
 */
public final class DownloadSupport {

    private DownloadSupport() {
    }

    /**
     * Downloads in the background and passes the file to the consumer on the event dispatch
     * thread. The file keeps the last segment of the URI's path as its name. A failure is shown in
     * a dialog, and the consumer gets null.
     */
    public static void download(URI uri, Consumer<File> onDownloaded) {
        Thread thread = new Thread(() -> {
            try {
                String name = new File(uri.getPath() == null ? "" : uri.getPath()).getName();
                Path tempDir = Files.createDirectories(CommonUtils.getTempDir());
                Path file = Files.createTempDirectory(tempDir, "download").resolve(name.isEmpty() ? "download.log" : name);
                try (InputStream in = uri.toURL().openStream()) {
                    Files.copy(in, file);
                }
                SwingUtilities.invokeLater(() -> onDownloaded.accept(file.toFile()));
            } catch (IOException | IllegalArgumentException ex) {
                Logger.getLogger(DownloadSupport.class.getName()).log(Level.WARNING, null, ex);
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(MainFrame.get(),
                        "Cannot download " + uri + ": " + ex, "Error", JOptionPane.ERROR_MESSAGE));
                SwingUtilities.invokeLater(() -> onDownloaded.accept(null));
            }
        }, "Download " + uri);
        thread.setDaemon(true);
        thread.start();
    }
}
