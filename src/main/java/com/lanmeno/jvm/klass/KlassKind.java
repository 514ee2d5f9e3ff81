/*
 * Lists the kinds a class can have, each with the text that stands for it in a profile log;
 * fromProfileLog maps that text back to its constant.
 */
package com.lanmeno.jvm.klass;

public enum KlassKind {
  CLASS("Class"),
  INTERFACE("Interface"),
  ENUM("Enum"),
  ANNOTATION("Annotation"),
  /**
   * Matches the empty string, so an empty kind field parses as UNKNOWN instead of failing.
   */
  UNKNOWN("");

  public final String persistentId;

  public static KlassKind fromProfileLog(final String persistentId) {
    for (final KlassKind kind : KlassKind.values()) {
      if (kind.persistentId.equals(persistentId)) {
        return kind;
      }
    }
    // Any other text, including a different letter case or null, is rejected here.
    throw new IllegalArgumentException(
        "invalid class kind: " + persistentId);
  }

  KlassKind(final String persistentId) {
    this.persistentId = persistentId;
  }
}
