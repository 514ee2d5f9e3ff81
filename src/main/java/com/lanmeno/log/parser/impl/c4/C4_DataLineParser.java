/*
 * Base for C4 parsers that map space-separated data lines onto public fields of an annotated
 * record class. A line with the record's header_marker goes to parseHeaderImpl, which a subclass
 * uses to call defineFields with a column layout. Layouts are stored by column count, so each line
 * with the data_marker is split into words and matched to a layout by its word count. Each value
 * is written through LogDataFieldsAccessor, and also to an alias field when the column's
 * annotation names one. computeCalculatedFields and resolveDefinedFields then complete the record.
 * init drops every layout, so a header must be seen again before data lines parse.
 */
package com.lanmeno.log.parser.impl.c4;

import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogLineParser;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;
import com.lanmeno.log.parser.impl.c4.utils.C4_Utilities;
import com.lanmeno.log.parser.support.LogDataFieldsAccessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Lookup;

abstract class C4_DataLineParser<T extends C4_LogRecord> implements C4_LogLineParser {

    protected final Class<T> klass;
    protected final String header_marker, data_marker;
    /**
     * Maps each C4_GCLogRecordField header name to its public field; when two fields share a
     * header name, only one of them is kept.
     */
    protected final Map<String, Field> hdr_to_fld;

    /**
     * Column layouts keyed by column count, where a null entry marks a skipped column; a later
     * header with the same count replaces the earlier layout.
     */
    private final Map<Integer, List<Field>> fieldsMap;
    /**
     * Uses the same keys as fieldsMap, but holds an entry only for layouts in which some column
     * has an alias; each entry is that column's alias field or null.
     */
    private final Map<Integer, List<Field>> aliasedFieldsMap;
    private final LogDataFieldsAccessor accessor;

    public C4_DataLineParser(Class<T> klass) {
        fieldsMap = new HashMap<>();
        aliasedFieldsMap = new HashMap<>();
        accessor = LogDataFieldsAccessor.getInstance();
        this.klass = klass;
        // The record class must carry C4_LogDataRecord, because both markers are read from that
        // annotation.
        C4_LogDataRecord annotation = klass.getAnnotation(C4_LogDataRecord.class);
        this.header_marker = annotation.header_marker();
        this.data_marker = annotation.data_marker();
        // Any override of init_fields runs during this constructor.
        hdr_to_fld = _init_fields();
    }

    private Map<String, Field> _init_fields() {
        return init_fields();
    }

    protected Map<String, Field> init_fields() {
        Map<String, Field> map = new HashMap<>();
        for (Field field : klass.getFields()) {
            if (field.isAnnotationPresent(C4_GCLogRecordField.class)) {
                map.put(field.getAnnotation(C4_GCLogRecordField.class).header(), field);
            }
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     *
     * @param header
     * @return boolean indicating if further processing is required. if header
     * is successfully parsed return should be true.
     * @throws ParserException
     */
    protected abstract boolean parseHeaderImpl(String header) throws ParserException;

    protected String[] getFirstLineFixupMatrix() {
        return null;
    }

    @Override
    public DataLineParseResult parseDataLine(C4_ParserState state, C4_LogParser.DataLine dataLine) throws ParserException {
        // The data marker is checked before the header marker, and a line carrying neither gives
        // null.
        if (data_marker.equals(dataLine.prefix)) {
            return parseDataLineImpl(state, dataLine);
        } else if (header_marker.equals(dataLine.prefix)) {
            // A header that parses gives the shared DUMMY_RESULT; a header that returns false
            // gives null.
            return parseHeaderImpl(dataLine.data) ? DataLineParseResult.DUMMY_RESULT : null;
        } else {
            return null;
        }
    }

    protected DataLineParseResult parseDataLineImpl(C4_ParserState state, C4_LogParser.DataLine dataLine) throws ParserException {
        C4_Utilities.WordsList data = C4_Utilities.splitWords(dataLine.data);
        final int fieldsCount = data.size();
        // For example, a 7-word line uses only a layout defined from a 7-column header; when no
        // layout has that count, the result is null.
        final List<? extends Field> fields = fieldsMap.get(fieldsCount);
        if (fields == null) {
            return null;
        }

        final List<? extends Field> aliasedFields = aliasedFieldsMap.get(fieldsCount);
        final T record;
        Field field = null;
        int i = 0;
        CharSequence value = null;
        try {
            Constructor<T> contructor = klass.getDeclaredConstructor();
            record = contructor.newInstance();
            for (; i < fieldsCount; i++) {
                // Columns with no field, and values that are just ":", leave the record's default
                // value in place.
                if ((field = fields.get(i)) == null || ":".contentEquals(value = data.get(i))) {
                    continue;
                }
                accessor.setFieldValueFromString(record, field, value);
                if (aliasedFields != null && (field = aliasedFields.get(i)) != null) {
                    accessor.setFieldValueFromString(record, field, value);
                }
            }
        } catch (Exception ex) {
            // Failures while creating the record or converting a value report the value and field
            // reached at that point.
            throw new ParserException("Cannot assign value '" + value + "' to field " + field + ". " + ex.getMessage());
        }

        // A ParserException from the subclass hooks is rethrown unchanged; any other Throwable,
        // including an Error, becomes a ParserException carrying its message.
        try {
            computeCalculatedFields(record);
            accessor.resolveDefinedFields(record);
            return new DataLineParseResult(record);
        } catch (ParserException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new ParserException(ex.getMessage());
        }
    }

    protected void computeCalculatedFields(T record) throws ParserException {
    }

    /**
     * Stores a layout that may contain null columns. Aliases are looked up with getField on the
     * declaring class, so an alias must name a public field; an unknown alias aborts with
     * InternalError.
     */
    protected void defineFields(List<Field> fields) throws ParserException {
        fieldsMap.put(fields.size(), Collections.unmodifiableList(fields));
        List<Field> aliasedFields = new ArrayList<>(fields.size());
        boolean hasAliasedFields = false;
        for (Field f : fields) {
            Field aliasField = null;
            if (f != null && f.isAnnotationPresent(C4_GCLogRecordField.class)) {
                C4_GCLogRecordField a = f.getAnnotation(C4_GCLogRecordField.class);
                String aliasFieldName = a.alias();
                if (!aliasFieldName.isEmpty()) {
                    try {
                        aliasField = f.getDeclaringClass().getField(aliasFieldName);
                        hasAliasedFields = true;
                    } catch (NoSuchFieldException | SecurityException ex) {
                        throw new InternalError("Wrong mapsTo annotation for " + f.getDeclaringClass() + "." + f.getName());
                    }
                }
            }
            aliasedFields.add(aliasField);
        }
        if (hasAliasedFields) {
            aliasedFieldsMap.put(fields.size(), Collections.unmodifiableList(aliasedFields));
        }
        C4_ParseReplaySupport.replay(data_marker);
    }

    protected boolean shouldHandleFieldsWithKnownDelimiters() {
        return false;
    }

    /**
     * When enabled, every ':' becomes '=', and when there are at least two single quotes, spaces
     * inside the first quoted part become '='. For example, "a:b 'x y' c" becomes "a=b 'x=y' c".
     */
    protected String handleKnownDelimitersInFields(String data) {
        if (!shouldHandleFieldsWithKnownDelimiters()) {
            return data;
        }
        if (data.contains(":")) {
            data = data.replace(':', '=');
        }
        if (data.contains("'")) {
            String[] chunks = data.split("'", 3);
            if (chunks.length == 3) {
                data = String.join("", chunks[0], "'", chunks[1].replace(' ', '='), "'", chunks[2]);
            }
        }
        return data;
    }

    /**
     * init_impl runs first, then every stored layout is dropped, so data lines give null until a
     * header defines a layout again.
     */
    @Override
    public final void init(Lookup lookup) {
        init_impl(lookup);
        fieldsMap.clear();
        aliasedFieldsMap.clear();
    }

    protected void init_impl(Lookup lookup) {
    }

    /**
     * Returns null when no layout of that column count is stored.
     */
    List<Field> getFields(int cnt) {
        return fieldsMap.get(cnt);
    }

    List<Field> getAliasedFields(int cnt) {
        return aliasedFieldsMap.get(cnt);
    }

}
