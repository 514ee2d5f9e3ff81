/*
 * Base for parsers that turn a chunk of log text into a list of records of type T, with a hook
 * that runs on each parsed record and receives the shared parser state. Subclasses get
 * LogRecordFieldSetter objects from fieldSetter to write into a public field of a record class. A
 * setter takes either an already typed value or a string, which it converts through a static
 * fromString(String, LogUnits) method on the field's type. Both routes end in the shared
 * LogDataFieldsAccessor.
 */
package com.lanmeno.log.parser.impl;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.spi.ParserState;
import com.lanmeno.log.parser.support.LogDataFieldsAccessor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public abstract class LogLineParser<T extends LogRecord, S extends ParserState> {

    protected final LogDataFieldsAccessor accessor;

    public LogLineParser() {
        this.accessor = LogDataFieldsAccessor.getInstance();
    }
    
    /**
     * PrefixedLinesParser treats a null return the same way as a thrown ParserException: the chunk
     * is not recognised and the next parser is tried.
     */
    public abstract List<T> parseDataChunk(CharSequence cs) throws ParserException;
    
    
    /**
     * Called once for each record after a successful parse, with the shared state; the default
     * does nothing.
     */
    public void postProcessRecord(T data, S timestamps) {
    }
    
    /**
     * Uses getField, so inherited public fields are found too; throws NoSuchMethodException when
     * the field's type has no static fromString(String, LogUnits).
     */
    protected final <R> LogRecordFieldSetter<R> fieldSetter(Class<? extends LogRecord> klass, String field_name) throws NoSuchFieldException, NoSuchMethodException {
        return new LogRecordFieldSetter<>(klass.getField(field_name));
    }
    
    public final static class LogRecordFieldSetter<T> {

        private final LogDataFieldsAccessor accessor;
        private final Field field;
        private final Method fromString;

        private LogRecordFieldSetter(Field field) throws NoSuchMethodException {
            this.accessor = LogDataFieldsAccessor.getInstance();
            this.field = field;
            // The converter is resolved once here, so a field type without it fails when the
            // setter is built, before any line is parsed.
            fromString = field.getType().getMethod("fromString", String.class, LogUnits.class);
        }

        public T assign(LogRecord record, T data) throws IllegalArgumentException {
            accessor.setFieldValue(record, field, data);
            return data;
        }

        /**
         * Converts the string with LogUnits.UNSPECIFIED as the units.
         */
        public T assign(LogRecord record, String data) throws IllegalArgumentException, InvocationTargetException, IllegalAccessException {
            return assign(record, data, LogUnits.UNSPECIFIED);
        }

        public T assign(LogRecord record, String data, LogUnits units) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException 
        {
            // fromString is static, hence the null receiver; the converted value is then stored
            // through the typed assign.
            return assign(record, (T) fromString.invoke(null, data, units));
        }

    } // of LogRecordFieldSetter
    

}
