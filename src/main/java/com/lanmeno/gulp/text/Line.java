package com.lanmeno.gulp.text;

import java.util.regex.Pattern;

/**
 * One line of text with its 1-based number in the source. Lines derived from it keep the number.
 */
public final class Line implements CharSequence {
    public final int num;
    public final String contents;

    public Line(int num, String contents) {
        this.num = num;
        this.contents = contents;
    }

    public Line(Line parent, String contents) {
        this(parent.num, contents);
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

    public RegexMatcher match(Pattern regex) {
        return new RegexMatcher(regex.matcher(contents));
    }

    public char[] toCharArray() {
        return contents.toCharArray();
    }

    @Override
    public String toString() {
        return contents;
    }
}
