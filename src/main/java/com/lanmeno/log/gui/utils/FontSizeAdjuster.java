/*
 * Whenever a component is added to any container, sets the font size of that component and all its
 * descendants, first letting JFreeChartSupport handle each one. When the scale is not close to 1,
 * the added component also gets its preferred size and icon multiplied by the scale, but only if
 * it is a JComponent marked for auto-scaling. Listeners then reapply the scaling whenever that
 * size or icon is changed again later. A private client property marks a handled component so its
 * listeners are attached only once.
 */
package com.lanmeno.log.gui.utils;

import com.lanmeno.log.gui.utils.jfreechart.JFreeChartSupport;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Applies the configured font size to components as they are added, and scales
 * preferred sizes and icons of auto-scaled components when a scale is set.
 */
public final class FontSizeAdjuster implements AWTEventListener {

    private static final String PREFERRED_SIZE = "preferredSize";
    /**
     * Private identity key, so no other code can read or overwrite this client property by
     * accident.
     */
    private static final Object SCALED_KEY = new Object();
    private final float fontSize;
    private final float scale;
    private final boolean scaleButtons;

    public FontSizeAdjuster(float fontSize, float scale) {
        this.fontSize = fontSize;
        this.scale = scale;
        // True only outside roughly 0.99 to 1.01; e.g. a scale of 1.333 turns size and icon
        // scaling on, while 1.005 leaves it off.
        scaleButtons = Math.abs(scale - 1.0f) > 0.01;
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        if (event instanceof ContainerEvent) {
            ContainerEvent containerEvent = (ContainerEvent)event;
            // Only additions are handled; removals and other container events are ignored.
            if (containerEvent.getID() == ContainerEvent.COMPONENT_ADDED) {
                adjustFontSize(containerEvent.getChild());
                if (scaleButtons) {
                    adjustButtons(containerEvent.getChild());
                }
            }
        }
    }

    private void adjustFontSize(Component c) {
        // Adjust font size for JFreeChart
        if (!JFreeChartSupport.adjustFontSize(c, fontSize)) {
            Font orig = c.getFont();
            if (orig != null) {
                try {
                    // Target size is fontSize times scale, e.g. 12 × 1.5 gives 18; any exception
                    // from setFont is swallowed.
                    c.setFont(orig.deriveFont(fontSize * scale));
                } catch (Throwable e) {
                    // Just ignore any problems here
                }
            }
            // The event reports only the top-level added child, so descendants are reached through
            // this recursion.
            if (c instanceof Container) {
                Container container = (Container) c;
                for (Component comp : container.getComponents()) {
                    adjustFontSize(comp);
                }
            }
        }
    }

    private void adjustButtons(Component comp) {
        if (!(comp instanceof JComponent)) {
            return;
        }
        JComponent component = (JComponent)comp;
        if (!UIUtils.isAutoScale(component)) {
            return;
        }
        // Without this marker, removing and adding the same component again would attach a second
        // set of listeners and scale it twice.
        if (component.getClientProperty(SCALED_KEY) != null) {
            return;
        }
        component.putClientProperty(SCALED_KEY, Boolean.TRUE);

        PropertyChangeListener sizeChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Each later change to the preferred size is multiplied again, e.g. 100×20 at
                // scale 1.5 becomes 150×30, with fractions truncated.
                Dimension ps = component.getPreferredSize();
                ps.height = (int) (ps.height * scale);
                ps.width = (int) (ps.width * scale);
                // setPreferredSize fires its own preferredSize change, which would call this
                // listener again without end.
                component.removePropertyChangeListener(PREFERRED_SIZE, this); // Make sure we do not bump into infinite recursion
                component.setPreferredSize(ps);
                component.addPropertyChangeListener(PREFERRED_SIZE, this);
            }
        };
        component.addPropertyChangeListener(PREFERRED_SIZE, sizeChangeListener);
        // Scales the current size once right away; the listener never reads the event, so null is
        // accepted.
        sizeChangeListener.propertyChange(null);

        IconChangeListener iconChangeListener = null;
        if (component instanceof AbstractButton) {
            iconChangeListener = new IconChangeListener(component) {
                @Override
                protected void scaleComponentIcon() {
                    ((AbstractButton)component).setIcon(scaleIcon(((AbstractButton)component).getIcon()));
                }
            };
        } else if (component instanceof JLabel) {
            iconChangeListener = new IconChangeListener(component) {
                @Override
                protected void scaleComponentIcon() {
                    ((JLabel)component).setIcon(scaleIcon(((JLabel)component).getIcon()));
                }
            };
        }
        if (iconChangeListener != null) {
            component.addPropertyChangeListener("icon", iconChangeListener);
            // Scales the current icon once right away, in the same way as the size above.
            iconChangeListener.propertyChange(null);
        }
    }

    private abstract class IconChangeListener implements PropertyChangeListener {
        private final JComponent comp;

        protected IconChangeListener(JComponent comp) {
            this.comp = comp;
        }

        @Override
        public final void propertyChange(PropertyChangeEvent evt) {
            // Detaching first keeps setIcon inside scaleComponentIcon from triggering this
            // listener again.
            comp.removePropertyChangeListener("icon", this);
            scaleComponentIcon();
            comp.addPropertyChangeListener("icon", this);
        }

        protected abstract void scaleComponentIcon();

        protected ImageIcon scaleIcon(Icon icon) {
            // Any icon that is not an ImageIcon, including null, yields null. Sizes are truncated,
            // e.g. 16×16 at 1.5 gives 24×24.
            return icon instanceof ImageIcon ? new ImageIcon(((ImageIcon) icon).getImage().getScaledInstance(
                    (int) (icon.getIconWidth() * scale), (int) (icon.getIconHeight() * scale), Image.SCALE_SMOOTH)) : null;
        }
    }
}
