/*
 * Immutable record that ties a method id to three class ids, named for the caller, the callee's
 * holder and the receiver, plus a monomorphic flag. No argument is checked, so any field may be
 * null. It does not override equals or hashCode, so two records with the same fields remain
 * distinct.
 */
package com.lanmeno.jvm.method;

import com.lanmeno.jvm.klass.PersistentKlassId;

public final class MethodUniqueness {

  private final PersistentKlassId callerKlassId;
  private final PersistentKlassId calleeHolderKlassId;
  private final PersistentKlassId receiverKlassId;
  private final PersistentMethodId methodId;
  private final boolean monomorphic;

  public MethodUniqueness(final PersistentKlassId callerKlassId,
      final PersistentKlassId calleeHolderKlassId,
      final PersistentKlassId receiverKlassId,
      final PersistentMethodId methodId,
      final boolean monomorphic) {
    this.callerKlassId = callerKlassId;
    this.calleeHolderKlassId = calleeHolderKlassId;
    this.receiverKlassId = receiverKlassId;
    this.methodId = methodId;
    this.monomorphic = monomorphic;
  }

  public PersistentKlassId callerKlassId() {
    return this.callerKlassId;
  }

  public PersistentKlassId calleeHolderKlassId() {
    return this.calleeHolderKlassId;
  }

  public PersistentKlassId receiverKlassId() {
    return this.receiverKlassId;
  }

  public PersistentMethodId methodId() {
    return this.methodId;
  }

  public boolean isMonomorphic() {
    return this.monomorphic;
  }
}
