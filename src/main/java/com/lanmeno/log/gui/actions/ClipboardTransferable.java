package com.lanmeno.log.gui.actions;

/**
 * Something that can put a copy of itself on the system clipboard. Has a single method, so a lambda
 * can implement it.
 */
@FunctionalInterface
public interface ClipboardTransferable {
    public void copyToClipboard();
}
