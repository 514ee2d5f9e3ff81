/*
 * Checks RegexMatcher, which reads the groups of a whole-line match one after another through its
 * next* calls, and RegexLineMatcher asked to pass fromMatch the line as it was read.
 */
package com.lanmeno.gulp.text;

import com.lanmeno.gulp.text.support.RegexLineMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegexMatcherTest {
    /**
     * Four groups split by '|': optional digits, an optional 'r', word characters and hex digits.
     */
    private static final Pattern PATTERN = Pattern.compile("(\\d*)\\|(r)?\\|(\\w*)\\|([\\da-f]+)");

    @Test
    public void emptyAndMissingGroupsGiveNullNumbersAndCharsButAnEmptyString() {
        // replace strips the spaces, leaving "|||ffffffff12345678": groups one and three are
        // empty, group two does not take part and group four holds 16 hex digits.
        final RegexMatcher matcher = new Line(1, "||| ffffffff12345678".replace(" ", "")).match(PATTERN);

        assertTrue(matcher.matches());
        assertNull(matcher.nextInt());
        assertNull(matcher.nextChar());
        assertEquals("", matcher.nextString());
        // 16 hex digits fill all 64 bits, so the radix-16 read gives the long with that bit
        // pattern, a negative value.
        assertEquals(0xffffffff12345678L, matcher.nextLong(16).longValue());
    }

    @Test
    public void presentGroupsAreReadInOrderAndOnlyAWholeLineMatches() {
        final RegexMatcher matcher = new Line(1, "12|r|abc|7f").match(PATTERN);

        assertTrue(matcher.matches());
        assertEquals(12, matcher.nextInt().intValue());
        assertEquals('r', matcher.nextChar().charValue());
        assertEquals("abc", matcher.nextString());
        // "7f" read in radix 16 is 127.
        assertEquals(127, matcher.nextInt(16).intValue());
        assertFalse(new Line(1, "12|r|abc|7f trailing").match(PATTERN).matches());
    }

    @Test
    public void lineMatcherAskedForTheOriginalMatchesTheLineAsRead() throws Exception {
        final List<String> found = new ArrayList<>();
        // The second argument asks fromMatch for the line as read rather than the line it was
        // given.
        final RegexLineMatcher<String> matcher = new RegexLineMatcher<String>(Pattern.compile("(\\d+)\\.\\d+: .*"), true) {
            @Override
            public String fromMatch(Line line, RegexMatcher matched) {
                return matched.nextString() + " " + line;
            }
        };

        // the time prefix is cut off by a normalizer before matchers see the line
        matcher.process(new Line(1, "12.345: compiled").subLine(8), found::add);
        // subLine(8) drops "12.345: " (8 characters), yet the group still reads "12" from the full
        // line while the line prints as "compiled".
        assertEquals("12 compiled", found.get(0));
    }
}
