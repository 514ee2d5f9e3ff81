/*
 * Describes one class loader by its id, its type, the id of the class that implements it, and a
 * set of tags. The non-final fields are filled in by the builder subclass in this package; the
 * tags keep insertion order and ignore duplicates.
 */
package com.lanmeno.jvm.klassloader;

import com.lanmeno.jvm.klass.PersistentKlassId;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

public class KlassLoader {

  final KlassLoaderId id;
  KlassLoaderType type;
  PersistentKlassId loaderKlassId;
  final Set<String> tags;

  public KlassLoader(final KlassLoaderId id) {
    this.id = id;
    this.tags = new LinkedHashSet<>();
  }

  public KlassLoaderId id() {
    return this.id;
  }

  public KlassLoaderType type() {
    return this.type;
  }

  public PersistentKlassId loaderKlassId() {
    return this.loaderKlassId;
  }

  /**
   * Returns a fresh stream over the set on each call, and a stream offers no way to add tags.
   */
  public Stream<String> tags() {
    return this.tags.stream();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("ClassLoader:");
    sb.append(" type: ").append(this.type);
    // Tags are printed only when at least one exists; a loader with no type set prints "type:
    // null".
    if (!this.tags.isEmpty()) {
      sb.append(" tags: ").append(this.tags);
    }
    return sb.toString();
  }
}
