/*
 * Toggle button that, on each press, asks the subclass for a new popup menu and shows it just
 * below itself. The button stays selected while that menu is open. A small triangle painted near
 * the lower right corner is black when enabled and gray when disabled. CustomJCheckBox is a menu
 * entry with a light gray hover highlight and a transparent 36x15 icon. PopupMenuItem builds on it
 * by swapping in show or hide images and drawing a dot in its own paint.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.utils.UIUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public abstract class PopupButton extends JToggleButton {

    public PopupButton(Icon icon) {
        setIcon(icon);
        setPreferredSize(new Dimension(54, 44));
        addActionListener((e) -> {
            // A new menu is built on every press, so its contents reflect the model at that
            // moment.
            JPopupMenu popupMenu = createPopupMenu();
            popupMenu.addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    // Selection tracks the menu: it is set while the menu is visible and cleared
                    // when the menu hides or is cancelled.
                    setSelected(true);
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    setSelected(false);
                }

                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                    setSelected(false);
                }
            });
            // The menu is placed at the button's left edge, two pixels above its bottom, so the
            // menu slightly overlaps the button.
            popupMenu.show(this, 0, getSize().height - 2);
        });
        UIUtils.autoScale(this);

    }

    protected abstract JPopupMenu createPopupMenu();

    @Override
    public final void addActionListener(ActionListener l) {
        super.addActionListener(l);
    }

    @Override
    public final void setPreferredSize(Dimension preferredSize) {
        super.setPreferredSize(preferredSize);
    }

    @Override
    public final void setIcon(Icon defaultIcon) {
        super.setIcon(defaultIcon);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics g2 = g.create();
        // The origin moves 14 pixels left of the right edge and 10 above the bottom. The points
        // (0,0), (8,0) and (4,5) then form a downward arrow 8 pixels wide and 5 tall.
        g2.translate(getWidth() - 14, getHeight() - 10);
        g2.setColor(isEnabled() ? Color.black : Color.gray);
        g2.fillPolygon(new int[]{0, 8, 4}, new int[]{0, 0, 5}, 3);
        g2.dispose();
    }

    protected static class CustomJCheckBox extends JCheckBox {

        /**
         * A fully transparent image returned as the icon, so every label is pushed right by the
         * same 36 pixels.
         */
        private static final Icon empty = new ImageIcon(new BufferedImage(36, 15, BufferedImage.TYPE_INT_ARGB));

        /**
         * Set and cleared only by this component's own enter and exit events. paintComponent reads
         * it to decide whether to draw the highlight.
         */
        private boolean isMouseOver;

        public CustomJCheckBox(String label, boolean isSelected) {
            super(label, isSelected);
        }

        @Override
        protected void processMouseEvent(MouseEvent e) {
            super.processMouseEvent(e);
            switch (e.getID()) {
                case MouseEvent.MOUSE_ENTERED:
                    isMouseOver = true;
                    break;
                case MouseEvent.MOUSE_EXITED:
                    isMouseOver = false;
                    break;
            }
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D tmp = (Graphics2D)g.create();
            Rectangle clip = g.getClip().getBounds();
            if (isMouseOver) {
                tmp.setColor(Color.lightGray);
                // The highlight fills from the origin to the size of the clip bounds, and the
                // normal checkbox painting is drawn over it.
                tmp.fillRect(0, 0, clip.width, clip.height);
                tmp.dispose();
            }
            super.paintComponent(g);
        }

        @Override
        public Insets getMargin() {
            // Only a right margin of 10 pixels is added; the other margins are zero.
            return new Insets(0, 0, 0, 10);
        }

        @Override
        public Icon getIcon() {
            return empty;
        }
    }


    protected static abstract class ShowAllPopupMenuItem {
    }

    protected static abstract class PopupMenuItem extends CustomJCheckBox {

        private static final Icon show = UIUtils.loadIcon("/show.png");
        private static final Icon hide = UIUtils.loadIcon("/hide.png");

        private final Paint paint;

        protected PopupMenuItem(String label, boolean isSelected, Paint paint) {
            super(label, isSelected);
            this.paint = paint;
            initListeners();
        }

        @Override
        public final Icon getIcon() {
            // The icon follows the selection state: show when checked and hide when not.
            return isSelected() ? show : hide;
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D tmp = (Graphics2D)g.create();
            Rectangle clip = g.getClip().getBounds();
            if (paint != null) {
                tmp.setPaint(paint);
                // Drawn only when a paint was given. The 10-pixel dot sits at x 24 and is centred
                // vertically, so a clip 24 pixels high puts its top at 7.
                tmp.fillOval(24, (clip.height - 10)/2, 10, 10);
            }
            tmp.dispose();
        }

        private void initListeners() {
            // Each click is forwarded to the subclass after the checkbox selection has already
            // toggled.
            addActionListener((e) -> performItemAction());
        }

        protected abstract void performItemAction();
    }
}
