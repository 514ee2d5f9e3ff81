/*
 * Defines the value types that G1 log fields are parsed into. Pause-full and young-pause reasons
 * are id-based distinct values. Each keeps a static support object that its toString and its
 * LabelConverter both read. Pause cause, priority and generation each come from a small fixed
 * array, and text is matched case-insensitively against it. Every type offers a static
 * fromString(String, LogUnits) that ignores the units argument. The fixed-array lookups return
 * null for text they do not know, so callers must handle null.
 */
package com.lanmeno.log.parser.impl.g1;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogFieldTypes;

public final class G1_FieldTypes {

    /**
     * Not instantiable; the class only groups the nested field types.
     */
    private G1_FieldTypes() {
    }

    public static final class G1PauseFullCompactionReason extends LogFieldTypes.DistinctValueType {

        /**
         * One support instance per reason class, shared by all its instances and by its
         * LabelConverter, so ids and labels stay consistent across them.
         */
        private static final LogFieldTypes.DistinctValuesSupport<G1PauseFullCompactionReason> support = new LogFieldTypes.DistinctValuesSupport<>();

        public G1PauseFullCompactionReason(int id) {
            super(id);
        }

        /**
         * The units argument is unused; creation and lookup are delegated to
         * DistinctValueType.fromString with this class and its own support.
         */
        public static G1PauseFullCompactionReason fromString(String reason, LogUnits defaultUnits) {
            return LogFieldTypes.DistinctValueType.fromString(G1PauseFullCompactionReason.class, support, reason);
        }

        @Override
        public String toString() {
            // The label is looked up by id in the shared support, so it is only as meaningful as
            // what that support recorded for this id.
            return support.getLabel(id);
        }

        /**
         * Binds the generic label converter to this type's support, so converted labels match
         * those from toString.
         */
        public static class LabelConverter extends LogFieldTypes.DistinctValuesLabelConverter<G1PauseFullCompactionReason> {

            public LabelConverter() {
                super(G1PauseFullCompactionReason.support);
            }
        }
    }

    public static final class G1PauseYoungReason extends LogFieldTypes.DistinctValueType {

        /**
         * Separate from the pause-full support, so ids of the two reason types are independent and
         * their labels never mix.
         */
        private static final LogFieldTypes.DistinctValuesSupport<G1PauseYoungReason> support = new LogFieldTypes.DistinctValuesSupport<>();

        public G1PauseYoungReason(int id) {
            super(id);
        }

        public static G1PauseYoungReason fromString(String reason, LogUnits defaultUnits) {
            return LogFieldTypes.DistinctValueType.fromString(G1PauseYoungReason.class, support, reason);
        }

        @Override
        public String toString() {
            return support.getLabel(id);
        }

        public static class LabelConverter extends LogFieldTypes.DistinctValuesLabelConverter<G1PauseYoungReason> {

            public LabelConverter() {
                super(G1PauseYoungReason.support);
            }
        }
    }

    public static class GCPauseType extends LogFieldTypes.LogFieldType {

        /**
         * The fixed set of recognised pause causes; fromString only hands out these shared
         * instances and never creates new ones.
         */
        private static final GCPauseType[] types = new GCPauseType[]{
            new GCPauseType("G1 Evacuation Pause"),
            new GCPauseType("G1 Humongous Allocation"),
            new GCPauseType("GCLocker Initiated GC"),
            new GCPauseType("Metadata GC Threshold"),
            new GCPauseType("System.gc()")
        };

        private final String name;

        private GCPauseType(String name) {
            this.name = name;
        }

        /**
         * Linear case-insensitive scan, e.g. "system.gc()" returns the "System.gc()" instance;
         * unmatched text yields null.
         */
        public static GCPauseType fromString(String info, LogUnits defaultUnits) {
            for (GCPauseType type : types) {
                if (info.equalsIgnoreCase(type.name)) {
                    return type;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return name;
        }

    }

    public static class GCPriority extends LogFieldTypes.LogFieldType {

        /**
         * Only "normal" is recognised, so any other priority text parses to null.
         */
        private static final GCPriority[] priorities = new GCPriority[]{
            new GCPriority("normal")
        };

        private final String name;

        private GCPriority(String name) {
            this.name = name;
        }

        public static GCPriority fromString(String info, LogUnits defaultUnits) {
            for (GCPriority priority : priorities) {
                if (info.equalsIgnoreCase(priority.name)) {
                    return priority;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static class Generation extends LogFieldTypes.LogFieldType {

        /**
         * Matching is case-insensitive, e.g. "young" returns the "Young" instance and "old"
         * returns null.
         */
        private static final Generation[] generations = new Generation[]{
            new Generation("Full"),
            new Generation("Young"),
            new Generation("Mixed")};

        private final String name;

        private Generation(String name) {
            this.name = name;
        }

        public static Generation fromString(String info, LogUnits defaultUnits) {
            for (Generation generation : generations) {
                if (info.equalsIgnoreCase(generation.name)) {
                    return generation;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
