package com.lanmeno.log.gui.actions.spi;

import java.util.List;

/**
 * Supplies the command that starts another instance of the application.
 */
public interface LaunchCommandProvider {

    public List<String> getCommand();
}
