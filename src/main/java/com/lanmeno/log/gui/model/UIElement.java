package com.lanmeno.log.gui.model;

import com.lanmeno.log.gui.model.api.LogLocation;
import com.lanmeno.log.gui.model.spi.LogContentProvider;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * Value type that expresses data ought to be displayed in GUI.
 * <p>
 * It collects timestamp, unique identifying number of log line, and reference to object which provides log lines contents.
 */
public class UIElement implements Lookup.Provider {

    /**
     * Protected so subclasses can add more objects to this element's lookup. The lookup is backed
     * by ic, so later additions become visible through it.
     */
    protected final InstanceContent ic = new InstanceContent();
    private final RelativeTimestamp timestamp;
    private final int logLineNumber;
    private final Lookup lookup;
    private final LogModel logModel;
    private final LogContentProvider contentProvider;

    /**
     * equals is not overridden, so two elements for the same log line are distinct selections. The
     * model must be non-null.
     */
    public UIElement(RelativeTimestamp timestamp, int logLineNumber, LogModel model) {
        this.timestamp = timestamp;
        this.logLineNumber = logLineNumber;
        this.logModel = model;
        this.lookup = new AbstractLookup(ic);
        // The content provider is optional. Without it the lookup stays empty and
        // getLogLineContent returns an empty string.
        this.contentProvider = model.lookup(LogContentProvider.class);
        if (contentProvider != null) {
            ic.add(contentProvider);
            // A null location means the provider cannot map this line number to a file, so nothing
            // is added.
            final LogLocation location = contentProvider.getLogLocation(logLineNumber);
            if (location != null) {
                ic.add(location);
            }
        }
    }

    /**
     * Returns {@linkplain RelativeTimestamp} of {@linkplain UIElement}
     *
     * @return {@linkplain RelativeTimestamp} of {@linkplain UIElement}
     * @see #getRawTimestamp()
     */
    public final RelativeTimestamp getTimestamp() {
        // The adjustment is read from the model on every call, so changing it shifts every element
        // without rebuilding them. Use getRawTimestamp for values that must not move.
        return timestamp.shift(logModel.getTimeAdjustmentNano(), LogUnits.NANOSECONDS);
    }

    /**
     * Returns {@linkplain RelativeTimestamp} of {@linkplain UIElement}.
     * <p>
     * Raw timestamp is not adjusted by the time adjustment of the {@linkplain LogModel}.
     *
     * @return {@linkplain RelativeTimestamp} of {@linkplain UIElement}
     */
    public final RelativeTimestamp getRawTimestamp() {
        return timestamp;
    }

    /**
     * Returns source log line number of event that generated this {@linkplain UIElement}.
     *
     * @return source log line number of event that generated this {@linkplain UIElement}
     */
    public final int getLogLineNumber() {
        return logLineNumber;
    }

    /**
     * Returns source log line string of event that generated this {@linkplain UIElement}. Empty if the
     * {@linkplain LogModel} provides no {@linkplain LogContentProvider}.
     *
     * @return source log line string of event that generated this {@linkplain UIElement}
     */
    public final String getLogLineContent() {
        return contentProvider == null ? "" : contentProvider.getLine(logLineNumber).toString();
    }

    @Override
    public final Lookup getLookup() {
        return lookup;
    }

    /**
     * Returns reference to {@linkplain LogModel} this {@linkplain UIElement} instance belongs to.
     *
     * @return reference to {@linkplain LogModel} this {@linkplain UIElement} instance belongs to
     */
    public LogModel getLogModel() {
        return logModel;
    }
}
