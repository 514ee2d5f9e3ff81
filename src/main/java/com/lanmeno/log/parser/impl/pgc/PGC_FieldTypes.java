/*
 * Defines the GC reason type for PGC records. fromString passes the captured reason text to the
 * shared DistinctValueType.fromString with this class's unseeded support table, and LabelConverter
 * is bound to that same table.
 */
package com.lanmeno.log.parser.impl.pgc;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogFieldTypes;

public final class PGC_FieldTypes {
    private PGC_FieldTypes() {}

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
