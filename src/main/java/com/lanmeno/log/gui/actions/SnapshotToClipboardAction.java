package com.lanmeno.log.gui.actions;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Copies the shown chart to the system clipboard. Enabled while the content view offers a
 * ClipboardTransferable.
 */
public final class SnapshotToClipboardAction extends GlobalContextAction<ClipboardTransferable> {

    public static JMenuItem getMenuPresenter() {
        return new JMenuItem(new SnapshotToClipboardAction());
    }

    private SnapshotToClipboardAction() {
        super(ClipboardTransferable.class);
        putValue(Action.NAME, "Copy Chart to Clipboard");
    }

    @Override
    protected void actionPerformed(ClipboardTransferable transferable) {
        transferable.copyToClipboard();
    }
}
