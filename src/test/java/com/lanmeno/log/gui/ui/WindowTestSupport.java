package com.lanmeno.log.gui.ui;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Looks into the window from a test thread: component search, queries on the event thread and
 * waiting for a state that comes later.
 */
final class WindowTestSupport {

    private WindowTestSupport() {
    }

    static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T> T onEdt(Callable<T> query) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(query.call());
            } catch (Exception | AssertionError ex) {
                failure.set(ex);
            }
        });
        if (failure.get() instanceof Exception) {
            throw (Exception) failure.get();
        } else if (failure.get() != null) {
            throw (AssertionError) failure.get();
        }
        return result.get();
    }

    /**
     * Polls for up to 30 s until the query gives non-null.
     */
    static <T> T waitFor(Callable<T> query) throws Exception {
        for (int i = 0; i < 300; i++) {
            T result = onEdt(() -> MainFrame.get() == null ? null : query.call());
            if (result != null) {
                return result;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Disposes the window that a test started, if any.
     */
    static void closeWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (MainFrame.get() != null) {
                MainFrame.get().dispose();
            }
        });
    }

    /**
     * The visible dialog of that title, or null.
     */
    static javax.swing.JDialog dialog(String title) {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w instanceof javax.swing.JDialog && w.isVisible() && title.equals(((javax.swing.JDialog) w).getTitle())) {
                return (javax.swing.JDialog) w;
            }
        }
        return null;
    }
}
