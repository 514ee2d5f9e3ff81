/*
 * Field value types parsed from log text and convertible to doubles in requested units.
 * LogFieldType.parse finds a subclass's static fromString(String, LogUnits) by reflection and
 * caches the Method per class. Size and Duration normalize to bytes and nanoseconds.
 * DistinctValueType maps each distinct string to a sequential integer id through a
 * DistinctValuesSupport, whose label list is indexed by that id and exposed through
 * DistinctValuesLabelConverter.
 */
package com.lanmeno.log.parser.api;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.spi.LogRecordLabelConverter;
import com.lanmeno.log.parser.utils.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.OperationNotSupportedException;

public final class LogFieldTypes {

    private LogFieldTypes() {
    }

    public static abstract class LogFieldType {
        /**
         * Shared across all subclasses, keyed by concrete class, so each fromString is looked up
         * by reflection once.
         */
        private static final ConcurrentHashMap<Class<? extends LogFieldType>, Method> cache = new ConcurrentHashMap<>();

        public LogFieldType() {
        }

        /**
         * On a cache miss the method is looked up, and putIfAbsent keeps the first stored Method
         * if threads race. A missing fromString becomes an InternalError after logging. Invocation
         * failures are logged and give null, including a ParserException thrown inside fromString,
         * which arrives wrapped as InvocationTargetException; a null returned by fromString also
         * passes through.
         */
        public static <T extends LogFieldType> T parse(String info, Class<T> type, LogUnits defaultUnits) {
            try {
                Method method = cache.get(type);
                if (method == null) {
                    try {
                        method = type.getMethod("fromString", String.class, LogUnits.class);
                        cache.putIfAbsent(type, method);
                    } catch (NoSuchMethodException ex) {
                        Logger.getLogger(LogFieldTypes.class.getName()).log(Level.SEVERE, "type: " + type + "; value: " + info, ex);
                        throw new InternalError(ex.getMessage());
                    }
                }
                return (T) method.invoke(null, info, defaultUnits);
            } catch (IllegalAccessException | IllegalArgumentException | SecurityException | InvocationTargetException ex) {
                Logger.getLogger(LogFieldTypes.class.getName()).log(Level.SEVERE, "type: " + type + "; value: " + info, ex);
                return null;
            }
        }

        /**
         * Default for types with no numeric form; Size, Duration and DistinctValueType override
         * it.
         */
        public Double getDoubleValue(LogUnits targetUnits) throws OperationNotSupportedException {
            throw new OperationNotSupportedException();
        }
    }

    public final static class Size extends LogFieldType {
        private final long bytes;

        /**
         * The converted amount is a double, and the cast truncates it toward zero to whole bytes.
         */
        public static Size of(long size, LogUnits units) {
            return new Size((long) units.convertTo(size, LogUnits.BYTES));
        }

        private Size(long bytes) {
            this.bytes = bytes;
        }

        /**
         * Returns null when TextUtils.parseSize returns null, so parse can yield null without an
         * exception.
         */
        public static Size fromString(String info, LogUnits defaultUnits) throws ParserException {
            Long size = TextUtils.parseSize(info, defaultUnits);
            return size == null ? null : new Size(size);
        }

        public long getBytes() {
            return bytes;
        }

        @Override
        public String toString() {
            return String.valueOf(bytes);
        }

        @Override
        public Double getDoubleValue(LogUnits targetUnits) {
            return LogUnits.BYTES.convertTo(bytes, targetUnits);
        }

        /**
         * Plain difference with no clamping, so the result can be negative, unlike
         * Duration.subtract.
         */
        public Size subtract(Size size) {
            return new Size(bytes - size.bytes);
        }
    }

    public static class Duration extends LogFieldType implements Comparable<Duration> {
        private final long nanoseconds;

        /**
         * Negative values are clamped to zero before conversion, and the converted double is
         * truncated to whole nanoseconds.
         */
        public Duration(double value, LogUnits units) {
            this((long) units.convertTo(Math.max(0.0, value), LogUnits.NANOSECONDS));
        }

        /**
         * Clamps to zero, so a Duration built here never holds a negative count; e.g. new
         * Duration(-5) stores 0.
         */
        public Duration(long nanoseconds) {
            this.nanoseconds = Math.max(0, nanoseconds);
        }

        public static Duration fromString(String info, LogUnits defaultUnits) throws ParserException {
            return TextUtils.parseDuration(info, defaultUnits);
        }

        public long getNanos() {
            return nanoseconds;
        }

        @Override
        public String toString() {
            return String.valueOf(nanoseconds);
        }

        public Duration add(Duration duration) {
            return new Duration(this.nanoseconds + duration.nanoseconds);
        }

        public Duration subtract(Duration duration) {
            // Saturates at zero: 3ns minus 10ns gives 0 rather than -7.
            return new Duration(Math.max(0, this.nanoseconds - duration.nanoseconds));
        }

        @Override
        public int compareTo(Duration o) {
            return Long.compare(this.nanoseconds, o.nanoseconds);
        }

        @Override
        public Double getDoubleValue(LogUnits targetUnits) {
            return LogUnits.NANOSECONDS.convertTo(this.getNanos(), targetUnits);
        }
    }

    public static class DistinctValueType extends LogFieldType {
        /**
         * Sequential id handed out by DistinctValuesSupport; it is also the index of this value's
         * label.
         */
        protected final int id;

        protected DistinctValueType(int id) {
            this.id = id;
        }

        @Override
        public final Double getDoubleValue(LogUnits targetUnits) {
            return (double) id;
        }

        /**
         * Returns the stored instance for a known string. Otherwise it calls klass's public
         * constructor taking an int, passing the next id, so subclasses must declare that
         * constructor publicly. Any reflection failure surfaces as IllegalArgumentException, and
         * in that case computeIfAbsent records no label.
         */
        public static <T extends DistinctValueType> T fromString(Class<T> klass, DistinctValuesSupport<T> support, String value) {
            return support.computeIfAbsent(value, v -> {
                try {
                    return klass.getConstructor(int.class).newInstance(support.nextID());
                } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                    throw new IllegalArgumentException();
                }
            });
        }
    };

    /**
     * Interns distinct strings. values maps each string to its instance, labels holds display
     * labels in insertion order, and counter supplies ids. When ids come only from nextID inside
     * computeIfAbsent, the first new string gets id 0 with its label at index 0, and the second
     * gets 1 at index 1, which is what lets getLabel index by id.
     */
    public static final class DistinctValuesSupport<T extends DistinctValueType> {
        private final AtomicInteger counter = new AtomicInteger();
        private final List<String> labels = new ArrayList<>();
        private final Map<String, T> values = new HashMap<>();
        /**
         * Optional label overrides; when null, or when a key is absent, the label is the raw
         * string.
         */
        private final Map<String, String> valueToLabelMap;

        public DistinctValuesSupport() {
            this(null);
        }

        public DistinctValuesSupport(Map<String, String> valueToLabelMap) {
            this.valueToLabelMap = valueToLabelMap;
        }

        public T computeIfAbsent(String key, Function<String, T> mappingFunction) {
            T val = values.get(key);
            if (val == null) {
                val = mappingFunction.apply(key);
                labels.add(valueToLabel(key));
                values.put(key, val);
            }
            return val;
        }

        /**
         * Truncates the double id to an index, e.g. 2.0 gives the third label; an id with no label
         * makes ArrayList throw IndexOutOfBoundsException.
         */
        public String getLabel(double value) {
            return labels.get((Double.valueOf(value)).intValue());
        }

        /**
         * Returns a new array each call, so later additions do not appear in an array already
         * returned.
         */
        public String[] getLabels() {
            return labels.toArray(new String[0]);
        }

        private int nextID() {
            return counter.getAndIncrement();
        }

        private String valueToLabel(String value) {
            String label = valueToLabelMap == null ? null : valueToLabelMap.get(value);
            return (label == null) ? value : label;
        }
    }

    /**
     * Adapts a DistinctValuesSupport to LogRecordLabelConverter, so the ids returned by
     * getDoubleValue convert back to their labels.
     */
    public static class DistinctValuesLabelConverter<T extends DistinctValueType> implements LogRecordLabelConverter {
        private final DistinctValuesSupport<T> support;

        protected DistinctValuesLabelConverter(DistinctValuesSupport<T> support) {
            this.support = support;
        }

        @Override
        public final String convert(double value) {
            return support.getLabel(value);
        }

        @Override
        public final String[] getLabels() {
            return support.getLabels();
        }
    }
}
