/*
 * Checks that FontSizeAdjuster, given a FavoriteToggleButton in a hand-built COMPONENT_ADDED
 * event, doubles both the star's preferred width and its icon width. It also checks that a second
 * add event for the same star does not scale it again. The events are fed to the adjuster
 * directly, so the star is never shown.
 */
package com.lanmeno.log.gui.utils.jfreechart;

import com.lanmeno.log.gui.utils.FontSizeAdjuster;

import java.awt.event.ContainerEvent;

import javax.swing.JPanel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The favourite star of a chart on a screen that the window scales.
 */
public class FavoriteStarTest {

    @Test
    public void starAndItsIconsScaleAsToolbarButtonsDo() {
        FavoriteToggleButton star = new FavoriteToggleButton(0x5ca1ed);
        int size = star.getPreferredSize().width;
        new FontSizeAdjuster(12, 2).eventDispatched(new ContainerEvent(new JPanel(), ContainerEvent.COMPONENT_ADDED, star));
        assertEquals(2 * size, star.getPreferredSize().width);
        // The click selects the star so the icon measured is its selected one; the finally click
        // puts the star back to unselected.
        star.doClick();
        try {
            assertEquals(2 * size, star.getIcon().getIconWidth());
        } finally {
            star.doClick();
        }
    }

    @Test
    public void starAddedAgainKeepsItsScaledSize() {
        FavoriteToggleButton star = new FavoriteToggleButton(0x5ca1ed);
        int size = star.getPreferredSize().width;
        FontSizeAdjuster adjuster = new FontSizeAdjuster(12, 2);
        adjuster.eventDispatched(new ContainerEvent(new JPanel(), ContainerEvent.COMPONENT_ADDED, star));
        adjuster.eventDispatched(new ContainerEvent(new JPanel(), ContainerEvent.COMPONENT_ADDED, star));
        assertEquals(2 * size, star.getPreferredSize().width);
        assertEquals(2 * size, star.getIcon().getIconWidth());
    }
}
