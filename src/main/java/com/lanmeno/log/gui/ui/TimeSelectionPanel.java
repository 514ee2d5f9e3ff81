/*
 * Two spinners edit the start and end, in whole seconds, of the selection held by the
 * VisibleTimeRangeModel found through Context, and the panel keeps the spinners and the model in
 * step both ways. LookupListenerImpl follows whichever model the lookup currently holds, attaches
 * TimeSelectionListener to it and pulls its selection into the spinners. Spinner edits are pushed
 * back as a new TimeRange only while the panel is displayed, because the spinner listeners are
 * added in addNotify and removed in removeNotify. MySpinnerModel clamps each spinner between the
 * model's bounds and the other spinner's value, and an allowNotify flag stops the two directions
 * from echoing each other.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.TimeRange;
import com.lanmeno.log.gui.model.TimeRangeSelectionModel;
import com.lanmeno.log.gui.utils.UIUtils;

import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class TimeSelectionPanel extends JPanel {
    private final Lookup.Result<TimeRangeSelectionModel.VisibleTimeRangeModel> visibleTimeRangeResult;
    private final TimeSelectionListener timeSelectionListener;
    private final MySpinnerModel startModel;
    private final MySpinnerModel endModel;
    private final JSpinner end = UIUtils.fixCopyPasteActionHotKeys(new JSpinner());
    private final JSpinner start = UIUtils.fixCopyPasteActionHotKeys(new JSpinner());
    /**
     * Null until the lookup holds a model. LookupListenerImpl replaces it whenever the lookup
     * result changes.
     */
    private TimeRangeSelectionModel.VisibleTimeRangeModel timeRangeSelectionModel = null;

    public TimeSelectionPanel() {
        setLayout(new GridLayout(1, 3, 3, 0));

        add(new JLabel("Time selection (sec.):"));
        add(start);
        add(end);

        this.timeSelectionListener = new TimeSelectionListener();

        visibleTimeRangeResult = Context.lookupResult(TimeRangeSelectionModel.VisibleTimeRangeModel.class);

        startModel = new MySpinnerModel();
        endModel = new MySpinnerModel();

        start.setModel(startModel);
        end.setModel(endModel);
        ((JSpinner.DefaultEditor) start.getEditor()).getTextField().addFocusListener(timeSelectionListener);
        ((JSpinner.DefaultEditor) end.getEditor()).getTextField().addFocusListener(timeSelectionListener);

        LookupListenerImpl lookupListener = new LookupListenerImpl();

        visibleTimeRangeResult.addLookupListener(lookupListener);

        // Called once by hand so that a model already present before any lookup event is picked up
        // and copied into the spinners.
        lookupListener.resultChanged(null);
    }

    @Override
    public void addNotify() {
        super.addNotify();

        // Only the spinner listeners follow add and remove. The model listener attached by
        // LookupListenerImpl stays in place regardless.
        registerListeners();
    }

    @Override
    public void removeNotify() {
        unregisterListeners();

        super.removeNotify();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        start.setEnabled(enabled);
        end.setEnabled(enabled);
    }

    private void registerListeners() {
        start.addChangeListener(timeSelectionListener);
        end.addChangeListener(timeSelectionListener);
    }

    private void unregisterListeners() {
        start.removeChangeListener(timeSelectionListener);
        end.removeChangeListener(timeSelectionListener);
    }

    /** JSpinner's model enforcing Window constraints:
     * Lower spinner: 	WINDOW_MIN <= start <= END-1;
     * Upper spinner:	START+1 <= stop <= WINDOW_MAX;
     **/
    private final class MySpinnerModel extends SpinnerNumberModel {
        public MySpinnerModel() {
            ///FIXME: step hardcoded
            setStepSize(10);
        }

        @Override
        public void setValue(Object value) {
            if (!(value instanceof Number)) {
                throw new IllegalArgumentException("illegal value");
            }

            TimeRangeSelectionModel.VisibleTimeRangeModel timeRangeSelectionModel = Context.lookup(TimeRangeSelectionModel.VisibleTimeRangeModel.class);

            if (timeRangeSelectionModel == null) {
                // Without a model the new value is dropped, and the spinner keeps its previous
                // value without raising an error.
                return;
            }

            final long min = timeRangeSelectionModel.getMinimum(TimeUnit.SECONDS);
            final long max = timeRangeSelectionModel.getMaximum(TimeUnit.SECONDS);
            // The sibling values are shifted by one so start stays at least one second below end.
            // Example with start 100, end 200, min 0 and max 500: setting start to 250 gives
            // min(199, 250) = 199, then max(0, 199) = 199; setting end to 50 gives max(101, 50) =
            // 101, then min(500, 101) = 101.
            final long cstart = ((Number) startModel.getValue()).longValue()+1;
            final long cend = ((Number) endModel.getValue()).longValue()-1;
            final long newval = ((Number)value).longValue();

            // check constraints
            long val;

            // This is an identity check that decides which of the two instances is being set.
            if (equals(startModel)) {
                // setting start
                val = Math.min(cend, newval);
                val = Math.max(min, val);
            } else {
                // setting end
                val = Math.max(cstart, newval);
                val = Math.min(max, val);
            }

            super.setValue(val);
        }
    }

    /** binds start/stop fields of the panel with respective values of global selection. **/
    private final class TimeSelectionListener implements ChangeListener, FocusListener {
        /**
         * False only while a change is being copied in either direction, so spinner or model
         * events caused by that copy are ignored.
         */
        private boolean allowNotify = true;

        @Override
        public void stateChanged(ChangeEvent e) {
            if (!allowNotify) {
                return;
            }

            // An event from the model copies the model's selection into the spinners. Any other
            // source is a spinner, whose values are pushed to the model.
            if (timeRangeSelectionModel.equals(e.getSource())) {
                allowNotify = false;
                try {
                    TimeRange ts = timeRangeSelectionModel.getSelection();

                    // Example: if end was 50 and the new range is 100 to 200, the first start set
                    // is clamped to 49, end then becomes 200, and the second start set reaches
                    // 100.
                    start.setValue((int) ts.getStart().getInUnits(TimeUnit.SECONDS));
                    end.setValue((int) ts.getEnd().getInUnits(TimeUnit.SECONDS));
                    // Start again, in case it was clamped against the previous end.
                    start.setValue((int) ts.getStart().getInUnits(TimeUnit.SECONDS));
                } finally {
                    allowNotify = true;
                }
            } else {
                try {
                    allowNotify = false;
                    // Both spinners are read, so a change to either one sends the complete range
                    // in seconds.
                    final TimeRange ts = new TimeRange(
                            ((Number)start.getValue()).longValue(),
                            ((Number)end.getValue()).longValue(),
                            TimeUnit.SECONDS
                    );
                    timeRangeSelectionModel.setSelection(ts);
                } finally {
                    allowNotify = true;
                }
            }
        }

        @Override
        public void focusGained(FocusEvent e) {
            // invokeLater defers the select-all until the current event finishes, so it happens
            // after the field's own focus handling.
            SwingUtilities.invokeLater(() -> ((JTextField) e.getComponent()).selectAll());
        }

        @Override
        public void focusLost(FocusEvent e) {
            // NOP
        }
    }

    private class LookupListenerImpl implements LookupListener {
        @Override
        public void resultChanged(LookupEvent le) {
            // Detaching from the previous model stops a replaced model from driving the spinners.
            if (timeRangeSelectionModel != null) {
                timeRangeSelectionModel.removeChangeListener(timeSelectionListener);
            }

            timeRangeSelectionModel = Context.lookup(TimeRangeSelectionModel.VisibleTimeRangeModel.class);

            if (timeRangeSelectionModel != null){
                timeRangeSelectionModel.addChangeListener(timeSelectionListener);
                // make sure we synchronized to currently present selection
                timeSelectionListener.stateChanged(new ChangeEvent(timeRangeSelectionModel));
            }
        }
    }
}
