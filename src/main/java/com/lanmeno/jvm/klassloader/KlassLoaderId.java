/*
 * Wraps an int class loader number so that equal numbers make equal ids. Each call to of returns a
 * new object, so compare ids with equals, never ==.
 */
package com.lanmeno.jvm.klassloader;

/**
 * Value-type class loader id; equality and hashing use only the int.
 */
public final class KlassLoaderId {

  private final int id;

  private KlassLoaderId(final int id) {
    this.id = id;
  }

  public static KlassLoaderId of(final int id) {
    return new KlassLoaderId(id);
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
    return (obj instanceof KlassLoaderId) && ((KlassLoaderId) obj).id == id;
  }
}
