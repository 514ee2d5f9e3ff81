/*
 * ProgressMonitor over the main frame that polls a ProgressModel every 100 ms and maps its
 * progress onto 0 to 5000. It also passes the dialog's cancel to the model. Instances come only
 * from create, which starts the polling, and close stops the timer before closing the monitor.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.utils.ProgressModel;

import javax.swing.ProgressMonitor;
import javax.swing.Timer;

public final class ProgressBar extends ProgressMonitor {

    /**
     * The model's progress is multiplied by this value, so a progress of 0.25 becomes 1250 of
     * 5000.
     */
    private static final int RESOLUTION = 5000;

    private final ProgressModel model;
    private final Timer timer;

    private ProgressBar(String message, ProgressModel model) {
        super(MainFrame.get(), message, null, 0, RESOLUTION);
        this.model = model;
        // With both delays at zero, the dialog appears on the first progress update instead of
        // waiting.
        setMillisToDecideToPopup(0);
        setMillisToPopup(0);
        timer = new Timer(100, (e) -> {
            setProgress((int)(model.getProgress() * RESOLUTION));
            // Cancelling in the dialog reaches the model on the next timer tick.
            if (isCanceled())
                model.cancel();
        });
    }

    public static ProgressBar create(final String message) {
        final ProgressBar progressBar = new ProgressBar(message, new ProgressModel());
        progressBar.start();
        return progressBar;
    }

    private void start() {
        timer.start();
    }

    @Override
    public void close() {
        timer.stop();
        super.close();
    }

    public ProgressModel getProgressModel() {
        return model;
    }
}
