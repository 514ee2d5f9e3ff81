package com.lanmeno.log.gui.arguments;

import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Start-up parameters of the window: the font size (null for the default) and the logs to open.
 */
public final class UIParams {

    public final Integer fontSize;
    public final List<URI> uris;

    public UIParams(Integer fontSize, List<URI> uris) {
        this.fontSize = fontSize;
        this.uris = Collections.unmodifiableList(uris);
    }
}
