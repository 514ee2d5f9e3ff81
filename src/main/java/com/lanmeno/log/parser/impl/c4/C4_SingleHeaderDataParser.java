package com.lanmeno.log.parser.impl.c4;

import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Implementation of {@link C4_DataLineParser} facilitating a case of (single line) header and a single data lineParser
 * With use of this class it's not allowed for a single prefix to appear more than once.<br>
 * In case a model requires such behaviour it must extend {@link C4_DataLineParser}
 * @see C4_DataLineParser
 */
public abstract class C4_SingleHeaderDataParser<R extends C4_LogRecord> extends C4_DataLineParser<R> {

    public C4_SingleHeaderDataParser(Class<R> klass) {
        super(klass);
    }

    @Override
    public Collection<String> getPrefixes() {
        // Both markers are registered, so this one parser receives the header line and the data
        // lines.
        return Arrays.asList(header_marker, data_marker);
    }

    @Override
    protected final Map<String, Field> init_fields() {
        Map<String, Field> map = new HashMap<>();
        // Uses only public fields, inherited ones included. If two fields share a header name,
        // which one is kept depends on reflection order.
        for(Field field : klass.getFields()) {
            if (field.isAnnotationPresent(C4_GCLogRecordField.class))
                map.put(field.getAnnotation(C4_GCLogRecordField.class).header(), field);
        }
        return Collections.unmodifiableMap(map);
    }


    /**
     * Implementation of {@link C4_DataLineParser#parseHeaderImpl(String)} method. It accesses single header allowed
     * for the implementing class.
     */
    @Override
    protected boolean parseHeaderImpl(final String header) throws ParserException {
        final String[] fields = header.split("[\t ]+");
        final List<Field> header_arr = new ArrayList<>();
        // Unknown column names become null entries, so field positions stay aligned with the data
        // words. Example: "a b" with only a known gives [a's field, null].
        for (String field : fields)
            header_arr.add(hdr_to_fld.getOrDefault(field, null));
        defineFields(header_arr);
        return true;
    }

    /**
     * Returns an appropriate "fallback" header for given log model implementing class.
     * @see C4_SingleHeaderDataParser#applyFallbackHeader()
     * @return a fallback header (an example from log representing appropriate table format)
     */
    protected String getFallbackHeader() {
        // Null means there is no fallback, and applyFallbackHeader then returns false.
        return null;
    }

    /**
     * This method calls {@link C4_DataLineParser#parseHeaderImpl} implementation with a data line read from
     * {@link C4_SingleHeaderDataParser#getFallbackHeader()} Used for "replay/retry" purposes.
     * @return true if successful
     * @throws ParserException in case reading fallback header failed.
     */
    protected boolean applyFallbackHeader() throws ParserException {
        final String fallbackHeader = getFallbackHeader();
        final C4_LogParser.DataLine header;
        // The fallback must be a whole "[marker col col]" line. Only its data part, after the
        // marker, is parsed as the header.
        if(Objects.nonNull(fallbackHeader) && Objects.nonNull(header = C4_LogParser.DataLine.parse(fallbackHeader))) {
            return parseHeaderImpl(header.data);
        }
        return false;
    }

}
