/*
 * Split pane whose divider location is saved and restored through Config under the key id +
 * ".sliderPosition". The binding is made in addNotify, once the pane is in a displayed hierarchy.
 * The inner model converts the location to and from a decimal string.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.model.PersistentModel;

import javax.swing.JSplitPane;

public final class PersistentJSplitPane extends JSplitPane {

    private final PersistentModel model;

    public PersistentJSplitPane(String id) {
        super();
        model = new PersistentModelImpl(id + ".sliderPosition");
    }

    public PersistentJSplitPane(String id, int defaultPosition) {
        super();
        model = new PersistentModelImpl(id + ".sliderPosition", defaultPosition);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        Config.bind(this, "dividerLocation", model);
    }

    private class PersistentModelImpl implements PersistentModel {

        private final String id;

        private PersistentModelImpl(String id) {
            this.id = id;
        }

        private PersistentModelImpl(String id, int defaultPosition) {
            this.id = id;
            // The default is applied directly to the enclosing pane, and a stored value passed to
            // initFromExternalString overrides it.
            setDividerLocation(defaultPosition);
        }

        @Override
        public String getPersistentID() {
            return id;
        }

        @Override
        public void initFromExternalString(String data) {
            // Data that is not a decimal integer makes parseInt throw NumberFormatException.
            setDividerLocation(Integer.parseInt(data));
        }

        @Override
        public String toExternalString() {
            return "" + getDividerLocation();
        }
    }
}
