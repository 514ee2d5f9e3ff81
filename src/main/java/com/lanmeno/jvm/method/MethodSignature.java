package com.lanmeno.jvm.method;

/**
 * A method descriptor such as "(I)V"; equality and hashing use only that text.
 */
public final class MethodSignature {

  private final String descriptor;

  private MethodSignature(final String descriptor) {
    this.descriptor = descriptor;
  }

  public static MethodSignature of(final String descriptor) {
    return new MethodSignature(descriptor);
  }

  @Override
  public String toString() {
    return descriptor;
  }

  @Override
  public int hashCode() {
    return descriptor.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    return (obj instanceof MethodSignature) && ((MethodSignature) obj).descriptor.equals(descriptor);
  }
}
