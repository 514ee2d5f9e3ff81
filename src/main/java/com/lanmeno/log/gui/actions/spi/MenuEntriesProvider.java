package com.lanmeno.log.gui.actions.spi;

import java.util.Collection;

import javax.swing.JMenuItem;

/**
 * Contributes items to the main menu.
 */
public interface MenuEntriesProvider {

    public Collection<? extends Entry> getEntries();

    public interface Entry {

        /**
         * The menu to insert into, with slash-separated levels, for example "Help/Extra".
         */
        public String getPath();

        public JMenuItem getMenuItem();

        public int getPosition();
    }
}
