/*
 * Wraps an int class id as a value type whose equality and hashing use only the number, so equal
 * ids work as map keys whatever the instance. Zero is the invalid id and INVALID holds it, but
 * of(0) builds a separate, equal instance, so test with equals or isValid rather than ==.
 */
package com.lanmeno.jvm.klass;

import java.util.ArrayList;
import java.util.List;

public final class PersistentKlassId {

  private static final int INVALID_ID = 0;

  public static final PersistentKlassId INVALID = new PersistentKlassId(INVALID_ID);

  private final int id;

  private PersistentKlassId(final int id) {
    this.id = id;
  }

  public static PersistentKlassId of(final int id) {
    return new PersistentKlassId(id);
  }

  /**
   * Converts each int in argument order; for example, listOf(3, 7) gives ids 3 and 7, and no
   * arguments give an empty list.
   */
  public static List<PersistentKlassId> listOf(final int ... idArray) {
    final List<PersistentKlassId> result = new ArrayList<>();
    for (final int id : idArray) {
      result.add(of(id));
    }
    return result;
  }

  public int intValue() {
    return id;
  }

  public boolean isValid() {
    return id != INVALID_ID;
  }

  public boolean isInvalid() {
    return !isValid();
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
    return (obj instanceof PersistentKlassId) && (((PersistentKlassId) obj).id == id);
  }
}
