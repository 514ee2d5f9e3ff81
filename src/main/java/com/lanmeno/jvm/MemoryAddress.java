/*
 * Immutable wrapper for a raw 64-bit memory address that compares by value and prints in
 * hexadecimal.
 */
package com.lanmeno.jvm;

import java.util.Objects;

public final class MemoryAddress {
    private final long value;

    private MemoryAddress(long value) {
        this.value = value;
    }

    public static MemoryAddress of(final long id) {
        return new MemoryAddress(id);
    }

    public long longValue() {
        return value;
    }

    @Override
    public String toString() {
        // Long.toHexString prints the unsigned two's-complement form, so 255 gives 0xff and -1
        // gives 0xffffffffffffffff.
        return "0x" + Long.toHexString(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MemoryAddress other = (MemoryAddress) o;
        return value == other.value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }
}
