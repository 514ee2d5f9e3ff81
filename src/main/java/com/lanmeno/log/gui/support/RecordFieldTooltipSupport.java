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

    private RecordFieldTooltipSupport() {
    }

    public static String getHTMLTooltip(LogRecord record, Field field) {
        return getHTMLTooltip(record, field, Collections.emptyList());
    }

    /**
     * Returns null for a null field. The given notes are listed after the field's own. The field
     * spec, where the record has one, is the header it is read from, e.g. "%{cores}".
     */
    public static String getHTMLTooltip(LogRecord record, Field field, List<String> notes) {
        if (field == null) {
            return null;
        }
        FieldDescription description = record.getFieldDescription(field);
        StringBuilder sb = new StringBuilder("<html><b>").append(description.name()).append("</b> = ");
        sb.append(record.getFieldValueAsString(field));
        String units = description.units().getAbbreviation();
        if (!units.isEmpty()) {
            sb.append(' ').append(units);
        }
        String shortDescription = description.shortDescription();
        // The default description is the field name, which is already shown.
        if (shortDescription != null && !shortDescription.equals(description.name())) {
            sb.append("<br>").append(shortDescription);
        }
        String spec = description.fieldSpec();
        if (spec != null) {
            sb.append("<br><i>").append(spec).append("</i>");
        }
        List<String> allNotes = new ArrayList<>(description.notes());
        allNotes.addAll(notes);
        if (!allNotes.isEmpty()) {
            sb.append("<ul>");
            allNotes.forEach(note -> sb.append("<li>").append(note).append("</li>"));
            sb.append("</ul>");
        }
        return sb.toString();
    }
}
