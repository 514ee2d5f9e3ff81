/*
 * Wraps a stream so that each byte read or skipped is added to a ProgressModel whose maximum is
 * set to the given size, and so that reads fail once that model is cancelled.
 */
package com.lanmeno.log.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Reports the bytes read to a ProgressModel, and fails the read once the model is cancelled.
 */
public class ProgressMonitorInputStream extends FilterInputStream {

    private final ProgressModel model;

    public ProgressMonitorInputStream(ProgressModel model, InputStream in, long size) {
        super(in);
        this.model = model;
        model.setMaximum(size);
    }

    @Override
    public int read() throws IOException {
        // Cancellation is checked only before a read starts; a read that is already blocked is not
        // interrupted.
        checkCanceled();
        int c = super.read();
        if (c != -1) {
            model.addProgress(1);
        }
        return c;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        checkCanceled();
        int n = super.read(b, off, len);
        // End of stream (-1) and empty reads add nothing to the progress.
        if (n > 0) {
            model.addProgress(n);
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        checkCanceled();
        long skipped = super.skip(n);
        model.addProgress(skipped);
        return skipped;
    }

    private void checkCanceled() throws InterruptedIOException {
        if (model.isCanceled()) {
            throw new InterruptedIOException("Cancelled");
        }
    }
}
