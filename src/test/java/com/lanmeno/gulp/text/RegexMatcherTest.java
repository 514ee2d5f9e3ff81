package com.lanmeno.gulp.text;

import java.util.regex.Pattern;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegexMatcherTest {
    private static final Pattern PATTERN = Pattern.compile("(\\d*)\\|(r)?\\|(\\w*)\\|([\\da-f]+)");

    @Test
    public void emptyAndMissingGroupsGiveNullNumbersAndCharsButAnEmptyString() {
        final RegexMatcher matcher = new Line(1, "||| ffffffff12345678".replace(" ", "")).match(PATTERN);

        assertTrue(matcher.matches());
        assertNull(matcher.nextInt());
        assertNull(matcher.nextChar());
        assertEquals("", matcher.nextString());
        assertEquals(0xffffffff12345678L, matcher.nextLong(16).longValue());
    }

    @Test
    public void presentGroupsAreReadInOrderAndOnlyAWholeLineMatches() {
        final RegexMatcher matcher = new Line(1, "12|r|abc|7f").match(PATTERN);

        assertTrue(matcher.matches());
        assertEquals(12, matcher.nextInt().intValue());
        assertEquals('r', matcher.nextChar().charValue());
        assertEquals("abc", matcher.nextString());
        assertEquals(127, matcher.nextInt(16).intValue());
        assertFalse(new Line(1, "12|r|abc|7f trailing").match(PATTERN).matches());
    }
}
