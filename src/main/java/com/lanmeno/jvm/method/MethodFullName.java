/*
 * Identifies a method as an immutable value made of class name, method name and signature. All
 * three parts must be non-null at construction, and equality and hashing use all three, so it can
 * key a map; two overloads with the same name in one class differ only by signature.
 */
package com.lanmeno.jvm.method;

import java.util.Objects;

public final class MethodFullName {

  private final String klassName;
  private final String methodName;
  private final MethodSignature signature;

  private MethodFullName(final String klassName, final String methodName, final MethodSignature signature) {
    this.klassName = Objects.requireNonNull(klassName, "klassName");
    this.methodName = Objects.requireNonNull(methodName, "methodName");
    this.signature = Objects.requireNonNull(signature, "signature");
  }

  public static MethodFullName of(final String klassName, final String methodName, final MethodSignature signature) {
    return new MethodFullName(klassName, methodName, signature);
  }

  public String klassName() {
    return this.klassName;
  }

  public String methodName() {
    return this.methodName;
  }

  public MethodSignature signature() {
    return this.signature;
  }

  @Override
  public String toString() {
    // Prints as the class name, "::", the method name, a space, and then the signature's own text,
    // for example Foo::bar followed by the signature.
    return klassName + "::" + methodName + " " + signature;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    // Requires the exact same class, so only MethodFullName instances can be equal.
    if (o == null || getClass() != o.getClass()) return false;
    MethodFullName that = (MethodFullName) o;
    return klassName.equals(that.klassName) &&
        methodName.equals(that.methodName) &&
        signature.equals(that.signature);
  }

  @Override
  public int hashCode() {
    return Objects.hash(klassName, methodName, signature);
  }
}
