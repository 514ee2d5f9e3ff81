/*
 * Wraps a long thread number so that equal numbers make equal ids. Each call to of returns a new
 * object, so compare ids with equals, never ==.
 */
package com.lanmeno.jvm;

/**
 * Value-type thread id; equality and hashing use only the number.
 */
public final class ThreadId {

  private final long id;

  private ThreadId(final long id) {
    this.id = id;
  }

  public static ThreadId of(final long id) {
    return new ThreadId(id);
  }

  public long longValue() {
    return id;
  }

  @Override
  public String toString() {
    return Long.toString(id);
  }

  @Override
  public int hashCode() {
    return Long.hashCode(id);
  }

  @Override
  public boolean equals(final Object obj) {
    // The instanceof test rejects null and other id types, so both give false.
    return (obj instanceof ThreadId) && ((ThreadId) obj).id == id;
  }
}
