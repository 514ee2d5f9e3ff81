/*
 * Describes a log field by name, units, description, notes, source fields and a specification
 * string.
 */
package com.lanmeno.log.model.api;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

public interface FieldDescription {

    String name();

    LogUnits units();

    String shortDescription();

    List<String> notes();

    Set<Field> derivedFromFields();

    String fieldSpec();

}
