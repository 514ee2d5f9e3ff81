/*
 * Turns the standard Swing tooltip into one whose HTML content lingers after Swing hides it, so
 * the pointer can move into it and its text can be selected and copied. A single JToolTip is
 * shared and created lazily on the event thread; its UI paints a TooltipContent pane placed in the
 * main frame's glass pane coordinates. When Swing removes the tooltip, the listener puts that pane
 * on the glass pane. The timer, moving away, a press, Escape or leaving the pane take it off
 * again.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.utils.UIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthToolTipUI;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;

public final class CustomTooltipSupport {

    private static CustomTooltipSupport instance;
    
    /** Delay is in millis for the tooltip hide timer */
    private static final int DELAY = Config.getIntProperty( "CustomTooltipSupport.delay", 200 );
    
    /**
     * Created lazily; the constructor reads the main frame's glass pane, so the first call has to
     * come after that frame exists.
     */
    private static CustomTooltipSupport getInstance() {
        assert SwingUtilities.isEventDispatchThread();
        if ( instance == null ) {
            instance = new CustomTooltipSupport();
        }
        return instance;
    }

    /**
     * Every caller gets the same JToolTip, rebound to comp.
     */
    public static JToolTip createTooltip( JComponent comp ) {
        return getInstance().createTooltipImpl( comp );
    }
    
    private final JPanel glassPanel;
    private final TooltipContent content  = new TooltipContent();
    private final TooltipListener listener  = new TooltipListener();
    private final JToolTip tooltip;
    private String text;

    private CustomTooltipSupport() {
        glassPanel = (JPanel) MainFrame.get().getGlassPane();
        // Null layout lets the content pane keep the location and size set in the tooltip's paint,
        // and the glass pane must be visible for the pane to be drawn.
        glassPanel.setLayout( null );
        glassPanel.setVisible( true );
        
        UIUtils.fixCopyPasteActionHotKeys( content );
        // Pressing Escape while focus is inside the content pane hides the lingering pane.
        content.registerKeyboardAction( new AbstractAction() {
            @Override public void actionPerformed(ActionEvent e) {
                listener.hideCustom();
            }
        }, KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        
        
        tooltip = new JToolTip() {
            {
                setUI( new SynthToolTipUI() {
                    // Instead of Synth's own painting, the content pane is placed at the tooltip's
                    // position converted to glass pane coordinates, sized like the tooltip and
                    // painted into its graphics. It therefore already sits where the tooltip was
                    // when it is later added to the glass pane.
                    @Override
                    protected void paint( SynthContext context, Graphics g ) {
                        Point location = getLocationOnScreen();
                        SwingUtilities.convertPointFromScreen( location, glassPanel );
                        content.setLocation( location );
                        content.setSize( getSize() );
                        content.paint( g );
                    }
                });
            }

            @Override
            public void setTipText( String tipText ) {
                super.setTipText(tipText);
                CustomTooltipSupport.this.text = tipText;
            }
        };
        
        tooltip.addAncestorListener( listener );
        
    }
    
    private JToolTip createTooltipImpl( JComponent comp ) {
        tooltip.setComponent(comp);
        return tooltip;
    }
    
    private static final class TooltipContent extends JTextPane
    {
        public TooltipContent() {
            setContentType("text/html");
            setEditable(false);
            StyledDocument doc = getStyledDocument();
            HTMLDocument html = (HTMLDocument) doc;
            Color tipBackgroundColor = UIManager.getColor("ToolTip.background");
            html.getStyleSheet().addRule( "body { background-color:" + UIUtils.toHTMLColor(tipBackgroundColor) + "; }" );
            html.getStyleSheet().addRule( "table.tooltip { border-width:0; padding:0; border-collapse:collapse; }" );
            html.getStyleSheet().addRule( "table.tooltip td { white-space:nowrap; }" );
            LineBorder border = new LineBorder( Color.gray, 1 );
            Insets insets = UIManager.getInsets("ToolTip.contentMargins");
            // Paints an 8-pixel stroke in the tooltip background color along the edge, then the
            // 1-pixel gray line over it.
            setBorder( new MatteBorder( insets, tipBackgroundColor ) {
                @Override
                public void paintBorder( Component c, Graphics g, int x, int y, int width, int height ) {
                    Graphics2D g2d = (Graphics2D) g.create();
                    g2d.setColor( tipBackgroundColor );
                    g2d.setStroke( new BasicStroke( 8 ));
                    g2d.drawRect( x, y, width, height );
                    g2d.dispose();
                    border.paintBorder(c, g, x, y, width, height);
                }
            });
            setOpaque( true );
        }
        
        /**
         * Each colon followed by a newline becomes a colon plus a tab, so "Time:\n12" is returned
         * as "Time:\t12".
         */
        @Override
        public String getSelectedText() {
            String txt = super.getSelectedText();
            return (txt == null) ? null : txt.replace(":\n", ":\t");
        }
        
        private Rectangle getScreenBounds() {
            Rectangle bounds = getBounds();
            bounds.setLocation(getLocationOnScreen());
            return bounds;
        }
        
    }
    
    private class TooltipListener implements AncestorListener {
        
        private final Timer timer ;
        private final MouseMotionListener mml;
        private final MouseListener ml;
        /**
         * Component that held focus before the pointer entered the content pane; hideCustom gives
         * focus back to it and clears it.
         */
        private Component focusOwner;
        /**
         * Pointer distance to the pane at the previous move; null until the first move after the
         * pane appears, or after moving away hid it.
         */
        private Double distance;
        
        public TooltipListener() {
            content.addMouseListener( new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    // Entering the pane saves the current focus owner and takes focus, so the copy
                    // keys and Escape act on the pane. It also stops the hide timer, so the pane
                    // stays while the pointer is inside.
                    focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    content.requestFocus( true );
                    timer.stop();
                }
                @Override
                public void mouseExited(MouseEvent e) {
                    hideCustom();
                }
            });
            mml = new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    // Moving at distances 40, 30 and 30 restarts the timer each time. A move to 35
                    // stops it, hides the pane and resets the distance to null. The first move
                    // after showing only records the distance.
                    Double newDistance = UIUtils.getDistance( e.getLocationOnScreen(), content.getScreenBounds() );
                    if ( distance != null ) {
                        if ( newDistance <= distance ) {
                            timer.restart();
                        } else {
                            timer.stop();
                            hideCustom();
                            newDistance = null;
                        }
                    }
                    distance = newDistance;
                }
            };
            ml = new MouseAdapter() { @Override public void mousePressed(MouseEvent e) { hideCustom(); } };
            // One-shot timer: the pane disappears DELAY milliseconds after showing, or after the
            // last move that did not go farther away.
            timer = new Timer( DELAY, e -> hideCustom() );
            timer.setRepeats( false );
        }

        @Override
        public void ancestorAdded( AncestorEvent e ) {
            // Swing is showing the tooltip again, so the pane gets the current text and any
            // lingering copy is taken off the glass pane, which also makes the tooltip visible.
            content.setText( text );
            tooltip.getComponent().addMouseListener( ml );
            hideCustom();
        }
        @Override
        public void ancestorRemoved( AncestorEvent evt ) {
            // Swing has hidden the tooltip, so the distance is reset and the content pane is put
            // on the glass pane in its place.
            tooltip.getComponent().removeMouseListener( ml );
            distance = null;
            showCustom();
        }
        @Override
        public void ancestorMoved( AncestorEvent evt ) {}
        
        private void showCustom() {
            glassPanel.add(content);
            glassPanel.invalidate();
            glassPanel.repaint();
            glassPanel.addMouseMotionListener(mml);
            tooltip.setVisible(false);
            timer.restart();
        }

        private void hideCustom() {
            timer.stop();
            glassPanel.remove(content);
            glassPanel.invalidate();
            glassPanel.repaint();
            tooltip.setVisible(true);
            glassPanel.removeMouseMotionListener(mml);
            if ( focusOwner != null ) {
                focusOwner.requestFocusInWindow();
                focusOwner = null;
            }
        }

    }

}
