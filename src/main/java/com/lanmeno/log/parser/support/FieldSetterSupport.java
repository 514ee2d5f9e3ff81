/*
 * Converts text values into typed values and writes them into object fields by reflection,
 * choosing the conversion by the field's declared type. A static map is built once when the class
 * is initialized. It holds setters for primitives, their boxed forms and String, then setters
 * registered through the platform Lookup, then one shared setter for LogFieldType subtypes.
 * getSetterFor reads this map and adds LogFieldType subtypes and enums on first use; setField goes
 * through it with no default units. The built-in non-enum setters use parseAndSet, which writes
 * the field only when parsing yields a non-null value.
 */
package com.lanmeno.log.parser.support;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogFieldTypes;
import com.lanmeno.log.parser.utils.TextUtils;
import com.lanmeno.log.parser.utils.spi.FieldSetterImplementation;
import com.lanmeno.log.utils.ThrowingConsumer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.openide.util.Lookup;

public final class FieldSetterSupport {

    private FieldSetterSupport(){}
    
    /**
     * One type's conversion: parse the value, write it into the field of target, and report
     * whether it was written.
     */
    public interface FieldSetter {

        /**
         * @param units default units for the value
         * @return true if successful
         */
        boolean setField(Object target, Field field, CharSequence value, LogUnits units) throws IllegalArgumentException;
    }

    /**
     * Keys are exact classes with no lookup by supertype, which is why getSetterFor adds entries
     * for LogFieldType subtypes and enums as they are first met.
     */
    private final static Map<Class<?>, FieldSetter> setters = initSetters();

    public static FieldSetter getSetterFor(Class<?> type) {
        return setters.computeIfAbsent(type, t -> {
            // For a LogFieldType subtype this reuses the shared LogFieldType setter, and for an
            // enum it creates a new EnumSetter. Any other type maps to null, which computeIfAbsent
            // does not store, so null is returned and the lookup is repeated on the next call.
            return (LogFieldTypes.LogFieldType.class.isAssignableFrom(type)) ? setters.get(LogFieldTypes.LogFieldType.class) : (type.isEnum() ? EnumSetter.get(type) : null);
        });
    }

    /**
     * Throws IllegalArgumentException when no setter exists for the field's declared type;
     * otherwise it returns the setter's result. Default units are passed as null, so LogFieldType
     * parsing gets no units from this path.
     */
    public static boolean setField(Object inst, Field field, CharSequence value) throws IllegalArgumentException {
        return Optional.ofNullable(getSetterFor(field.getType()))
                .orElseThrow(() -> {
                    return new IllegalArgumentException("No setter for " + field.getType().getName());
                }).setField(inst, field, value, null);
    }

    /**
     * A null from parseImpl means the text could not be parsed, so setImpl is not called and the
     * field keeps its old value.
     */
    private static <T> boolean parseAndSet(CharSequence value, Function<CharSequence, T> parseImpl, ThrowingConsumer<T, Exception> setImpl) {
        T v = parseImpl.apply(value);
        if (v != null) {
            setImpl.accept(v);
            return true;
        }
        return false;
    }

    private static Map<Class<?>, FieldSetter> initSetters() {
        Map<Class<?>, FieldSetter> map = new HashMap<>();

        // Primitive
        map.put(Boolean.TYPE, (t, f, v, u) -> parseAndSet(v, TextUtils::parseBoolean, r -> f.setBoolean(t, r)));
        // Takes the first character only, so "abc" sets 'a'. An empty value gives null, and the
        // setter returns false.
        map.put(Character.TYPE, (t, f, v, u) -> parseAndSet(v, s -> s.length() > 0 ? s.charAt(0) : null, r -> f.setChar(t, r)));
        // Parsed as an int and narrowed with byteValue, so out-of-range numbers wrap: 300 becomes
        // 44.
        map.put(Byte.TYPE, (t, f, v, u) -> parseAndSet(v, TextUtils::parseInt, r -> f.setByte(t, r.byteValue())));
        map.put(Short.TYPE, (t, f, v, u) -> parseAndSet(v, TextUtils::parseShort, r -> f.setShort(t, r)));
        map.put(Integer.TYPE, (t, f, v, u) -> parseAndSet(v, TextUtils::parseInt, r -> f.setInt(t, r)));
        map.put(Long.TYPE, (t, f, v, u) -> parseAndSet(v, TextUtils::parseLong, r -> f.setLong(t, r)));
        map.put(Float.TYPE, (t, f, v, u) -> parseAndSet(v, TextUtils::parseFloat, r -> f.setFloat(t, r)));
        map.put(Double.TYPE, (t, f, v, u) -> parseAndSet(v, TextUtils::parseDouble, r -> f.setDouble(t, r)));

        // Boxed
        map.put(Boolean.class, (t, f, v, u) -> parseAndSet(v, TextUtils::parseBoolean, r -> f.set(t, r)));
        map.put(Character.class, (t, f, v, u) -> parseAndSet(v, s -> s.length() > 0 ? s.charAt(0) : null, r -> f.set(t, r)));
        map.put(Byte.class, (t, f, v, u) -> parseAndSet(v, TextUtils::parseInt, r -> f.set(t, r.byteValue())));
        map.put(Short.class, (t, f, v, u) -> parseAndSet(v, TextUtils::parseShort, r -> f.set(t, r)));
        map.put(Integer.class, (t, f, v, u) -> parseAndSet(v, TextUtils::parseInt, r -> f.set(t, r)));
        map.put(Long.class, (t, f, v, u) -> parseAndSet(v, TextUtils::parseLong, r -> f.set(t, r)));
        map.put(Float.class, (t, f, v, u) -> parseAndSet(v, TextUtils::parseFloat, r -> f.set(t, r)));
        map.put(Double.class, (t, f, v, u) -> parseAndSet(v, TextUtils::parseDouble, r -> f.set(t, r)));
        map.put(String.class, (t, f, v, u) -> parseAndSet(v, CharSequence::toString, r -> f.set(t, r)));
        
        // Registered setters go in after the built-ins, so a registration for an already-mapped
        // type replaces that setter. Later lookup results replace earlier ones for the same type.
        for (FieldSetterImplementation impl : Lookup.getDefault().lookupAll(FieldSetterImplementation.class)) {
            FieldSetter setter = map.put(impl.getType(), impl.getSetter());
        }
        
        // Put last, so this entry wins over any registered setter for LogFieldType itself. Parsing
        // uses the field's concrete subtype and the caller's units u.
        map.put(LogFieldTypes.LogFieldType.class, (t, f, v, u) -> {
            return parseAndSet(v, s -> LogFieldTypes.LogFieldType.parse(s.toString(), f.getType().asSubclass(LogFieldTypes.LogFieldType.class), u), r -> f.set(t, r));
        });

        return map;
    }

    /**
     * Upper-cases the value with Locale.US and resolves it by constant name, so "debug" matches a
     * constant named DEBUG. Enum.valueOf throws IllegalArgumentException for an unknown name, so
     * this setter never returns false. Reflective access failures are also rethrown as
     * IllegalArgumentException.
     */
    private static class EnumSetter<T extends Enum<T>> implements FieldSetter {

        private final Class<T> type;

        private EnumSetter(Class<T> type) {
            this.type = type;
        }

        @SuppressWarnings("unchecked")
        public static <T extends Enum<T>> FieldSetter get(Class<?> cls) {
            // Unchecked cast; getSetterFor calls this only for classes whose isEnum() is true.
            return new EnumSetter<T>((Class<T>)cls);
        }

        @Override
        public boolean setField(Object target, Field field, CharSequence value, LogUnits defaultUnits) throws IllegalArgumentException {
            try {
                field.set(target, Enum.valueOf(type, value.toString().toUpperCase(Locale.US)));
                return true;
            } catch (IllegalAccessException ex) {
                throw new IllegalArgumentException("Unable to parse " + type.getSimpleName());
            }
        }
    }

}
