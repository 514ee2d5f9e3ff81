/*
 * Builds a "Time Units" menu of radio items from the DisplayTimeModel and LogTimeModel found in
 * the Context, and rebuilds it from scratch whenever either lookup result changes. Unit items set
 * the display units, while time zone items switch to absolute time and set the zone. The last item
 * opens a zone picker.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.DisplayTimeModel;
import com.lanmeno.log.model.api.LogTimeModel;

import java.awt.event.ActionEvent;
import java.time.ZoneId;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * The menu is rebuilt each time the LogTimeModel or the DisplayTimeModel in the Context changes.
 */
public final class DisplayTimeUnitsSelector extends JMenu
{

    private final Lookup.Result<LogTimeModel> result;
    private final Lookup.Result<DisplayTimeModel> displayTimeResult;

    public DisplayTimeUnitsSelector() {
        super( "Time Units" );
        result = Context.lookupResult(LogTimeModel.class);
        LookupListener listener = new LookupListenerImpl();
        result.addLookupListener( listener );
        displayTimeResult = Context.lookupResult(DisplayTimeModel.class);
        displayTimeResult.addLookupListener( listener );
        // Builds the initial menu; the event argument is never read, so null is accepted.
        listener.resultChanged( null );
    }
    
    private class LookupListenerImpl implements  LookupListener
    {
        @Override
        public void resultChanged( LookupEvent le ) {
            DisplayTimeModel dtm = Context.lookup( DisplayTimeModel.class );
            // Items are removed before the null check, so the menu is left empty when no
            // DisplayTimeModel is present.
            removeAll();
            if ( dtm == null ) return;
            // One group holds both the unit and the time zone items, so picking a zone deselects
            // any unit item and the reverse.
            ButtonGroup group = new ButtonGroup();
            LogTimeModel timeModel = Context.lookup(LogTimeModel.class);
            // Without a LogTimeModel every item is disabled.
            boolean enabled = ( timeModel != null );
            addUnitAction( DisplayTimeModel.Units.AUTO, dtm, group, enabled );
            addUnitAction( DisplayTimeModel.Units.HOURS, dtm, group, enabled );
            addUnitAction( DisplayTimeModel.Units.MINUTES, dtm, group, enabled );
            addUnitAction( DisplayTimeModel.Units.SECONDS, dtm, group, enabled );
            // Zone items also need an absolute timestamp base; the && short-circuit keeps
            // timeModel from being dereferenced when it is null. The FILE item further needs the
            // log's own time zone id.
            enabled = enabled && (timeModel.getAbsoluteTimestampBase() != null);
            add( new JPopupMenu.Separator());
            addAbsoluteTimeAction( DisplayTimeModel.TZone.FILE, dtm, group, (enabled && (timeModel.getTimeZoneId() != null)) );
            addAbsoluteTimeAction( DisplayTimeModel.TZone.UTC, dtm, group, enabled );
            addAbsoluteTimeAction( DisplayTimeModel.TZone.SYSTEM, dtm, group, enabled );
            add( new JPopupMenu.Separator());
            addAbsoluteTimeAction( DisplayTimeModel.TZone.USER, dtm, group, enabled );
            addSetUserTimeZoneAction(dtm, enabled);
        }

        private void addUnitAction( final DisplayTimeModel.Units units, final DisplayTimeModel dtm, ButtonGroup group, boolean enabled ) {
            AbstractAction a = new AbstractAction(units.getDescription()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    dtm.setUnits(units);
                }
            };
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(a);
            item.setEnabled( enabled );
            item.setSelected(units == dtm.getUnits());
            group.add(item);
            add(item);
        }
        
        private void addAbsoluteTimeAction( final DisplayTimeModel.TZone tzone, final DisplayTimeModel dtm, ButtonGroup group, boolean enabled ) {
            AbstractAction a = new AbstractAction(tzone.getDescription()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    dtm.setUnits(DisplayTimeModel.Units.ABSOLUTE);
                    dtm.setTZone(tzone);
                }
            };
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(a);
            item.setEnabled( enabled );
            // A zone item shows as selected only when the units are ABSOLUTE and the model's zone
            // is this one, so with units SECONDS no zone item is checked.
            item.setSelected(((dtm.getUnits() == DisplayTimeModel.Units.ABSOLUTE) && (dtm.getTZone() == tzone)));
            group.add(item);
            add(item);
        }

        private void addSetUserTimeZoneAction( final DisplayTimeModel dtm, boolean enabled ) {
            AbstractAction a = new AbstractAction("Select User Time Zone ...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ZoneId zoneId = TimeZonePicker.selectZoneId();
                    // A null zone id leaves the model unchanged.
                    if (zoneId != null) {
                        dtm.setUnits(DisplayTimeModel.Units.ABSOLUTE);
                        dtm.setTZone(DisplayTimeModel.TZone.USER);
                        dtm.setUserZoneId(zoneId);
                        // Rebuilds the menu right away so the USER item shows as selected, because
                        // changing the model's properties does not change the lookup results that
                        // trigger rebuilding.
                        LookupListenerImpl.this.resultChanged(null);
                    }
                }
            };
            JMenuItem item = new JMenuItem(a);
            item.setEnabled( enabled );
            add(item);
        }
        
    }

}
