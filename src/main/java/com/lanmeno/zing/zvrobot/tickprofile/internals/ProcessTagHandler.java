/*
 * Collects the user, host, pid and uptime children of a process element into one ProcessInfoImpl,
 * which the root handler passes on once the element closes. Each recognised child becomes a
 * LeafTagHandler around a callback that assigns one field, and the uptime text is converted to
 * seconds on the way.
 */
package com.lanmeno.zing.zvrobot.tickprofile.internals;

import com.lanmeno.xml.sax.Characters;
import com.lanmeno.xml.sax.stack.DefaultTagHandler;
import com.lanmeno.xml.sax.stack.Tag;
import com.lanmeno.xml.sax.stack.TagHandler;
import com.lanmeno.zing.zvrobot.tickprofile.ProcessInfo;

final class ProcessTagHandler extends DefaultTagHandler {

    private final ProcessInfoImpl processInfo = new ProcessInfoImpl();

    @Override
    public TagHandler getChildTagHandler(Tag tag) throws Exception {
        LeafTagHandler.CharactersHandler charsProcessor = getChildCharactersProcessor(tag);
        // Unrecognised child tags get no handler.
        if (charsProcessor == null) {
            return null;
        }
        return new LeafTagHandler(charsProcessor);
    }

    public final ProcessInfo result() {
        return processInfo;
    }

    protected final LeafTagHandler.CharactersHandler getChildCharactersProcessor(Tag tag) throws Exception {
        switch (tag.qName) {
            case "user":
                return chars -> processInfo.user = chars.toString();
            case "host":
                return chars -> processInfo.host = chars.toString();
            case "pid":
                return chars -> processInfo.pid = chars.parseInt();
            case "uptime":
                return chars -> processInfo.uptimeSecs = parseUptime(chars);
        }
        return null;
    }

    /**
     * Expects exactly three colon-separated decimal fields and otherwise throws
     * IllegalStateException with the original text. For example, "01:02:03" gives (1 * 60 + 2) *
     * 60 + 3 = 3723. Hours are not capped at 24, so "30:00:00" gives 108000.
     */
    private static int parseUptime(Characters characters) {
        String timeStr = characters.toString();
        String[] parts = timeStr.split(":");
        if (parts.length != 3) {
            throw new IllegalStateException(timeStr);
        }
        int hourPart = Integer.parseInt(parts[0], 10);
        int minPart = Integer.parseInt(parts[1], 10);
        int secPart = Integer.parseInt(parts[2], 10);
        int totalSecs = (hourPart * 60 + minPart) * 60 + secPart;
        return totalSecs;
    }
}
