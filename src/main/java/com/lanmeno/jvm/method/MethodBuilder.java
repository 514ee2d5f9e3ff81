/*
 * Fills a Method in place through chained setters. The name and signature refuse null, while the
 * class id, class name and size accept any value. Uniqueness records are appended in call order,
 * nulls and duplicates included.
 */
package com.lanmeno.jvm.method;

import com.lanmeno.jvm.klass.PersistentKlassId;

import java.util.Objects;

public class MethodBuilder extends Method {

  public MethodBuilder(final PersistentMethodId id) {
    super(id);
  }

  /**
   * A null argument replaces the INVALID default, after which klassId() returns null.
   */
  public MethodBuilder setKlassId(final PersistentKlassId klassId) {
    this.klassId = klassId;
    return this;
  }

  public MethodBuilder setKlassName(final String klassName) {
    this.klassName = klassName;
    return this;
  }

  public MethodBuilder setName(final String name) {
    this.name = Objects.requireNonNull(name, "name");
    return this;
  }

  public MethodBuilder setSignature(final MethodSignature signature) {
    this.signature = Objects.requireNonNull(signature, "signature");
    return this;
  }

  public MethodBuilder setSize(final int size) {
    this.size = size;
    return this;
  }

  public MethodBuilder addMethodUniqueness(final MethodUniqueness methodUniqueness) {
    this.methodUniqueness.add(methodUniqueness);
    return this;
  }

  @Override
  public String toString() {
    return "Method: " + this.nameAndSignature();
  }

}
