/*
 * Holds what is known about one method: its id, its owning class by name and by id, its name,
 * signature and size, and a list of uniqueness records. The non-final fields are package-private
 * so the builder subclass can fill them. klassId starts as INVALID, while name, signature and
 * klassName start as null.
 */
package com.lanmeno.jvm.method;

import com.lanmeno.jvm.klass.PersistentKlassId;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class Method {

  private final PersistentMethodId id;
  final List<MethodUniqueness> methodUniqueness;
  String klassName;
  PersistentKlassId klassId = PersistentKlassId.INVALID;
  String name;
  MethodSignature signature;
  int size;

  public Method(final PersistentMethodId id) {
    this.id = id;
    this.methodUniqueness  = new ArrayList<>();
  }

  public PersistentMethodId id() {
    return this.id;
  }

  public String klassName() {
    return this.klassName;
  }

  public PersistentKlassId klassId() {
    return this.klassId;
  }

  public String name() {
    return this.name;
  }

  public MethodSignature signature() {
    return this.signature;
  }

  public String nameAndSignature() {
    // Joins the name and signature with a space, so an unset field prints as "null".
    return name + ' ' + signature;
  }

  public MethodFullName fullName() {
    // MethodFullName rejects nulls, so this throws until the class name, name and signature are
    // all set.
    return MethodFullName.of(klassName, name, signature);
  }

  public int size() {
    return this.size;
  }

  public Stream<MethodUniqueness> methodUniqueness() {
    return methodUniqueness.stream();
  }

  @Override
  public String toString() {
    return "Method: " + this.nameAndSignature();
  }
}
