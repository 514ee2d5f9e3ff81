/*
 * Defines the Shenandoah GC-reason field type: each instance is an integer id, and one static
 * support table maps ids to text labels for parsing, label conversion and toString alike.
 */
package com.lanmeno.log.parser.impl.shenandoah;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogFieldTypes;

public final class Shenandoah_FieldTypes {

	private Shenandoah_FieldTypes() {
	}

	public static final class GCReason extends LogFieldTypes.DistinctValueType {
		public static class LabelConverter extends LogFieldTypes.DistinctValuesLabelConverter<GCReason> {
			public LabelConverter() {
				super(support);
			}
		}

		@SuppressWarnings("unused")
		public static GCReason fromString(String reason, LogUnits units) {
			// The units argument is not used; only the reason text is matched against the shared
			// table.
			return LogFieldTypes.DistinctValueType.fromString(GCReason.class, support, reason);
		}

		private static final LogFieldTypes.DistinctValuesSupport<GCReason> support = new LogFieldTypes.DistinctValuesSupport<>();

		public GCReason(int id) {
			super(id);
		}

		@Override
		public String toString() {
			return support.getLabel(id);
		}
	}
}
