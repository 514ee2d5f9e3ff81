package com.lanmeno.log.parser.utils.spi;

import com.lanmeno.log.parser.support.FieldSetterSupport;

/**
 * Supplies the {@code setter} function applied to fields of a certain Java type.
 */
public interface FieldSetterImplementation {
    /**
     * The Java type of the fields that this setter is applied to.
     */
    Class<?> getType();
    FieldSetterSupport.FieldSetter getSetter();
}
