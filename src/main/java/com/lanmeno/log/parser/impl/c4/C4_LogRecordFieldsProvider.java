/*
 * Maps a character position in a shown log line to the record field it displays, and maps a set of
 * fields back to their text spans. The line is parsed again through C4_LogParser's static
 * raw-string parsing and DataLine, so it uses whatever line format the last created parser settled
 * on. The parsers registered for the prefix are then asked for a field list that fits the line's
 * word count. The position's word number selects the field.
 */
package com.lanmeno.log.parser.impl.c4;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.spi.LogRecordFieldsProvider;
import com.lanmeno.log.parser.api.LogLineWithTime;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogLineParser;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;
import com.lanmeno.log.parser.impl.c4.utils.C4_Utilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class C4_LogRecordFieldsProvider implements LogRecordFieldsProvider {


    @Override
    public Field getFieldAtChar(Class<? extends LogRecord> recordClass, CharSequence plainText, int charIndex) {
        return getFieldAtChar(recordClass, plainText, charIndex, false);
    }

    /**
     * With aliased set, which getFieldsBounds does, a parser's aliased field list is checked first
     * for each word count.
     */
    private Field getFieldAtChar(Class<? extends LogRecord> recordClass, CharSequence plainText, int charIndex, boolean aliased) {
        // Avoid pointless callers
        if (plainText.length() == 0 || charIndex < 0 || charIndex >= plainText.length()) {
            return null;
        }

        char c = plainText.charAt(charIndex);
        // Spaces, colons and brackets separate values and never belong to a field.
        if (Character.isWhitespace(c) || c == ':' || c == '[' || c == ']') {
            return null;
        }

        // Skip any leading whitespace - adjust index accordingly
        int idx = 0;
        while (Character.isWhitespace(plainText.charAt(idx))) idx++;
        // The character at charIndex is not whitespace, so the skip stops at or before it, and
        // charIndex stays inside the trimmed text.
        if (idx > 0) {
            plainText = plainText.subSequence(idx, plainText.length());
            charIndex -= idx;
        }

        LogLineWithTime logLineWithTime = C4_LogParser.parseRawString(plainText);
        if (logLineWithTime == null) {
            return null;
        }

        C4_LogParser.DataLine line = C4_LogParser.DataLine.parse(logLineWithTime.getData());
        if (line == null) {
            return null;
        }

        Set<C4_LogLineParser> parsers = C4_LogLineParserProvider.getParsers(line);
        if (parsers == null) {
            return null;
        }

        // Makes charIndex relative to line.data. The 2 covers the opening bracket and the space
        // after the prefix. Example: in "[GCHH a b ]" with data starting at 0, 'a' at 6 becomes 0.
        charIndex -= logLineWithTime.getDataStartIndex() + line.prefix.length() + 2; // 2==[]

        if (charIndex < 0) {
            return null;
        }
        // -1 means not yet counted; the word number is computed once and reused for every later
        // parser.
        int wordIndex = -1;

        for (C4_LogLineParser parser : parsers) {
            if (parser instanceof C4_DataLineParser) {
                C4_DataLineParser<? extends C4_LogRecord> lineParser = (C4_DataLineParser<? extends C4_LogRecord>) parser;

                String updatedDataLine = lineParser.handleKnownDelimitersInFields(line.data);
                if (!updatedDataLine.equals(line.data)) {
                    line = new C4_LogParser.DataLine(line.prefix, updatedDataLine);
                }

                C4_Utilities.WordsList words = C4_Utilities.splitWords(line.data);
                int num = words.size();

                // The field layout depends on the word count. Null means this parser has no layout
                // for that count, so the next parser is tried.
                List<Field> fields = lineParser.getFields(num);

                if (fields == null) continue;

                List<Field> aliasedFields = aliased ? lineParser.getAliasedFields(num) : null;

                if (wordIndex < 0)
                    wordIndex = getWordIndex(charIndex, line);

                // An aliased field, when present for the word, takes precedence over the plain
                // one.
                Field field = aliasedFields == null ? null : aliasedFields.get(wordIndex);
                if (field == null) {
                    field = fields.get(wordIndex);
                }

                // Accepted only if the field is declared by recordClass or one of its supertypes.
                if (field != null && field.getDeclaringClass().isAssignableFrom(recordClass)) {
                    return field;
                }

            }
        }

        return null;
    }

    /**
     * @return index of word, or -1 if before the beginning of the first word
     */
    private int getWordIndex(int charIndex, C4_LogParser.DataLine line) {
        int word_index = -1;
        boolean inWord = false;
        for (int i = 0; i <= charIndex; ++i) {
            char c = line.data.charAt(i);
            switch (c) {
                case ' ':
                    inWord = false;
                    break;
                case ':':
                    inWord = false;
                    word_index++;
                    break;
                default:
                    if (!inWord) {
                        inWord = true;
                        word_index++;
                    }
                    break;
            }
        }
        return word_index;
    }

    @Override
    public List<TextBounds> getFieldsBounds(Class<? extends LogRecord> recordClass, CharSequence plainText, Collection<Field> fields) {
        List<TextBounds> result = new ArrayList<>();

        Set<Field> filedsSet = new HashSet<>(fields);

        int len = plainText.length();
        int pos = 0;

        while (pos < len && !filedsSet.isEmpty()) {

            Field f = getFieldAtChar(recordClass, plainText, pos,true);

            if (filedsSet.remove(f)) {
                int start = pos;
                do {
                    // The end of the text acts as a space, so a field running to the last
                    // character still gets its span.
                    char c = pos == len ? ' ' : plainText.charAt(pos);
                    if (Character.isWhitespace(c) || c == ':' || c == ']') {
                        result.add(new TextBounds(start, pos));
                        break;
                    }
                    pos++;
                } while (true);
            }

            // Moves past the separator that closed the span, or on to the next character.
            pos++;
        }


        return result;
    }

}
