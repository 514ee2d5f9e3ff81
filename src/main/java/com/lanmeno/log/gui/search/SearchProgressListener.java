package com.lanmeno.log.gui.search;

/**
 * Receives the progress of a text search. setProgress may be called from any thread.
 */
public interface SearchProgressListener {

    public void startProgress(int max);

    public void setProgress(int value);

    public void stopProgress();
}
