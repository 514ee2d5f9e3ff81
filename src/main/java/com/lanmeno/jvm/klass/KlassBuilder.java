/*
 * Fills in a Klass step by step through chained setters, and derives the name and defining loader
 * of an array class from its element class. An array builder whose element class is not ready yet
 * can be parked on the element's builder with addPendingArray. Once the element's name and loader
 * are set, processPendingArrays copies them into each parked array and then recurses into it, so
 * arrays parked on those arrays are filled too.
 */
package com.lanmeno.jvm.klass;

import com.lanmeno.jvm.klassloader.KlassLoaderId;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class KlassBuilder extends Klass {

  /**
   * Holds array builders that wait on this class as their element, each with the dimension it
   * needs; entries are never removed, so calling processPendingArrays again refills them.
   */
  private final List<PendingArray> pendingArrays = new ArrayList<>();

  public KlassBuilder(final PersistentKlassId id) {
    super(id);
  }

  public KlassBuilder setPrevId(final PersistentKlassId id) {
    this.prevId = id;
    return this;
  }

  public KlassBuilder setDefiningLoaderId(final KlassLoaderId loaderId) {
    this.definingLoaderId = loaderId;
    return this;
  }

  public KlassBuilder setInitiatingLoaderId(final KlassLoaderId loaderId) {
    this.initiatingLoaderId = loaderId;
    return this;
  }

  public KlassBuilder setKind(final KlassKind kind) {
    this.kind = kind;
    return this;
  }

  public KlassBuilder setName(final String name) {
    this.name = Objects.requireNonNull(name, "name");
    return this;
  }

  /**
   * Must run after this builder's name and defining loader are set, because each pending array
   * copies them at this point.
   */
  public KlassBuilder processPendingArrays() {
    for (PendingArray pendingArray : pendingArrays) {
      fillArray(pendingArray.arrayBuilder, this, pendingArray.dimension);
      pendingArray.arrayBuilder.processPendingArrays();
    }
    return this;
  }

  public static void fillArray(final KlassBuilder arrayBuilder,
      final Klass elementKlass, final int dimension) {
    Objects.requireNonNull(arrayBuilder, "arrayBuilder");
    Objects.requireNonNull(elementKlass, "elementKlass");
    // Only the name and the defining loader are copied; the array's kind, initiating loader and
    // prevId stay as they were.
    arrayBuilder.setName(makeArrayKlassName(elementKlass.getName(), dimension));
    arrayBuilder.setDefiningLoaderId(elementKlass.getDefiningLoaderId());
  }

  private static String makeArrayKlassName(final String elementKlassName,
      final int dimension) {
    final StringBuilder sb = new StringBuilder();
    // Adds one '[' per dimension, so element name Foo with dimension 2 gives [[Foo; a zero or
    // negative dimension leaves the name unchanged.
    for (int i = 0; i < dimension; i++) {
      sb.append('[');
    }
    return sb.append(elementKlassName).toString();
  }

  public void addPendingArray(KlassBuilder arrayBuilder, int dimension) {
    this.pendingArrays.add(new PendingArray(arrayBuilder, dimension));
  }

  private final class PendingArray {
    private final KlassBuilder arrayBuilder;
    private final int dimension;

    public PendingArray(KlassBuilder arrayBuilder, int dimension) {
      this.arrayBuilder = Objects.requireNonNull(arrayBuilder, "arrayBuilder");
      this.dimension = dimension;
    }

    @Override
    public String toString() {
      return "PendingArray{" +
          "array=" + arrayBuilder +
          ", dimension=" + dimension +
          '}';
    }
  }
}
