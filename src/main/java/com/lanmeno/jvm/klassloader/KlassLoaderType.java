/*
 * Lists class loader types, each carrying one token used in profile logs and another used in
 * console logs, with a lookup from either token back to the constant. Both lookups scan every
 * constant, match the text exactly and throw IllegalArgumentException when nothing matches.
 */
package com.lanmeno.jvm.klassloader;

public enum KlassLoaderType {

  /**
   * Profile text "Unknown" maps here; console lookups return this constant only for its exact
   * console token.
   */
  UNKNOWN("Unknown", "***not a valid token****"),
  BOOTSTRAP("Boot", "bootstrap"),
  EXT("Ext", "ext"),
  APP("App", "app"),
  OTHER("Other", "other");

  public final String profileId;
  public final String consoleId;

  public static KlassLoaderType fromConsoleLog(final String persistentId) {
    for (final KlassLoaderType type : KlassLoaderType.values()) {
      if (type.consoleId.equals(persistentId)) {
        return type;
      }
    }
    throw new IllegalArgumentException("invalid console log id: " + persistentId);
  }

  public static KlassLoaderType fromProfileLog(final String persistentId) {
    for (final KlassLoaderType type : KlassLoaderType.values()) {
      if (type.profileId.equals(persistentId)) {
        return type;
      }
    }
    throw new IllegalArgumentException("invalid profile log id: " + persistentId);
  }

  /**
   * The second parameter is stored as consoleId, in the same order as the console tokens in the
   * constants above.
   */
  KlassLoaderType(final String profileId, final String persistentId) {
    this.profileId = profileId;
    this.consoleId = persistentId;
  }
}
