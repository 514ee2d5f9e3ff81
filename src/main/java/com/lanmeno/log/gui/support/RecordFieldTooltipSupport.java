package com.lanmeno.log.gui.support;

import com.lanmeno.log.model.api.FieldDescription;
import com.lanmeno.log.model.api.LogRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * HTML tooltips that describe one field of a record: its name, value and units, its description
 * and its notes.
 */
public final class RecordFieldTooltipSupport {

    /**
     * The right padding leaves room for the text pane that paints the tooltip, whose font is a
     * little wider than the one the tooltip is sized with.
     */
    private static final String ROW = "<tr><td style='padding: 0 10 0 0'>";

    private RecordFieldTooltipSupport() {
    }

    public static String escapeHtml(CharSequence text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    public static String getHTMLTooltip(LogRecord record, Field field) {
        return getHTMLTooltip(record, field, Collections.emptyList());
    }

    /**
     * Returns null for a null field. The given notes are listed after the field's own. The field
     * spec, where the record has one, is the header it is read from, e.g. "%{cores}". One table
     * row per line, as in the chart tooltips, whose cells do not wrap.
     */
    public static String getHTMLTooltip(LogRecord record, Field field, List<String> notes) {
        if (field == null) {
            return null;
        }
        FieldDescription description = record.getFieldDescription(field);
        StringBuilder sb = new StringBuilder("<html><table class='tooltip'>").append(ROW).append("<b>").append(description.name()).append("</b> = ");
        sb.append(escapeHtml(record.getFieldValueAsString(field)));
        String units = description.units().getAbbreviation();
        if (!units.isEmpty()) {
            sb.append(' ').append(units);
        }
        sb.append("</td></tr>");
        String shortDescription = description.shortDescription();
        // The default description is the field name, which is already shown.
        if (shortDescription != null && !shortDescription.equals(description.name())) {
            sb.append(ROW).append(shortDescription).append("</td></tr>");
        }
        String spec = description.fieldSpec();
        if (spec != null) {
            sb.append(ROW).append("<i>").append(spec).append("</i></td></tr>");
        }
        List<String> allNotes = new ArrayList<>(description.notes());
        allNotes.addAll(notes);
        allNotes.forEach(note -> sb.append(ROW).append("&bull; ").append(note).append("</td></tr>"));
        return sb.append("</table>").toString();
    }
}
