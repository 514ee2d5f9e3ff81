/*
 * Passes lines through unchanged until an XML preamble or a hotspot_log start tag turns up; from
 * then on, any line containing '&' gets its &lt;, &gt;, &quot; and &amp; entities turned back into
 * characters. The flags are per-instance state, so one instance should serve one input stream.
 */
package com.lanmeno.zing.internals;

import com.lanmeno.gulp.Normalizer;
import com.lanmeno.gulp.text.Line;

public class XmlLineNormalizer implements Normalizer<Line> {

    boolean sawXmlPreamble = false;
    boolean sawHotspotLogStart = false;

    @Override
    public final Line normalize(Line line) throws Exception {
        // Only lines whose num is below 50 can switch on XML mode, and the marker line itself is
        // returned as is.
        if (line.num < 50) {
            if (!sawXmlPreamble && line.startsWith("<?xml")) {
                sawXmlPreamble = true;
                return line;
            }
            if (!sawHotspotLogStart && line.startsWith("<hotspot_log")) {
                sawHotspotLogStart = true;
                return line;
            }
        }

        boolean isXml = (sawXmlPreamble || sawHotspotLogStart);

        // "&lt;" and "&gt;" are replaced before "&amp;", so "&amp;lt;" becomes "&lt;", not "<".
        if (isXml && line.contains('&')) {
            return line.replace("&lt;", "<")
                       .replace("&gt;", ">")
                       .replace("&quot;", "\"")
                       .replace("&amp;", "&");
        }

        return line;
    }
}
