/*
 * Shows one borderless button, centred in a panel, that displays only its icon; clicking it runs
 * an OpenFileAction built around the handler passed in. While the pointer is over the button, its
 * icon is swapped for a copy enlarged by five percent. Leaving the button restores the image
 * loaded from the resource. The enlarged copy is cached weakly between hovers and is rebuilt if it
 * has been collected.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.actions.OpenFileAction;
import com.lanmeno.log.gui.support.OpenFileSupport;
import com.lanmeno.log.gui.utils.UIUtils;

import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class OpenFileButtonPanel  extends JPanel {

    OpenFileButtonPanel(OpenFileSupport.LogFilesOpenHandler openLogsHandler) {
        super(new GridBagLayout());
       // With default GridBagConstraints and a single child, the button stays at its preferred
       // size and is centred when the panel is larger.
       add(new OpenFileButton(openLogsHandler), new GridBagConstraints());
    }


    private static final class OpenFileButton extends JButton {

        /**
         * Holds the enlarged hover icon only weakly, so it may be collected. It starts empty, so
         * the first hover builds it.
         */
        private WeakReference<ImageIcon> scaledOpenButtonIcon = new WeakReference<>(null);

        private OpenFileButton(OpenFileSupport.LogFilesOpenHandler openLogHandler) {
            setIcon(UIUtils.loadIcon("/dnd.png"));
            setBorder(null);
            setContentAreaFilled(false);
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseExited(MouseEvent evt) {
                    setIcon(UIUtils.loadIcon("/dnd.png"));
                }

                @Override
                public void mouseEntered(MouseEvent evt) {
                    ImageIcon scaled = scaledOpenButtonIcon.get();
                    if (scaled == null) {
                        // The current icon here is the normal image from the resource. It is
                        // painted into an ARGB image of the same size so that it can be scaled.
                        ImageIcon icon = (ImageIcon) getIcon();
                        BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
                        Graphics2D g2 = img.createGraphics();
                        icon.paintIcon(null, g2, 0, 0);
                        // Scaling by 1.05 and calling filter with a null destination creates an
                        // image sized to the scaled bounds, so a 200x100 icon becomes 210x105.
                        AffineTransformOp scaleOp = new AffineTransformOp(AffineTransform.getScaleInstance(1.05, 1.05), AffineTransformOp.TYPE_BILINEAR);
                        scaled = new ImageIcon(scaleOp.filter(img, null));
                        scaledOpenButtonIcon = new WeakReference<>(scaled);
                    }
                    setIcon(scaled);
                }
            });
            addActionListener(new OpenFileAction(null, openLogHandler));
            UIUtils.autoScale(this);
        }
    }
}
