/*
 * Identifies a method by its "Class::method" name, optionally narrowed by a signature, a size in
 * bytes, or both. Ids are built only through the static factories. Each private constructor
 * normalizes the name, fixes visibleId and caches a hash. Class, package and simple names are read
 * back by splitting the stored name with NameUtils. equals needs identical visibleIds, while
 * matches(MethodId) is looser: a missing signature or size agrees with any value.
 */
package com.lanmeno.java;

import java.util.Objects;

public final class MethodId implements Comparable<MethodId> {

  public final String name;
  /**
   * Signature and size stay null when the factory did not supply them; isPrecise and
   * matches(MethodId) treat null as unknown.
   */
  public final String sig;
  public final Integer size;

  /**
   * Printable form that also decides equality: the name, then sig, then " (N bytes)" when size is
   * set, e.g. "a.B::m" with size 12 gives "a.B::m (12 bytes)".
   */
  public final String visibleId;
  /**
   * Computed once in the constructor; the name+sig+size form hashes only name and sig, so ids
   * differing only in size share a hash and equals tells them apart by visibleId.
   */
  private final int hashCode;

  public static MethodId byNameOnly(final String name) {
    return new MethodId(name);
  }

  public static MethodId byNameOnly(final String className, final String shortName) {
    return byNameOnly(className + "::" + shortName);
  }

  public static MethodId byNameAndSig(final String name, final String sig) {
    return new MethodId(name, sig);
  }

  public static MethodId byNameAndSig(final String className, final String shortName, final String sig) {
    return byNameAndSig(className + "::" + shortName, sig);
  }

  public static MethodId byNameAndSize(final String name, final int size) {
    return new MethodId(name, size);
  }

  public static MethodId byNameAndSize(final String className, final String shortName, final int size) {
    return byNameAndSize(className + "::" + shortName, size);
  }

  public static MethodId byNameSigAndSize(final String name, final String sig, final int size) {
    return new MethodId(name, sig, size);
  }

  public static MethodId byNameSigAndSize(final String className, final String shortName, final String sig, final int size) {
    return byNameSigAndSize(className + "::" + shortName, sig, size);
  }

  private MethodId(final String name) {
    this.name = normalizeName(name);
    this.sig = null;
    this.size = null;
    visibleId = this.name;
    hashCode = Objects.hash(this.name);
  }

  private MethodId(final String name, final String sig) {
    this.name = normalizeName(name);
    this.sig = sig;
    this.size = null;
    this.visibleId = this.name + this.sig;
    this.hashCode = Objects.hash(this.name, this.sig);
  }

  private MethodId(final String name, final int size) {
    this.name = normalizeName(name);
    this.sig = null;
    this.size = size;
    this.visibleId = this.name + " (" + this.size + " bytes)";
    this.hashCode = Objects.hash(this.name, this.size);
  }

  private MethodId(final String name, final String sig, final int size) {
    this.name = normalizeName(name);
    this.sig = sig;
    this.size = size;
    this.visibleId = this.name + this.sig + " (" + this.size + " bytes)";
    this.hashCode = Objects.hash(this.name, this.sig);
  }

  // Only names of the form Class::method are accepted.
  private static String normalizeName(final String name) {
    if (name.contains("::")) {
      return normalizeClassName(name);
    }
    throw new IllegalArgumentException("Invalid method name " + name);
  }

  private static String normalizeClassName(final String className) {
    // A dot anywhere means the name is taken as Java form and returned unchanged; slashes are
    // converted only when no dot exists, e.g. "java/util/List::add" becomes "java.util.List::add".
    int dotPos = className.indexOf('.');
    if (dotPos != -1) {
      return className;
    }
    // Try convert VM name to Java name.
    int slashPos = className.indexOf('/');
    return slashPos == -1 ? className : className.replace('/', '.');
  }

  public final boolean inPackage(final String pkg) {
    return NameUtils.packageOf(name).equals(pkg);
  }

  public final boolean inClass(final String klass) {
    return className().equals(klass);
  }

  public final String packageName() {
    return NameUtils.packageOf(name);
  }

  public final String className() {
    return NameUtils.classOf(name);
  }

  public final String shortName() {
    // Keeps only the simple class and method names, e.g. "java.util.List::add" gives "List::add".
    return NameUtils.simpleNameOf(className()) + "::" + NameUtils.simpleNameOf(name);
  }

  public final String simpleName() {
    return NameUtils.simpleNameOf(name);
  }

  public final boolean sameClass(final MethodId that) {
    return className().equals(that.className());
  }

  public final boolean isPrecise() {
    return sig != null || size != null;
  }

  public final MethodId nameOnly() {
    return byNameOnly(this.name);
  }

  public final MethodId nameAndSize() {
    if (size == null) {
      throw new IllegalStateException();
    }
    return byNameAndSize(this.name, this.size);
  }

  public final MethodId nameAndSig() {
    if (sig == null) {
      throw new IllegalStateException();
    }
    return byNameAndSig(this.name, this.sig);
  }

  @Override
  public final int hashCode() {
    return hashCode;
  }

  public final boolean is(final String name) {
    return matches(name);
  }

  public final boolean matches(final String name) {
    // The argument is normalized too, so it must contain "::" or IllegalArgumentException is
    // thrown; a slash form such as "a/B::m" still matches "a.B::m".
    return this.name.equals(normalizeName(name));
  }

  public final boolean matches(final String name, final String signature) {
    // A null signature argument throws NullPointerException; an id without sig never matches,
    // since equals(null) is false.
    return signature.equals(sig) && matches(name);
  }

  /**
   * Two {@link MethodId}s match if their class + short names match and nullable arguments of one of them do not contradict
   * to not-null arguments of another one. E.g. {@code MethodId A = MethodId.byNameOnly("foo::bar")} matches
   * to {@code MethodId B = MethodId.byNameAndSize("foo::bar", 123)}, {@code A} is less specific than {@code B}. Even
   * {@code MethodId C = MethodId.byNameSigAndSize("foo::bar", "...", 456)} matches to a less specific {@code A} since {@code C} is a subspace in
   * "method space" of {@code A}.
   *
   * @param that {@link MethodId} to match against.
   * @return {@code true} if the two ids do not contradict each other.
   */
  public final boolean matches(final MethodId that) {
    if (!className().equals(that.className())) {
      return false;
    }
    if (!shortName().equals(that.shortName())) {
      return false;
    }
    // A null side acts as a wildcard: a conflict is reported only when both ids carry a value and
    // the values differ.
    if (sig != null && that.sig != null && !sig.equals(that.sig)) {
      return false;
    }
    if (size != null && that.size != null && !size.equals(that.size)) {
      return false;
    }
    return true;
  }

  public final boolean in(final String[] names) {
    // Each entry is normalized by matches, so an entry lacking "::" throws
    // IllegalArgumentException unless an earlier entry already matched.
    for (final String name : names) {
      if (matches(name)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    } else if (!(obj instanceof MethodId)) {
      return false;
    }
    final MethodId that = (MethodId) obj;
    // The cached hash is a quick reject and visibleId decides, so a name-only id never equals a
    // sized id with the same name.
    return hashCode == that.hashCode && visibleId.equals(that.visibleId);
  }

  @Override
  public final int compareTo(final MethodId that) {
    // Orders by class, then full name, then by sig when both have one, else by size when both have
    // one, else by hash, with visibleId breaking any tie. E.g. for byNameOnly("a.B::m") against
    // byNameAndSize("a.B::m", 8), neither pair is complete, so the hashes decide.
    int cmp = className().compareTo(that.className());
    if (cmp != 0) {
      return cmp;
    }
    cmp = name.compareTo(that.name);
    if (cmp != 0) {
      return cmp;
    }
    if (sig != null && that.sig != null) {
      cmp = sig.compareTo(that.sig);
    } else if (size != null && that.size != null) {
      cmp = size.compareTo(that.size);
    } else {
      cmp = Integer.compare(hashCode(), that.hashCode());
    }
    if (cmp == 0) {
      cmp = visibleId.compareTo(that.visibleId);
    }
    return cmp;
  }

  @Override
  public final String toString() {
    return visibleId;
  }
}
