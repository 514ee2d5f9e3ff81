/*
 * Aggregation kinds, with a lookup from arbitrary objects that does not fail.
 */
package com.lanmeno.log.parser.api;

import java.util.Locale;

public enum Aggregation {

    UNSPECIFIED,

    COUNT,

    SUM;

    /**
     * Uppercases with Locale.US so case does not matter; null or unknown names give UNSPECIFIED
     * instead of throwing.
     */
    public static Aggregation safeValueOf(Object text) {
        if (text == null) {
            return UNSPECIFIED;
        }
        try {
            return valueOf(text.toString().toUpperCase(Locale.US));
        } catch (Exception e) {
            return UNSPECIFIED;
        }
    }

}
