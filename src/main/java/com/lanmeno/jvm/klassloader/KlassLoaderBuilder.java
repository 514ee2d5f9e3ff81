/*
 * Supplies chained setters that fill a KlassLoader's type, implementing-class id and tags in
 * place, each returning the same builder.
 */
package com.lanmeno.jvm.klassloader;

import com.lanmeno.jvm.klass.PersistentKlassId;

import java.util.Objects;

public class KlassLoaderBuilder extends KlassLoader {

  public KlassLoaderBuilder(final KlassLoaderId id) {
    super(id);
  }

  public KlassLoaderBuilder setType(final KlassLoaderType loaderType) {
    this.type = loaderType;
    return this;
  }

  public KlassLoaderBuilder setLoaderKlassId(final PersistentKlassId loaderKlassId) {
    this.loaderKlassId = loaderKlassId;
    return this;
  }

  public KlassLoaderBuilder addTag(final String tag) {
    // Null tags are refused; the set ignores a repeated tag, which keeps its first position.
    this.tags.add(Objects.requireNonNull(tag, "tag"));
    return this;
  }
}
