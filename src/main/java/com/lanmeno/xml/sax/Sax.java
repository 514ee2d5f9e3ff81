/*
 * Creates a SAX parser with the platform's default factory settings.
 */
package com.lanmeno.xml.sax;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class Sax {
    private Sax() {} // pure static

    public static SAXParser createDefaultParser() {
        try {
            return SAXParserFactory.newInstance().newSAXParser();
        } catch (ParserConfigurationException | SAXException e) {
            // A configuration error becomes unchecked, so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }
}
