package com.lanmeno.log.model.spi;

import com.lanmeno.log.model.api.LogRecord;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

/**
 * Maps the text of a log line to the record fields it was parsed into.
 */
public interface LogRecordFieldsProvider {

    /**
     * The field whose value covers the character at charIndex, or null.
     */
    Field getFieldAtChar(Class<? extends LogRecord> recordClass, CharSequence plainText, int charIndex);

    /**
     * The bounds of the values of the given fields in the text, in text order.
     */
    List<TextBounds> getFieldsBounds(Class<? extends LogRecord> recordClass, CharSequence plainText, Collection<Field> fields);

    final class TextBounds {

        private final int start;
        private final int end;

        /**
         * @param end exclusive
         */
        public TextBounds(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }
}
