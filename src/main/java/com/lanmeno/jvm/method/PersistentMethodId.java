/*
 * Wraps a long method id as a value type whose equality and hash use only the number. Zero marks
 * the invalid id and INVALID holds it, yet of(0) builds a separate, equal instance, so test with
 * isValid or equals rather than ==.
 */
package com.lanmeno.jvm.method;

import java.util.ArrayList;
import java.util.List;

public final class PersistentMethodId {

  /**
   * Declared as int but compared against the long id, which widens it, so only 0L is invalid.
   */
  private static final int INVALID_ID = 0;

  public static final PersistentMethodId INVALID = new PersistentMethodId(INVALID_ID);

  private final long id;

  private PersistentMethodId(final long id) {
    this.id = id;
  }

  public static PersistentMethodId of(final long id) {
    return new PersistentMethodId(id);
  }

  public static List<PersistentMethodId> listOf(final long ... idArray) {
    final List<PersistentMethodId> result = new ArrayList<>();
    for (final long id : idArray) {
      result.add(of(id));
    }
    return result;
  }

  public long longValue() {
    return this.id;
  }

  public boolean isValid() {
    return this.id != INVALID_ID;
  }

  public boolean isInvalid() {
    return !this.isValid();
  }

  @Override
  public String toString() {
    return Long.toString(this.id);
  }

  @Override
  public boolean equals(final Object o) {
    return (o instanceof PersistentMethodId) && (((PersistentMethodId) o).id == id);
  }

  @Override
  public int hashCode() {
    // Long.hashCode folds the high and low 32 bits together, so ids beyond the int range still
    // hash consistently with equals.
    return Long.hashCode(this.id);
  }
}
