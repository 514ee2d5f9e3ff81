/*
 * Builds records of one class from single log lines, configured by that class's
 * GCLogFieldsLineDataParserParams. The constructor reads the annotation and the
 * LogLineField-marked public fields once. parseDataChunk then fills a fresh record for each line,
 * either from prefix-keyed tokens or from regex groups, and writes the values through the
 * inherited accessor.
 */
package com.lanmeno.log.parser.impl.support;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.parser.impl.LogLineParser;
import com.lanmeno.log.parser.impl.spi.annotations.GCLogFieldsLineDataParserParams;
import com.lanmeno.log.parser.spi.ParserState;
import com.lanmeno.log.parser.spi.annotations.LogLineField;
import com.lanmeno.log.parser.utils.CharSequenceTokenizer;
import com.lanmeno.log.parser.utils.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SingleLineRecordParser<T extends LogRecord,S extends ParserState> extends LogLineParser<T, S> {
    private final CharSequenceTokenizer tokenizer;
    private final Pattern regex;
    private final Map<CharSequence, Field> prefixToField = new HashMap<>();
    private final List<Field> fields  = new ArrayList<>();
    private final Supplier<T> lineFactory;

    @SuppressWarnings("unchecked")
    public SingleLineRecordParser(Class<T> lineClass) {
        GCLogFieldsLineDataParserParams annotation = null;
        // Walks up the superclass chain, so a subclass inherits its parent's annotation; the
        // nearest annotated class wins.
        for (Class<?> c = lineClass; c != null; c = c.getSuperclass()) {
            annotation = c.getAnnotation(GCLogFieldsLineDataParserParams.class);
            if (annotation != null) {
                break;
            }
        }
        if (annotation == null) {
            throw new IllegalArgumentException("GCLogFieldsLineDataParserParams annotation is not defined for class " + lineClass);
        }
        tokenizer = annotation.separators().isEmpty() ? null : new CharSequenceTokenizer(annotation.separators());
        regex = annotation.regex().isEmpty() ? null : Pattern.compile(annotation.regex());
        // getFields() covers public fields only, inherited ones included. Fields with a prefix are
        // looked up by token. The rest are kept in getFields() order, and regex groups are
        // assigned to them in that order.
        for (Field field : lineClass.getFields()) {
            LogLineField lineField = field.getAnnotation(LogLineField.class);
            if (lineField != null) {
                if (!lineField.prefix().isEmpty()) {
                    prefixToField.put(lineField.prefix(), field);
                } else {
                    fields.add(field);
                }
            }
        }
        try {
            // The no-arg constructor is resolved once here and wrapped as a factory. If invoking
            // it fails later, the failure is logged and rethrown as InternalError.
            Constructor<T> lineConstructor = lineClass.getDeclaredConstructor();
            lineFactory = ()->{
                try {
                    return lineConstructor.newInstance();
                } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                    Logger.getLogger(SingleLineRecordParser.class.getName()).log(Level.SEVERE, null, ex);
                    throw new InternalError("Should not happen");
                }
            };
        } catch (NoSuchMethodException | SecurityException ex) {
            throw new IllegalArgumentException("Class "+lineClass+ " has to have a declared constructor with no arguments");
        }
    }

    @Override
    public List<T> parseDataChunk(CharSequence line) {
        try {
            // When both separators and regex are set, the separators take precedence and the regex
            // is never used.
            if (tokenizer != null) {
                T o = lineFactory.get();
                tokenizer.init(line);
                while (tokenizer.hasMoreTokens()) {
                    CharSequence tok = TextUtils.trim(tokenizer.nextToken());
                    // A token equal to a field's prefix makes the next token that field's value.
                    // E.g. with separators " =" and prefix "size", the line "size=12" sets that
                    // field from "12". Tokens that match no prefix are skipped.
                    Field fld = prefixToField.get(tok);
                    if (fld != null) {
                        tok = TextUtils.trim(tokenizer.nextToken());
                        accessor.setFieldValueFromString(o, fld, tok);
                    }
                }
                return Collections.singletonList(o);
            } else if (regex != null) {
                Matcher matcher = regex.matcher(line);
                if (matcher.matches()) {
                    T o = lineFactory.get();
                    // Group i+1 goes to the i-th unprefixed field, because group 0 is the whole
                    // match.
                    for (int i = 0; i < matcher.groupCount(); i++) {
                       accessor.setFieldValueFromString(o, fields.get(i), matcher.group(i + 1));
                    }
                    return Collections.singletonList(o);
                }
            }
            // Returns null when the regex did not match the whole line. With neither option
            // configured, every line yields a fresh empty record.
            if (regex != null)
                return null;
            else
                return Collections.singletonList(lineFactory.get());
        } catch (SecurityException | IllegalArgumentException ex) {
            Logger.getLogger(SingleLineRecordParser.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }


}
