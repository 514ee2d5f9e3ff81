/*
 * Gives both scroll bars of a scroll pane a flat look. setup installs a separate instance on each
 * bar with one shared thickness, and getPreferredSize uses that thickness across the bar. The
 * arrow buttons get zero size, so the track fills the whole bar. The track and thumb are then
 * painted flat.
 */
package com.lanmeno.log.gui.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Flat scroll bar without arrow buttons: a rounded grey thumb on a light track.
 */
final class ScrollBarUIEx extends BasicScrollBarUI {

    /**
     * Width of a vertical bar or height of a horizontal one, in pixels; the preferred size along
     * the bar is 48.
     */
    private final int thickness;

    private ScrollBarUIEx(int thickness) {
        this.thickness = thickness;
    }

    /**
     * Narrow bars suit side panels such as the graph tree.
     */
    static void setup(JScrollPane scrollPane, boolean narrow) {
        // A narrow pane gets 8-pixel bars, any other pane 12-pixel bars.
        int thickness = narrow ? 8 : 12;
        // Each bar needs its own instance, because a BasicScrollBarUI keeps the one bar it was
        // installed on in its scrollbar field.
        scrollPane.getVerticalScrollBar().setUI(new ScrollBarUIEx(thickness));
        scrollPane.getHorizontalScrollBar().setUI(new ScrollBarUIEx(thickness));
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // scrollbar is the bar this UI was installed on, so the thickness always goes across it.
        return scrollbar.getOrientation() == JScrollBar.VERTICAL
                ? new Dimension(thickness, 48) : new Dimension(48, thickness);
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        return createZeroButton();
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return createZeroButton();
    }

    /**
     * Zero preferred, minimum and maximum sizes leave the button no room in the basic layout, so
     * the thumb track takes the whole bar.
     */
    private static JButton createZeroButton() {
        JButton button = new JButton();
        Dimension zero = new Dimension(0, 0);
        button.setPreferredSize(zero);
        button.setMinimumSize(zero);
        button.setMaximumSize(zero);
        return button;
    }

    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        g.setColor(new Color(0xF0F0F0));
        g.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        // Nothing is drawn for an empty thumb or on a disabled bar; the track alone shows.
        if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
            return;
        }
        // The hint and colour are set on a copy, so they do not carry over into the caller's
        // Graphics; the copy is disposed once the thumb is filled.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(isThumbRollover() ? Color.gray : Color.lightGray);
        // Inset by 2 pixels on every side, so a 12-pixel bar gets an 8-pixel-wide thumb with
        // rounded corners of 6.
        g2.fillRoundRect(thumbBounds.x + 2, thumbBounds.y + 2, thumbBounds.width - 4, thumbBounds.height - 4, 6, 6);
        g2.dispose();
    }
}
