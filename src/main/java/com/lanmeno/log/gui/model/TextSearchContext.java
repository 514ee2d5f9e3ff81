package com.lanmeno.log.gui.model;

/**
 * Provides search capabilities for particular opened file
 */
public interface TextSearchContext {

    /**
     * Pops the "Find" dialog
     */
    public void find();

    /**
     * Finds next match of provided pattern
     */
    public void findNext();

    /**
     * Finds previous match of provided pattern
     */
    public void findPrevious();

    /**
     * Cancels search
     */
    public void cancel();

}
