package com.lanmeno.xml.sax.stack;

/**
 * An element as its handlers see it.
 */
public final class Tag {
    public final String qName;

    public Tag(String qName) {
        this.qName = qName;
    }

    @Override
    public String toString() {
        return qName;
    }
}
