/*
 * Enumerates the JVM kinds the program tells apart; the constants carry no data beyond their
 * names.
 */
package com.lanmeno.jvm;

public enum Jvm {
    ZING,
    OPENJDK,
    ;
}
