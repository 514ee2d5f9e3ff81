/*
 * Wraps an int trap number so that equal numbers make equal ids. Each call to of returns a new
 * object, so compare ids with equals, never ==.
 */
package com.lanmeno.jvm.deopt;

/**
 * Value-type uncommon trap id; equality and hashing use only the int.
 */
public final class UncommonTrapId {

  private final int id;

  private UncommonTrapId(final int id) {
    this.id = id;
  }

  public static UncommonTrapId of(final int id) {
    return new UncommonTrapId(id);
  }

  public int intValue() {
    return id;
  }

  @Override
  public String toString() {
    return Integer.toString(id);
  }

  @Override
  public int hashCode() {
    return Integer.hashCode(id);
  }

  @Override
  public boolean equals(final Object obj) {
    // The instanceof test rejects null and other types, so both give false.
    return (obj instanceof UncommonTrapId) && ((UncommonTrapId) obj).id == id;
  }
}
