/*
 * Turns a line of log text into HTML for display. decorate wraps a string in a monospace
 * html/body/pre envelope, and addHTMLColor can wrap text in a font tag. highlight gathers markups
 * from every MarkupProvider registered in the default Lookup, wraps each styled range in a span
 * and keeps a background colour. Its result pairs the HTML body with that colour, or with null
 * when no provider gives one.
 */
package com.lanmeno.log.gui.markup.api;

import com.lanmeno.log.gui.markup.spi.MarkupProvider;
import com.lanmeno.log.model.api.LogRecord;

import java.awt.Color;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.openide.util.Lookup;

public final class HTMLMarkup {
    private final Collection<? extends MarkupProvider> providers = Lookup.getDefault().lookupAll(MarkupProvider.class);

    public static class FormattedHTML {
        public final String html;
        public final Color highlight;

        private FormattedHTML(Color highlight, String html) {
            this.html = html;
            this.highlight = highlight;
        }
    }

    private static final String prefix = "<html><body style=\"font-family:monospace;font-variant: small-caps;\"><pre>";
    private static final String suffix = "</pre></body></html>";
    /**
     * Each thread reuses one builder that begins with the prefix, so repeated calls on a thread do
     * not rebuild the fixed envelope.
     */
    private static final ThreadLocal<StringBuilder> buffer = ThreadLocal.withInitial(() -> new StringBuilder(prefix));
    private static final int contentMinSize = prefix.length();

    public static String decorate(String text) {
        StringBuilder sb = buffer.get();
        // Cutting back to the prefix length drops the previous call's content and suffix but keeps
        // the prefix in place.
        sb.setLength(contentMinSize);
        sb.append(text);
        sb.append(suffix);
        return sb.toString();
    }

    public static String addHTMLColor(String color, String txt, boolean addColor) {
        return addColor ?
                "<font color='" + color + "'>" + txt + "</font>" :
                txt;
    }

    /**
     * Results are concatenated in the order the providers come from the Lookup, so each provider's
     * markups stay grouped together.
     */
    private List<MarkupProvider.Markup> getMarkups(LogRecord record, String line) {
        return providers.stream().
                    map(impl -> impl.getMarkups(record, line)).
                    flatMap(Collection::stream).
                    collect(Collectors.toList());
    }

    /**
     * A LogRecord goes through markup processing with itself as the record, and a String or null
     * goes through it with a null record. Any other object returns the text unchanged with no
     * highlight colour.
     */
    public FormattedHTML highlight(Object record, String text, boolean isSelected) {
        if (record instanceof LogRecord)
            return highlight((LogRecord) record, text, isSelected);

        return record == null || record instanceof String ?
                highlight(null, text, isSelected) :
                new FormattedHTML(null, text);
    }

    /**
     * Plain text from idx up to each markup's start is copied, then the range is wrapped in a
     * span. Ranges must come in ascending, non-overlapping order, since a start below idx makes
     * append throw. Example: text "abcdef" with one style markup 2..4 gives "ab<span
     * style=...>cd</span>ef".
     */
    private FormattedHTML highlight(LogRecord record, String text, boolean isSelected) {
        StringBuilder sb = new StringBuilder();
        int idx = 0;
        List<MarkupProvider.Markup> markups = getMarkups(record, text);
        Color highlight = null;
        for(MarkupProvider.Markup mkp : markups) {
            String style = mkp.getStyle();
            if (style != null) {
                int start = mkp.getStart();
                int end = mkp.getEnd();

                sb.append(text, idx, start);
                sb.append("<span style=\"").append(mkp.getStyle()).append("\">");
                idx = start;
                sb.append(text, idx, end);
                sb.append("</span>");
                idx = end;
                continue;
            }
            // A markup with no style counts only for its colour, and a later non-null colour
            // replaces an earlier one.
            Color bg = mkp.getHighlightColor();
            if (bg != null)
                highlight = bg;
        }
        sb.append(text.substring(idx));

        return new HTMLMarkup.FormattedHTML(highlight, sb.toString());
    }
}
