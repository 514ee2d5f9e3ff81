/*
 * Wraps a bytecode index as a comparable value that is ordered and compared by its number. Values
 * must be zero or more, except ENTRY_BCI (-1), which the constructor also accepts; for example,
 * of(-2) throws IllegalArgumentException.
 */
package com.lanmeno.jvm.method;

public final class ByteCodeIndex implements Comparable<ByteCodeIndex> {

  public static final int ENTRY_BCI = -1;

  private final int bci;

  private ByteCodeIndex(final int value) {
    if (value < 0 && value != ENTRY_BCI) {
      throw new IllegalArgumentException("bci can not be negative");
    }
    bci = value;
  }

  public static ByteCodeIndex of(final int value) {
    return new ByteCodeIndex(value);
  }

  public int intValue() {
    return bci;
  }

  @Override
  public String toString() {
    return Integer.toString(bci);
  }

  @Override
  public int hashCode() {
    return Integer.hashCode(bci);
  }

  @Override
  public boolean equals(final Object obj) {
    return (obj instanceof ByteCodeIndex) && (((ByteCodeIndex) obj).bci == bci);
  }

  @Override
  public int compareTo(final ByteCodeIndex o) {
    return Integer.compare(bci, o.bci);
  }
}
