/*
 * Supplies the two value types used by PGCU_GCStats fields. Generation and GCReason each wrap an
 * integer id and keep one static DistinctValuesSupport table. Their fromString methods turn a
 * captured token into an instance through the shared DistinctValueType.fromString. Each nested
 * LabelConverter is bound to that same static table, so parsing and label conversion work on one
 * set of values.
 */
package com.lanmeno.log.parser.impl.pgc;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogFieldTypes;

import java.util.HashMap;

public final class PGCU_FieldTypes {
    private PGCU_FieldTypes() {}

    public static final class Generation extends LogFieldTypes.DistinctValueType {
        /**
         * Seeded with the tokens "Young" and "Full", which match the word captured after "Pause "
         * in the PGCU_GCStats regex, e.g. "Full" in "Pause Full (Ergonomics)".
         */
        private static final LogFieldTypes.DistinctValuesSupport<Generation> support = new LogFieldTypes.DistinctValuesSupport<>(new HashMap<String, String>() {{
            put("Young", "Young Gen GC");
            put("Full",  "Full GC");
        }});
        public Generation(int id) {
            super(id);
        }

        public static Generation fromString(String gen, LogUnits defaultUnits) {
            return LogFieldTypes.DistinctValueType.fromString(Generation.class, support, gen);
        }

        @Override
        public String toString() {
            return support.getLabel(id);
        }

        public static class LabelConverter extends LogFieldTypes.DistinctValuesLabelConverter<Generation> {
            public LabelConverter() {
                super(Generation.support);
            }
        }
    }

    public static final class GCReason extends LogFieldTypes.DistinctValueType {
        private static final LogFieldTypes.DistinctValuesSupport<GCReason> support = new LogFieldTypes.DistinctValuesSupport<>();

        public GCReason(int id) {
            super(id);
        }

        public static GCReason fromString(String reason, LogUnits defaultUnits) {
            return LogFieldTypes.DistinctValueType.fromString(GCReason.class, support, reason);
        }

        public static class LabelConverter extends LogFieldTypes.DistinctValuesLabelConverter<GCReason> {
            public LabelConverter() {
                super(GCReason.support);
            }
        }
    }


}
