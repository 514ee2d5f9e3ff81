package com.lanmeno.log.gui.marks;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.UIElement;
import com.lanmeno.log.gui.model.UIElementSelectionModel;
import com.lanmeno.log.gui.model.spi.InfoPanelContentProvider;
import com.lanmeno.log.gui.support.SimpleRecordInfoPanelContent;
import com.lanmeno.log.gui.ui.Markline;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;

import java.awt.Color;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a marked location of interest in a log.
 * <p>
 * Adding or removing a mark is recorded in the undo/redo history. Later label changes are not.
 */
public final class Mark extends UIElement implements Comparable<Mark> {

    public final static String USER_CATEGORY = "user";
    /**
     * Matches a label stored as "#RRGGBB:text". Group 1 is the colour and group 2 is the remaining
     * text, which may be empty.
     */
    private final static Pattern colorPattern = Pattern.compile("^(#[0-9A-Fa-f]{6}):(.*)$");
    private final boolean isUserMark;
    private final String category;
    private final String storeId;
    private String label;

    /**
     * Create new Mark.
     * @param timestamp log relative timestamp
     * @param lineNumber line number in log
     * @param category newly created mark category
     * @param label mark label
     * @param isUserMark user-created mark marker
     * @param logModel the LogModel instance containing the mark
     */
    private Mark(RelativeTimestamp timestamp, int lineNumber, String category, String label, boolean isUserMark, LogModel logModel) {
        super(timestamp, lineNumber, logModel);
        this.category = category;
        this.label = label;
        this.isUserMark = isUserMark;
        // The store ID is fixed at creation; belongsTo compares against it, not against the
        // current model.
        this.storeId = logModel.getLogUID();
        ic.add(MarksSelectionController.getInstance());
        ic.add(new InfoPanelContentProviderImpl());
    }

    /**
     * Create new Mark.
     * @param timestamp log relative timestamp
     * @param lineNumber line number in log
     * @param category newly created mark category
     * @param label mark label
     * @param isUserMark user-created mark marker
     * @param logModel the LogModel instance containing the mark
     * @return new mark instance
     */
    public static Mark create(RelativeTimestamp timestamp, int lineNumber, String category, String label, boolean isUserMark, LogModel logModel) {
        return new Mark(timestamp, lineNumber, category, label, isUserMark, logModel);
    }
    
    /**
     * String content has format:
     * <ul>
     * <li>Record's log relative timestamp, milliseconds
     * <li>Line number in log
     * <li>Category
     * <li>Label, might be in format &lt;color&gt;:&lt;text&gt;
     * </ul>
     * Fields separated by ":"
     * 
     * @param logModel the LogModel instance containing the mark
     * @param externalString stored mark representation
     * @return parsed user mark
     * @throws IllegalArgumentException if the string cannot be parsed
     */
    static Mark fromExternalString(LogModel logModel, String externalString) throws IllegalArgumentException {
        // The limit of 4 keeps any further ':' inside the label. For example,
        // "12.50000:40:user:#FF0000:a:b" splits into "12.50000", "40", "user" and "#FF0000:a:b".
        String [] v = externalString.split(":", 4);
        if (v.length != 4) {
            throw new IllegalArgumentException("Cannot Parse Mark '" + externalString + "'");
        }
        
        try {
            RelativeTimestamp ts = RelativeTimestamp.of(Double.parseDouble(v[0]), LogUnits.MILLISECONDS);
            int lineNumber = Integer.parseInt(v[1]);
            String category = v[2];
            Matcher matcher = colorPattern.matcher(v[3]);
            // A colour prefix sets the preferred colour for the whole category, not just this
            // mark, and is then stripped from the label. A label without a prefix is kept
            // unchanged.
            if (matcher.matches()) {
                String color = matcher.group(1);
                Markline.AttributesProvider.setPreferredCategoryColor(category, Color.decode(color));
                v[3] = matcher.group(2);
            }
            String label = v[3];
            // Marks read from storage are always user marks.
            return Mark.create(ts, lineNumber, category, label, true, logModel);
        } catch (NumberFormatException ex) {
            // Number parse failures are rethrown as IllegalArgumentException, so callers handle a
            // single exception type.
            throw new IllegalArgumentException("Cannot Parse Mark '" + externalString + "' - " + ex.getMessage());
        }
    }

    /**
     * @return the mark label
     */
    public String getLabel() {
        return label;
    }
    
    /**
     * @return the mark category
     */
    public String getCategory() {
        return category;
    }

    /**
     * @return storage ID of the underlying Log object
     */
    String getStoreId() {
        return storeId;
    }
    
    /**
     * Set label for this mark
     * 
     * @param label new label, not {@code null}
     * @param notifyListeners whether to notify the marks model about the change
     */
    public void setLabel(String label, boolean notifyListeners) {
        if (label == null) {
            throw new NullPointerException();
        }
        // An unchanged label is a no-op, so no change event fires and no save is rescheduled.
        // Label changes are not recorded for undo.
        if (!label.equals(this.label)) {
            this.label = label;
            if (notifyListeners) {
                MarksModel.fireModelChange();
            }
        }
    }
    
    public boolean isSelected() {
        return equals(UIElementSelectionModel.getInstance().getSelectedElement());
    }

    /**
     * @return user-created mark marker
     */
    public boolean isUserMark() {
        return isUserMark;
    }

    /**
     * Creates string representation for external storage.
     * 
     * @return string in the format read by {@link #fromExternalString}
     */
    String toExternalString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.ROOT, "%.5f", getRawTimestamp().getInUnits(LogUnits.MILLISECONDS))).append(':');
        sb.append(getLogLineNumber()).append(':');
        sb.append(category).append(':');
        Color color = Markline.AttributesProvider.getLineColor(category);
        // The category's current line colour is always written as a "#RRGGBB" prefix, for example
        // "#FF0000". This colour is re-applied to the category when the line is read back.
        sb.append(String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue())).append(':');
        sb.append(label);
        return sb.toString();
    }

    @Override
    public int compareTo(Mark o) {
        // Marks are ordered by line number only, so two marks on the same line compare as equal.
        return Long.compare(this.getLogLineNumber(), o.getLogLineNumber());
    }

    public boolean belongsTo(LogModel logModel) {
        return Objects.equals(logModel.getLogUID(), storeId);
    }

    private class InfoPanelContentProviderImpl implements InfoPanelContentProvider {

        @Override
        public InfoPanelContent getInfoPanelContent() {
            // The record is resolved through the LogModel found in Context, not through the model
            // this mark was created with.
            LogRecord record = Context.lookup(LogModel.class).getRecordsMap().getRecordAtLine(getLogLineNumber());
            return new SimpleRecordInfoPanelContent(record, getLogLineContent());
        }
        
    }
    
}
