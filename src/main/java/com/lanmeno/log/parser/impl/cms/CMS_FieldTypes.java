/*
 * Defines four field types for CMS logs, each holding an id into its own static
 * DistinctValuesSupport registry. fromString passes the class and that registry to the shared
 * DistinctValueType.fromString, and toString reads the label back by id from the same registry. A
 * nested LabelConverter binds the generic converter to that registry. The types differ only in
 * name, apart from Generation, whose registry is built from a fixed map.
 */
package com.lanmeno.log.parser.impl.cms;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.LogFieldTypes;

import java.util.HashMap;

public final class CMS_FieldTypes {

  private CMS_FieldTypes() {
  }

  public static final class GCSpace extends LogFieldTypes.DistinctValueType {

    /**
     * Each type holds a separate registry instance, so the ids and labels of one type are kept
     * apart from those of the others.
     */
    private static final LogFieldTypes.DistinctValuesSupport<GCSpace> support =
            new LogFieldTypes.DistinctValuesSupport<>();

    public GCSpace(int id) {
      super(id);
    }

    /**
     * defaultUnits is not used, and the text is resolved purely through this type's registry.
     */
    public static GCSpace fromString(String space, LogUnits defaultUnits) {
      return LogFieldTypes.DistinctValueType.fromString(GCSpace.class, support, space);
    }

    @Override
    public String toString() {
      // Returns the label that this type's registry holds for id.
      return support.getLabel(id);
    }

    /**
     * Binds the generic converter to GCSpace's registry.
     */
    public static class LabelConverter extends LogFieldTypes.DistinctValuesLabelConverter<GCSpace> {

      public LabelConverter() {
        super(support);
      }
    }
  }

  public static final class GC extends LogFieldTypes.DistinctValueType {

    private static final LogFieldTypes.DistinctValuesSupport<GC> support =
            new LogFieldTypes.DistinctValuesSupport<>();

    public GC(int id) {
      super(id);
    }

    /**
     * defaultUnits is ignored here as well.
     */
    public static GC fromString(String gc, LogUnits defaultUnits) {
      return LogFieldTypes.DistinctValueType.fromString(GC.class, support, gc);
    }

    @Override
    public String toString() {
      return support.getLabel(id);
    }

    public static class LabelConverter extends LogFieldTypes.DistinctValuesLabelConverter<GC> {

      public LabelConverter() {
        super(support);
      }
    }
  }

  public static final class GCReason extends LogFieldTypes.DistinctValueType {

    private static final LogFieldTypes.DistinctValuesSupport<GCReason> support =
            new LogFieldTypes.DistinctValuesSupport<>();

    public GCReason(int id) {
      super(id);
    }

    /**
     * Reached for the reason field of both unified records; defaultUnits is ignored.
     */
    public static GCReason fromString(String reason, LogUnits defaultUnits) {
      return LogFieldTypes.DistinctValueType.fromString(GCReason.class, support, reason);
    }

    @Override
    public String toString() {
      return support.getLabel(id);
    }

    public static class LabelConverter extends LogFieldTypes.DistinctValuesLabelConverter<GCReason> {

      public LabelConverter() {
        super(support);
      }
    }

  }

  public static final class Generation extends LogFieldTypes.DistinctValueType {

    /**
     * Unlike the other three types, this registry is constructed with a two-entry map. The map is
     * built as an anonymous HashMap subclass whose instance initializer runs the put calls.
     */
    private static final LogFieldTypes.DistinctValuesSupport<Generation> support =
            new LogFieldTypes.DistinctValuesSupport<Generation>(
                    new HashMap<String, String>() {

                      {
                        put("GC", "Young Gen GC");
                        put("Full GC", "Full GC");
                      }
                    }
            );

    public Generation(int id) {
      super(id);
    }

    /**
     * Resolves gen against the registry built from the map above; defaultUnits is unused.
     */
    public static Generation fromString(String gen, LogUnits defaultUnits) {
      return LogFieldTypes.DistinctValueType.fromString(Generation.class, support, gen);
    }

    @Override
    public String toString() {
      return support.getLabel(id);
    }

    public static class LabelConverter extends LogFieldTypes.DistinctValuesLabelConverter<Generation> {

      public LabelConverter() {
        super(support);
      }
    }
  }
}
