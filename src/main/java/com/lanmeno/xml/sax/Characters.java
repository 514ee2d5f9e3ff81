package com.lanmeno.xml.sax;

/**
 * The whole text of an element.
 */
public final class Characters {
    private final String text;

    public Characters(String text) {
        this.text = text;
    }

    public Characters trim() {
        return new Characters(text.trim());
    }

    /**
     * Base 10; surrounding whitespace is ignored.
     */
    public int parseInt() {
        return Integer.parseInt(text.trim());
    }

    @Override
    public String toString() {
        return text;
    }
}
