/*
 * Defines the base type for parsed log records: public instance fields hold the values, and two
 * per-instance bitmaps record which of them are defined. Per-class metadata (DataClassData) is
 * built lazily by reflection on the first write through getDataClassData and cached in static
 * maps. It tracks the fields carrying LogRecordField, directly or through a meta-annotation, with
 * each field's bit index, string setter, default units and dependencies. The static block installs
 * a LogDataFieldsAccessor that parsers use to write fields and to infer which calculated fields
 * are defined. isFieldDefined, toString and isFieldDependsOn read the metadata map without
 * creating it, so a value must be set through setFieldValue or the accessor first.
 */
package com.lanmeno.log.model.api;

import com.lanmeno.log.parser.api.LogFieldTypes;
import com.lanmeno.log.parser.spi.annotations.LogLineField;
import com.lanmeno.log.parser.spi.annotations.LogRecordCalculatedField;
import com.lanmeno.log.parser.spi.annotations.LogRecordField;
import com.lanmeno.log.parser.support.FieldSetterSupport;
import com.lanmeno.log.parser.support.LogDataFieldsAccessor;
import com.lanmeno.log.parser.support.TimeAdjustmentSupport;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.naming.OperationNotSupportedException;

public abstract class LogRecord {

    /**
     * Per-class field metadata, filled through getDataClassData on the first write for that class.
     */
    private static final Map<Class<? extends LogRecord>, DataClassData> dataMap = new HashMap<>();
    /**
     * Per-class cache of getAllFields results.
     */
    private static final Map<Class<? extends LogRecord>, List<Field>> fields = new HashMap<>();

    private RelativeTimestamp logRelativeTimestamp;
    private int logLineNumber;

    /**
     * Bit i set means the tracked field with index i (0 to 63) is defined for this record.
     */
    private long bitmap1;

    /**
     * Defined flags for tracked fields past the first 64, addressed through the negative indexes
     * made in FieldInfo.
     */
    private long bitmap2 = 0;

    /**
     * Caches getFieldUnits results by Field, since finding the units needs reflective annotation
     * calls.
     */
    private static final ConcurrentHashMap<Field, LogUnits> unitsCache;

    static {
        init(null);
        LogDataFieldsAccessor.setInstance(new LogDataFieldsAccessor()
        {
            @Override
            public void resolveDefinedFields(LogRecord data) {
                final Class<? extends LogRecord> klass = data.getClass();
                final DataClassData dcd = dataMap.get(klass);
                // Sets every tracked field's flag to the resolved result. A flag that is already
                // set stays set, because resolveField returns true for it.
                dcd.keySet().forEach((fi) -> dcd.setDefined(data, fi, resolveField(data, dcd, fi)));
            }

            // A field counts as defined if its flag is set. Otherwise it is undefined if it is a
            // primary (LogLineField) field, and defined only if every dependency resolves. A
            // dependency that failed to resolve by name (null) or is not tracked makes it
            // undefined, and a non-primary field with no dependencies counts as defined.
            private boolean resolveField(LogRecord inst, DataClassData dcd, Field field) {
                if (inst.isFieldDefined(field)) {
                    return true;
                }
                if (inst.isPrimaryField(field)) {
                    return false;
                }
                FieldInfo ffi = dcd.get(field);
                for (Field dep : ffi.dependsOn) {
                    if (dep == null || !dcd.containsKey(dep) || !resolveField(inst, dcd, dep)) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void setFieldValue(LogRecord instance, Field field, Object value) throws IllegalArgumentException {
                instance.setFieldValue(field, value);
            }

            @Override
            public void setFieldValueFromString(LogRecord instance, Field field, CharSequence value) throws IllegalArgumentException {
                try {
                    DataClassData dcd = getDataClassData(instance.getClass());
                    FieldInfo ffi = dcd.get(field);
                    // The setter parses the text into the field using the field's default units.
                    // The defined flag is set only when it reports success; on failure the flag
                    // keeps its previous value.
                    if (ffi.setter.setField(instance, field, value, ffi.defaultUnits)) {
                        dcd.setDefined(instance, field, true);
                    }
                } catch (SecurityException ex) {
                    throw new InternalError("Should not happen");
                }
            }

        });
        unitsCache = new ConcurrentHashMap<Field, LogUnits>();
    }

    public LogRecord() {
        bitmap1 = 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append(":");
        // Lists all public fields, inherited ones included. Tracked fields that are not defined
        // print as "-"; untracked fields always print their value.
        for (Field field : getClass().getFields()) {
            try {
                sb.append(" ").append(field.getName()).append(": ");
                sb.append(!dataMap.get(getClass()).containsKey(field) || isFieldDefined(field) ? field.get(this) : "-");
                sb.append(",");
            } catch (IllegalArgumentException | IllegalAccessException ex) {
                Logger.getLogger(LogRecord.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Drops the trailing comma, or the colon when there are no public fields.
        return sb.substring(0, sb.length() - 1);
    }

    public List<Field> getAllFields() {
        // Uses getDeclaredFields, so only public non-static fields declared on the concrete class
        // itself are listed, not inherited ones; init uses getFields and does include them.
        return fields.computeIfAbsent(getClass(), LogRecord::getFieldsImpl);
    }

    /**
     * Subclasses override these hooks to describe their fields; the defaults give the Java field
     * name, no notes, no spec and no source fields.
     */
    protected String getFieldShortDescription(Field field) {
        return getFieldName(field);
    }

    protected List<String> getFieldNotes(Field field) {
        return Collections.<String> emptyList();
    }

    protected String getFieldName(Field field) {
        return field.getName();
    }

    protected String getFieldSpec(Field field) {
        return null;
    }

    protected Set<Field> getDerivedFromFields(Field field) {
        return Collections.<Field> emptySet();
    }

    public static LogUnits getFieldUnits(final Field field) {
        // Takes the first annotation on the field that has a defaultUnits() method returning
        // LogUnits. Annotations without that method throw and are skipped; if none match, the
        // result is UNSPECIFIED.
        return unitsCache.computeIfAbsent(field, id -> {
            for (Annotation annotation : field.getAnnotations()) {
                try {
                    Method m = annotation.annotationType().getMethod("defaultUnits");
                    Object ret = m.invoke(annotation);
                    if (ret instanceof LogUnits) {
                        return (LogUnits) ret;
                    }
                } catch (NoSuchMethodException | SecurityException |
                        IllegalAccessException | IllegalArgumentException |
                        InvocationTargetException e) {
                }
            }
            return LogUnits.UNSPECIFIED;
        });
    }

    public final FieldDescription getFieldDescription(final Field field) {
        // The returned description calls the overridable hooks on every access instead of copying
        // their values.
        return new FieldDescription() {

            @Override
            public String shortDescription() {
                return getFieldShortDescription(field);
            }

            @Override
            public List<String> notes() {
                return getFieldNotes(field);
            }

            @Override
            public String name() {
                return getFieldName(field);
            }

            @Override
            public LogUnits units() {
                return getFieldUnits(field);
            }

            @Override
            public Set<Field> derivedFromFields() {
                return getDerivedFromFields(field);
            }

            @Override
            public String fieldSpec() {
                return getFieldSpec(field);
            }
        };
    }

    private static List<Field> getFieldsImpl(Class<? extends LogRecord> klass) {
        return Arrays.stream(klass.getDeclaredFields())
                .filter(f -> Modifier.isPublic(f.getModifiers()) && !Modifier.isStatic(f.getModifiers()))
                .collect(Collectors.toList());
    }

    /**
     * Gives each field carrying LogRecordField, or an annotation whose own type carries it, the
     * next bit index in getFields order, so a class with three such fields uses indexes 0, 1 and
     * 2. A null class yields null.
     */
    private static DataClassData init(Class<? extends LogRecord> k) {
        if (k == null) {
            return null;
        }
        final DataClassData classData = new DataClassData();
        int idx = 0;
        for (Field field : k.getFields()) {
            boolean has_annotation = field.getAnnotation(LogRecordField.class) != null
                    || Arrays.stream(field.getAnnotations())
                    .map(a -> a.annotationType())
                    .map(t -> t.getAnnotation(LogRecordField.class))
                    .anyMatch(a -> a != null);
            if (has_annotation) {
                classData.put(field, new FieldInfo(k, field, idx++));
            }
        }
        return classData;
    }

    private static DataClassData getDataClassData(Class<? extends LogRecord> klass) {
        return dataMap.computeIfAbsent(klass, LogRecord::init);
    }

    /**
     * Logs and returns null when the class has no public field with that name.
     */
    protected static Field getField(Class<? extends LogRecord> k, String name) {
        try {
            return k.getField(name);
        } catch (NoSuchFieldException | SecurityException ex) {
            Logger.getLogger(LogRecord.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public final int getLogLineNumber() {
        return logLineNumber;
    }

    protected PhaseInfoList getEventPhasesImpl() {
        return UnmodifiablePhaseInfoList.EMPTY;
    }

    public final PhaseInfoList getEventPhases() {
        // Every call wraps the subclass list in a fresh snapshot copy whose get rejects later
        // changes.
        return new UnmodifiablePhaseInfoList(getEventPhasesImpl());
    }

    public final RelativeTimestamp getLogRelativeTimestamp() {
        // The stored timestamp stays raw; the current adjustment from TimeAdjustmentSupport is
        // applied on each read.
        return TimeAdjustmentSupport.adjust(logRelativeTimestamp);
    }

    public final double getLogRelativeTimestamp(TimeUnit timeUnit) {
        return getLogRelativeTimestamp().getInUnits(timeUnit);
    }

    public final RelativeTimestamp getEventRelativeTimestamp() {
        // Returns null when the subclass reports no event timestamp; the TimeUnit overload below
        // needs a non-null one.
        return Optional.ofNullable(getEventRawRelativeTimestamp())
                .map(TimeAdjustmentSupport::adjust)
                .orElse(null);
    }

    public final double getEventRelativeTimestamp(TimeUnit timeUnit) {
        return getEventRelativeTimestamp().getInUnits(timeUnit);
    }

    public final RelativeTimestamp getEventRawRelativeTimestamp() {
        return getEventRelativeTimestampEx();
    }

    /**
     * Subclasses override this to give the event time when it differs from the log line time; the
     * default is the log line timestamp.
     */
    protected RelativeTimestamp getEventRelativeTimestampEx() {
        return logRelativeTimestamp;
    }

    /**
     * The field must be tracked for this class, since its FieldInfo supplies the bit index.
     */
    public final boolean isFieldDefined(Field field) {
        return dataMap.get(getClass()).isDefined(this, field);
    }

    public final boolean isFieldDependsOn(Field field1, Field field2) {
        DataClassData dcd = dataMap.get(getClass());
        // Checks direct dependencies only, not dependencies of dependencies; an untracked field1
        // yields false.
        FieldInfo ffi = dcd.get(field1);
        if (ffi != null) {
            for (Field f : ffi.dependsOn) {
                if (field2.equals(f)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static LogRecord cast(Object record) {
        return (record instanceof LogRecord) ? (LogRecord) record : null;
    }

    protected final void setFieldValue(Field field, Object value) throws IllegalArgumentException {
        try {
            DataClassData dcd = getDataClassData(getClass());
            // The value is written first and the flag set afterwards, so a failed reflective write
            // logs and leaves the field marked as before.
            field.set(this, value);
            dcd.setDefined(this, field, true);
        } catch (SecurityException | IllegalAccessException ex) {
            Logger.getLogger(LogRecord.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public Double getDoubleValue(Field fld, LogUnits targetUnits) {
        if (isFieldDefined(fld)) {
            final Object val = getFieldValue(fld);
            if (val instanceof Number) {
                try {
                    // Converts from the field's declared units to the target units. If conversion
                    // throws, the error is logged and the method falls through to return null.
                    return getFieldUnits(fld).convertTo(((Number) val).doubleValue(), targetUnits);
                } catch (IllegalArgumentException ex) {
                    Logger.getLogger(LogRecord.class.getName()).log(Level.SEVERE, String.format(
                            "Exception while converting data for record of type %s, field %s: %s",
                            getClass().getName(), fld.getName(), ex));
                }
            }
            if (val instanceof LogFieldTypes.LogFieldType) {
                try {
                    // Values of log-specific field types do their own unit conversion.
                    return ((LogFieldTypes.LogFieldType) val).getDoubleValue(targetUnits);
                } catch (OperationNotSupportedException ex) {
                    Logger.getLogger(LogRecord.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                }
            }
        }
        return null;
    }

    public Object getFieldValue(Field fld) {
        try {
            return fld.get(this);
        } catch (IllegalArgumentException | IllegalAccessException ex) {
            Logger.getLogger(LogRecord.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public String getFieldValueAsString(Field fld) {
        Object value = getFieldValue(fld);
        if (value instanceof Double || value instanceof Float) {
            // Floating values print with at most four decimals and no trailing zeros, e.g. 3.14159
            // gives "3.1416" and 2.0 gives "2".
            DecimalFormat df = new DecimalFormat("#.#");
            df.setMaximumFractionDigits(4);
            return df.format(value);
        }
        return (value != null) ? value.toString() : null;
    }

    /**
     * Primary fields are those read straight from the log line; resolveField never infers them
     * from dependencies.
     */
    protected boolean isPrimaryField(Field field) {
        return field.getAnnotation(LogLineField.class) != null;
    }

    /**
     * Writes to the record passed in, not to this one. A null timestamp becomes zero minutes.
     */
    void setLineNumberAndRelativeLogTimestamp(LogRecord line, int logLineNumber, RelativeTimestamp logTimestamp) {
        line.logRelativeTimestamp = logTimestamp == null ? RelativeTimestamp.of(0d, TimeUnit.MINUTES) : logTimestamp;
        line.logLineNumber = logLineNumber;
    }

    /**
     * Per-field metadata built once per class: the bit index, the string setter for the field's
     * type, default units and the fields it is calculated from.
     */
    private static class FieldInfo {

        private final FieldSetterSupport.FieldSetter setter;
        private final int idx;
        private final LogUnits defaultUnits;
        private final Field[] dependsOn;

        private FieldInfo(Class<? extends LogRecord> klass, Field field, int idx) {
            // Indexes 0 to 63 address bitmap1; larger ones become negative and address bitmap2,
            // e.g. 64 gives -1, which is bit 1 of bitmap2.
            this.idx = (idx <= 63) ? idx : (63 - idx);
            setter = FieldSetterSupport.getSetterFor(field.getType());
            if (setter == null) {
                // Every tracked field must have a setter for its Java type; otherwise building the
                // class metadata fails.
                throw new InternalError("Unhandled type " + field.getType() + " of a field " + field.getName());
            }
            final LogRecordCalculatedField logRecordCalculatedFieldAnnotation = field.getAnnotation(LogRecordCalculatedField.class);
            if (logRecordCalculatedFieldAnnotation == null) {
                dependsOn = new Field[0];
            } else {
                final String[] dependsOn_names = logRecordCalculatedFieldAnnotation.deps();
                dependsOn = new Field[dependsOn_names.length];
                int i = 0;
                for (String dep : dependsOn_names) {
                    try {
                        // A dependency name that does not match a public field is logged and
                        // leaves a null slot, which resolveField treats as unresolved.
                        dependsOn[i++] = klass.getField(dep);
                    } catch (NoSuchFieldException | SecurityException ex) {
                        Logger.getLogger(LogRecord.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            final LogLineField logLineFieldAnnotation = field.getAnnotation(LogLineField.class);
            // Only LogLineField supplies default units for string parsing; other fields parse with
            // UNSPECIFIED.
            defaultUnits = (logLineFieldAnnotation == null) ? LogUnits.UNSPECIFIED : logLineFieldAnnotation.defaultUnits();
        }

    }

    /**
     * Maps each tracked field to its FieldInfo and reads and writes that field's defined bit in a
     * record.
     */
    private static class DataClassData extends HashMap<Field, FieldInfo> {

        public void setDefined(LogRecord line, Field field, boolean defined) {
            final int idx = get(field).idx;
            if (defined) {
                // A non-negative index is a bit of bitmap1, a negative one the bit at its absolute
                // value in bitmap2.
                if (idx >= 0) {
                    line.bitmap1 |= 1l << idx;
                } else {
                    line.bitmap2 |= 1l << (-idx);
                }
            } else {
                if (idx >= 0) {
                    line.bitmap1 &= ~(1l << idx);
                } else {
                    line.bitmap2 &= ~(1l << (-idx));
                }
            }
        }

        private Boolean isDefined(LogRecord line, Field field) {
            final int idx = get(field).idx;
            if (idx >= 0) {
                return (line.bitmap1 & 1l << idx) != 0;
            } else {
                return (line.bitmap2 & 1l << (-idx)) != 0;
            }
        }
    }

    /**
     * Named phases of an event, together with a description and the time unit they are reported
     * in.
     */
    @SuppressWarnings("serial")
    public static class PhaseInfoList extends ArrayList<PhaseInfo> {

        private final TimeUnit timeUnits;
        private final String description;

        public PhaseInfoList(String description, TimeUnit timeUnits) {
            this.description = description;
            this.timeUnits = timeUnits;
        }

        public TimeUnit getTimeUnits() {
            return timeUnits;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Snapshot copy handed out by getEventPhases. It stores the modCount left after copying, and
     * get throws once the list has been structurally changed since then.
     */
    @SuppressWarnings("serial")
    private static final class UnmodifiablePhaseInfoList extends PhaseInfoList {

        private static final UnmodifiablePhaseInfoList EMPTY = new UnmodifiablePhaseInfoList();

        private final int m;

        private UnmodifiablePhaseInfoList() {
            super("", TimeUnit.MILLISECONDS);
            m = modCount;
        }

        private UnmodifiablePhaseInfoList(PhaseInfoList list) {
            super(list.description, list.timeUnits);
            addAll(list);
            m = modCount;
        }

        @Override
        public PhaseInfo get(int index) {
            if (m != modCount) {
                throw new IllegalStateException("PhaseInfoList cannot be modified");
            }
            return super.get(index);
        }

    }

    public static final class PhaseInfo {

        final public RelativeTimestamp start;
        final public RelativeTimestamp end;
        final public String name;

        public PhaseInfo(RelativeTimestamp srt, RelativeTimestamp end, String nm) {
            this.start = srt;
            this.end = end;
            this.name = nm;
        }
    }
}
