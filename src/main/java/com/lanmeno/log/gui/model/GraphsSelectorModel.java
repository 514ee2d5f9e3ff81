/*
 * Holds one global choice between showing all charts or only the favourites, plus a flag for
 * numbering the charts, and exposes Swing actions bound to it. The two selector actions call
 * setActiveMode, which updates the enablement of all three actions and then notifies listeners.
 * State is persisted as "MODE:flag".
 */
package com.lanmeno.log.gui.model;

import com.lanmeno.log.gui.model.support.AbstractModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

public final class GraphsSelectorModel extends AbstractModel implements PersistentModel {

    /**
     * Toggles the flag on the shared model and fires a change without touching action enablement.
     */
    public static class EnumerateGraphsAction extends AbstractAction {

        public EnumerateGraphsAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            model.enumerationEnabled = !model.enumerationEnabled;
            model.fireChange();
        }

        public JMenuItem getMenuPresenter() {
            // The checkbox asks the model for its checked state on each isSelected call instead of
            // keeping its own.
            return new JCheckBoxMenuItem(this) {
                @Override
                public boolean isSelected() {
                    return GraphsSelectorModel.model.isEnumerationEnabled();
                }
            };
        }
    }

    private static class GraphsSelectorAction extends AbstractAction {
        private final Mode mode;

        public GraphsSelectorAction(String name, Mode mode) {
            super(name);
            this.mode = mode;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            model.setActiveMode(mode);
        }
    }

    public enum Mode {
        ALL, FAVORITES
    }

    private static final GraphsSelectorModel model = new GraphsSelectorModel();
    public static final Action favoriteGraphs = new GraphsSelectorAction("Favorite Charts", Mode.FAVORITES); // NOI18N
    public static final Action allGraphs = new GraphsSelectorAction("All Charts", Mode.ALL); // NOI18N
    public static final EnumerateGraphsAction enumerateGraphsAction = new EnumerateGraphsAction("Enumerate Charts"); // NOI18N

    /**
     * Null until setActiveMode or initFromExternalString runs; toExternalString calls
     * active.name() and so needs it set.
     */
    private Mode active;
    private boolean enumerationEnabled = false;

    private GraphsSelectorModel() {
    }

    public static GraphsSelectorModel getModel() {
        return model;
    }

    public void setActiveMode(Mode mode) {
        active = mode;
        updateActionsState();
        fireChange();
    }

    public Mode getActiveMode() {
        return active;
    }

    public boolean isEnumerationEnabled() {
        return enumerationEnabled;
    }

    /*
     * PersistentModel implementation
     */

    @Override
    public String getPersistentID() {
        return "ActiveGraphsSelectorMode"; // NOI18N
    }

    @Override
    public void initFromExternalString(String str) {
        // Defaults to ALL, and an unknown mode name is ignored and keeps ALL. "FAVORITES:true"
        // selects favourites with numbering on, while "BOGUS:true" gives ALL with numbering on. A
        // missing second part leaves the flag as it was.
        Mode m = Mode.ALL;

        if (str != null && !str.isEmpty()) {
            String[] chunks = str.split(":");
            if (chunks.length > 0) {
                try {
                    m = Mode.valueOf(chunks[0]);
                } catch (Exception ignored) {
                }
            }
            if (chunks.length > 1) {
                enumerationEnabled = Boolean.parseBoolean(chunks[1]);
            }
        }

        // Going through setActiveMode updates action enablement and notifies listeners.
        setActiveMode(m);
    }

    @Override
    public String toExternalString() {
        return String.join(":", active.name(), Boolean.toString(enumerationEnabled));  // NOI18N
    }

    /*
     * privates
     */

    private static void updateActionsState() {
        // The selector for the mode that is not active stays enabled, and numbering can be toggled
        // only in ALL mode.
        favoriteGraphs.setEnabled(model.active != Mode.FAVORITES);
        allGraphs.setEnabled(model.active != Mode.ALL);
        enumerateGraphsAction.setEnabled(model.active == Mode.ALL);
    }

}
