/*
 * Line keeps a number, its current text in contents and the text it was first built with. The
 * CharSequence methods and string helpers read contents only. subLine and replace build new lines
 * through the parent constructor, so the original is carried along unchanged.
 */
package com.lanmeno.gulp.text;

import java.util.regex.Pattern;

/**
 * One line of text with its 1-based number in the source. Lines derived from it keep the number
 * and the text as it was read.
 */
public final class Line implements CharSequence {
    public final int num;
    public final String contents;
    /**
     * Set once, by the public (num, contents) constructor, and copied from parent to child after
     * that; subLine(4) on "abcdefg" gives contents "efg" while original stays "abcdefg".
     */
    private final String original;

    public Line(int num, String contents) {
        this(num, contents, contents);
    }

    /**
     * Takes the parent's original, not its contents, so after any chain of derivations the
     * original is still the first line's text.
     */
    public Line(Line parent, String contents) {
        this(parent.num, contents, parent.original);
    }

    private Line(int num, String contents, String original) {
        this.num = num;
        this.contents = contents;
        this.original = original;
    }

    @Override
    public int length() {
        return contents.length();
    }

    @Override
    public char charAt(int index) {
        return contents.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return contents.subSequence(start, end);
    }

    public String substring(int start) {
        return contents.substring(start);
    }

    public String substring(int start, int end) {
        return contents.substring(start, end);
    }

    public Line subLine(int start) {
        return new Line(this, contents.substring(start));
    }

    public Line subLine(int start, int end) {
        return new Line(this, contents.substring(start, end));
    }

    public int indexOf(char ch) {
        return contents.indexOf(ch);
    }

    public boolean startsWith(String prefix) {
        return contents.startsWith(prefix);
    }

    public boolean endsWith(String suffix) {
        return contents.endsWith(suffix);
    }

    public boolean contains(char ch) {
        return contents.indexOf(ch) != -1;
    }

    public Line replace(String target, String replacement) {
        return new Line(this, contents.replace(target, replacement));
    }

    /**
     * Group offsets from this matcher refer to contents, so after a subLine they no longer line up
     * with positions in the original.
     */
    public RegexMatcher match(Pattern regex) {
        return new RegexMatcher(regex.matcher(contents));
    }

    /**
     * Matches the text as it was read, before normalizers cut or changed it.
     */
    public RegexMatcher matchOriginal(Pattern regex) {
        return new RegexMatcher(regex.matcher(original));
    }

    public char[] toCharArray() {
        return contents.toCharArray();
    }

    @Override
    public String toString() {
        return contents;
    }
}
