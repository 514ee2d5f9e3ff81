package com.lanmeno.gulp.text;

import java.util.regex.Matcher;

/**
 * A regex match over a whole line, read group by group: each next* call takes the next group,
 * starting with group 1. The numeric and char readers give null for a group that is empty or did
 * not take part in the match.
 */
public final class RegexMatcher {
    private final Matcher matcher;
    private int group = 0;

    RegexMatcher(Matcher matcher) {
        this.matcher = matcher;
    }

    public boolean matches() {
        return matcher.matches();
    }

    public String nextString() {
        return matcher.group(++group);
    }

    private String nextValue() {
        final String value = nextString();
        return value == null || value.isEmpty() ? null : value;
    }

    public Integer nextInt() {
        return nextInt(10);
    }

    public Integer nextInt(int radix) {
        final String value = nextValue();
        return value == null ? null : Integer.valueOf(value, radix);
    }

    public Long nextLong() {
        final String value = nextValue();
        return value == null ? null : Long.valueOf(value);
    }

    /**
     * Unsigned, so that 64-bit addresses fit.
     */
    public Long nextLong(int radix) {
        final String value = nextValue();
        return value == null ? null : Long.parseUnsignedLong(value, radix);
    }

    public Double nextDouble() {
        final String value = nextValue();
        return value == null ? null : Double.valueOf(value);
    }

    public Character nextChar() {
        final String value = nextValue();
        return value == null ? null : value.charAt(0);
    }
}
