/*
 * Defines the plug-in contract for contributing markup to a displayed log line. For a record and
 * its text, a provider returns a list of Markup objects. Each Markup is either a style span over a
 * character range or a background highlight colour.
 */
package com.lanmeno.log.gui.markup.spi;

import com.lanmeno.log.model.api.LogRecord;

import java.awt.Color;
import java.util.List;

public interface MarkupProvider {

    /**
     * The private constructor lets only the nested classes extend Markup. The base accessors
     * return null or -1, so consumers test getStyle or getHighlightColor to tell the kinds apart.
     */
    abstract class Markup {
        private Markup() {
        }

        public String getStyle() { return null; }

        public Color getHighlightColor() { return null; }

        public int getStart() { return -1; }

        public int getEnd() { return -1; }
    }

    final class HighlightMarkup extends Markup {
        private final Color color;

        public HighlightMarkup(Color color) {
            this.color = color;
        }

        @Override
        public Color getHighlightColor() { return color; }
    }

    /**
     * start is inclusive and end exclusive, as HTMLMarkup passes them to
     * StringBuilder.append(text, start, end).
     */
    final class StyleMarkup extends Markup {
        private final int start;
        private final int end;
        private final String style;

        public StyleMarkup(int start, int end, String style) {
            this.start = start;
            this.end = end;
            this.style = style;
        }

        @Override
        public String getStyle() {
            return style;
        }

        @Override
        public int getStart() { return start; }

        @Override
        public int getEnd() {
            return end;
        }
    }

    List<? extends Markup> getMarkups(LogRecord record, String line);

}
