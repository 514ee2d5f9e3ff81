/*
 * Holds what is known about one loaded class: a fixed id, plus a previous id, kind, name and the
 * defining and initiating loader ids. Only the id field is final. The other fields are
 * package-private and are filled in by the builder subclass in the same package, so a new Klass
 * starts with a placeholder name and a null kind and null loader ids.
 */
package com.lanmeno.jvm.klass;

import com.lanmeno.jvm.klassloader.KlassLoaderId;

import java.util.Objects;
import java.util.regex.Pattern;

public class Klass {

  private static final Pattern LAMBDA_FORM_PATTERN = Pattern
      .compile("java\\.lang\\.invoke\\.LambdaForm\\$(MH|BMH|DMH|NFI|LFI)/0x[0-9a-fA-F]+");

  private final PersistentKlassId id;
  PersistentKlassId prevId;
  KlassKind kind;
  String name;
  KlassLoaderId definingLoaderId;
  KlassLoaderId initiatingLoaderId;

  public Klass(final PersistentKlassId id) {
    this.id = Objects.requireNonNull(id, "id");
    // Gives name a non-null default so that isLambdaForm and toString work before a real name is
    // set; for example, id 42 yields NO_NAME_42.
    this.name = "NO_NAME_" + id;
  }

  public PersistentKlassId id() {
    return this.id;
  }

  public PersistentKlassId prevId() {
    return this.prevId;
  }

  public KlassKind kind() {
    return this.kind;
  }

  public String getName() {
    return this.name;
  }

  public KlassLoaderId getDefiningLoaderId() {
    return this.definingLoaderId;
  }

  public KlassLoaderId getInitiatingLoaderId() {
    return this.initiatingLoaderId;
  }

  public boolean isLambdaForm() {
    // find() searches anywhere in the name, so a match inside a longer name also counts.
    return LAMBDA_FORM_PATTERN.matcher(this.name).find();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("Class ").append(this.name);
    // A null kind or plain CLASS prints nothing extra, while INTERFACE appends " (Interface)".
    if (this.kind != null && this.kind != KlassKind.CLASS) {
      sb.append(" (").append(this.kind.persistentId).append(')');
    }
    return sb.toString();
  }
}
