/*
 * Paints and drives a horizontal slider with two thumbs. The lower thumb is the standard thumb
 * bound to the slider's value, and the upper thumb sits at value plus extent.
 * calculateThumbLocation places both thumbs and sets selectionRect between their centres. paint
 * draws a cached background image, a track line, a dark shade outside the selection and two round
 * thumbs. RangeTrackListener drags one thumb or the whole selection and writes value and extent
 * back to the slider. A double click inside the selection switches the visible time range between
 * select-all and the selection saved at the previous double click.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.TimeRange;
import com.lanmeno.log.gui.model.TimeRangeSelectionModel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

final class RangeSliderUI extends BasicSliderUI {

    /**
     * A 12 px circle placed 1 px inside the 14x14 thumb bounds, so its outline stays inside the
     * clip set in paintThumb.
     */
    private final Shape thumbShape = new Ellipse2D.Double(1, 1, 12, 12);

    private final Dimension thumbSize = new Dimension(14, 14);

    /**
     * Bounds of the upper thumb, in the same component coordinates as the inherited thumbRect.
     */
    private final Rectangle upperThumbRect;

    /**
     * Runs from the lower thumb's centre to the upper thumb's centre over the full height.
     * Pressing here drags both thumbs, and double-clicking here switches the time range.
     */
    private final Rectangle selectionRect;

    private final RangeSlider rangeSlider;

    /**
     * Remembers which thumb was grabbed last; that thumb is painted on top and wins the press when
     * the thumbs overlap.
     */
    private transient boolean upperThumbSelected;

    private transient boolean lowerDragging;

    private transient boolean upperDragging;

    /**
     * Background image, made again only when the component size changes.
     */
    private BufferedImage img;

    /**
     * Selection saved by the last double click; a drag clears it, so the next double click selects
     * all.
     */
    private TimeRange lastTimeSelection;

    public RangeSliderUI(RangeSlider rangeSlider) {
        super(rangeSlider);
        // All thumb and hit geometry uses x only, so only the horizontal orientation is accepted.
        if (rangeSlider.getOrientation() != SwingConstants.HORIZONTAL) {
            throw new IllegalArgumentException("Unsupported slider orientation");
        }

        this.rangeSlider = rangeSlider;
        selectionRect = new Rectangle();
        // Starts at 0,0; calculateThumbLocation gives it its real position.
        upperThumbRect = new Rectangle(thumbSize.width, thumbSize.height);
    }

    @Override
    protected TrackListener createTrackListener(JSlider slider) {
        return new RangeTrackListener();
    }

    @Override
    protected ChangeListener createChangeListener(JSlider slider) {
        return new ChangeHandler();
    }

    @Override
    protected void calculateThumbLocation() {
        super.calculateThumbLocation();

        // Centres the upper thumb on the x of value + extent; for x = 100 and width 14, the
        // thumb's left edge is at 93.
        int x = xPositionForValue(rangeSlider.getValue() + rangeSlider.getExtent());
        upperThumbRect.x = x - (upperThumbRect.width / 2);
        upperThumbRect.y = trackRect.y;

        int left = thumbRect.x + thumbRect.width / 2;
        int right = upperThumbRect.x + upperThumbRect.width / 2;
        selectionRect.setBounds(left, 0, right - left, rangeSlider.getHeight());
    }

    @Override
    protected Dimension getThumbSize() {
        return thumbSize;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        Rectangle bounds = c.getBounds();
        int w = bounds.width;
        int h = bounds.height;
        // For example, resizing from 400 to 500 px wide makes a new image; repaints at the same
        // size reuse the cached one.
        if (img == null || img.getWidth() != w || img.getHeight() != h) {
            img = rangeSlider.createBackgroundImage(w, h);
        }

        // paintTrack draws the background image, so it must run before the thumbs are painted over
        // it.
        paintTrack(g);
        paintThumb(g);
    }

    @Override
    public void paintFocus(Graphics g) {
        //do nothing
    }

    @Override
    public void paintTrack(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.drawImage(img, 0, 0, null);
        //paint track
        int x = trackRect.x;
        int y = trackRect.y + trackRect.height / 2;
        g2d.setColor(getShadowColor());
        g2d.drawLine(x, y, x + trackRect.width, y);

        //draw unselected(shadow) part of slider
        int h = rangeSlider.getHeight();
        int w = rangeSlider.getWidth();
        g2d.setColor(Color.DARK_GRAY);
        // Shades at 20% opacity the parts left of the lower thumb's centre and right of the upper
        // thumb's centre; the second rectangle is w wide, which reaches past the right edge.
        g2d.setComposite(AlphaComposite.SrcOver.derive(0.2f));
        g2d.fillRect(0, 0, thumbRect.x + thumbRect.width / 2, h);
        g2d.fillRect(upperThumbRect.x + upperThumbRect.width / 2, 0, w, h);

        g2d.dispose();
    }

    @Override
    public void paintThumb(Graphics g) {
        // The thumb grabbed last is painted second, so it lies on top when the two overlap.
        if (upperThumbSelected) {
            paintThumb(thumbRect, g);
            paintThumb(upperThumbRect, g);
        }
        else {
            paintThumb(upperThumbRect, g);
            paintThumb(thumbRect, g);
        }
    }

    private void paintThumb(Rectangle knobBounds, Graphics g) {
        // Thumbs outside the area being repainted are skipped.
        if (!g.getClipBounds().intersects(knobBounds)) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g.create();
        // Clipping to the thumb bounds keeps antialiased edges inside the area that
        // setUpperThumbLocation repaints.
        g2d.setClip(knobBounds);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.translate(knobBounds.x, knobBounds.y);

        g2d.setColor(Color.GRAY);
        g2d.fill(thumbShape);
        g2d.setColor(Color.DARK_GRAY);
        g2d.draw(thumbShape);

        g2d.dispose();
    }

    private void setUpperThumbLocation(int x, int y) {
        // Copies the old bounds so the repaint covers both the old and the new position and erases
        // the thumb at its old place.
        Rectangle r = new Rectangle(upperThumbRect);
        upperThumbRect.setLocation(x, y);

        SwingUtilities.computeUnion(upperThumbRect.x, upperThumbRect.y, upperThumbRect.width, upperThumbRect.height, r);
        rangeSlider.repaint(r.x, r.y, r.width, r.height);
    }

    private class ChangeHandler implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent event) {
            // While dragging, the move methods place the thumbs themselves, so no new layout is
            // computed from the model's values here.
            if (lowerDragging || upperDragging) {
                return;
            }

            calculateThumbLocation();
            rangeSlider.repaint();
        }
    }

    private final class RangeTrackListener extends TrackListener {
        /**
         * Distance from the press point to the upper thumb's left edge, the upper counterpart of
         * the inherited offset.
         */
        private transient int upper_offset;

        @Override
        public void mousePressed(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();

            boolean lowerHandleHit = thumbRect.contains(x, y);
            boolean upperHandleHit = upperThumbRect.contains(x, y);
            boolean selectionHit = false;
            // Both thumbs are hit when they overlap; the one grabbed last is picked, and
            // upperThumbSelected stays as it is.
            if (lowerHandleHit && upperHandleHit) {
                lowerHandleHit = !upperThumbSelected;
                upperHandleHit = upperThumbSelected;
            }
            else if (!lowerHandleHit && !upperHandleHit) {
                // A press between the thumbs drags the whole range, and the lower thumb is painted
                // on top.
                if (selectionRect.contains(x, y)) {
                    selectionHit = true;
                    upperThumbSelected = false;
                }
            }
            else {
                upperThumbSelected = upperHandleHit;
            }

            // A press on the selection sets both flags, so both thumbs move together as one block.
            lowerDragging = selectionHit || lowerHandleHit;
            upperDragging = selectionHit || upperHandleHit;

            if (lowerDragging) { //set initial drag point
                // The offset is taken from the press point; currentMouseX is set to it below.
                offset = x - thumbRect.x;
            }
            if (upperDragging) { //set initial drag point
                upper_offset = x - upperThumbRect.x;
            }
            currentMouseX = x;
            currentMouseY = y;
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            lowerDragging = upperDragging = false;
            rangeSlider.setValueIsAdjusting(false);

            // Switches between two ranges: the first double click saves the current selection S
            // and selects all; the next one restores S and saves the full range.
            if (e.getClickCount() == 2 && !e.isConsumed() && selectionRect.contains(currentMouseX, currentMouseY)) {
                TimeRangeSelectionModel.VisibleTimeRangeModel model = Context.lookup(TimeRangeSelectionModel.VisibleTimeRangeModel.class);
                if (model != null) {
                    TimeRange selection = model.getSelection();
                    if (lastTimeSelection != null) {
                        model.setSelection(lastTimeSelection);
                    }
                    else {
                        model.selectAll();
                    }
                    lastTimeSelection = selection;
                }
                e.consume();
            }

            super.mouseReleased(e);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            currentMouseX = e.getX();
            currentMouseY = e.getY();
            // A drag that started outside both thumbs and the selection changes nothing.
            if (!lowerDragging && !upperDragging) {
                return;
            }

            rangeSlider.setValueIsAdjusting(true);
            // Any drag drops the saved selection, so the next double click selects all again.
            lastTimeSelection = null;
            if (lowerDragging) {
                moveLowerThumb();
            }
            if (upperDragging) {
                moveUpperThumb();
            }
            rangeSlider.repaint();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();
            if (upperThumbRect.contains(x, y) || thumbRect.contains(x, y)) {
                rangeSlider.setCursor(Cursor.getDefaultCursor());
            }
            else if (selectionRect.contains(x, y)) {
                rangeSlider.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            else {
                rangeSlider.setCursor(Cursor.getDefaultCursor());
            }
            currentMouseX = x;
            currentMouseY = y;
        }

        @Override
        public boolean shouldScroll(int direction) { //do not allow scroll
            return false;
        }

        private void moveLowerThumb() {
            // Left edge = mouse x minus the press offset, held so the centre stays between the
            // track start and the upper thumb's centre. During a block drag that limit is smaller
            // by the selection width. With trackRect.x 10 and half width 7, the left edge cannot
            // go below 3, so the centre stays at or above 10.
            int halfThumbWidth = thumbRect.width / 2;
            int thumbLeft = currentMouseX - offset;

            int trackLeft = trackRect.x;
            int trackRight = xPositionForValue(rangeSlider.getValue() + rangeSlider.getExtent());
            int shift = upperDragging ? selectionRect.width : 0;
            thumbLeft = Math.min(thumbLeft, trackRight - halfThumbWidth - shift);
            thumbLeft = Math.max(thumbLeft, trackLeft - halfThumbWidth);
            setThumbLocation(thumbLeft, thumbRect.y);
            rangeSlider.setValue(valueForXPosition(thumbLeft + halfThumbWidth));
        }

        private void moveUpperThumb() {
            // Mirror of moveLowerThumb, clamped between the lower thumb's centre (plus the
            // selection width during a block drag) and the last track pixel. With trackRect.x 10
            // and width 200, the left edge cannot go above 202. The extent becomes the value at
            // the new centre minus the current value.
            int halfThumbWidth = thumbRect.width / 2;
            int thumbLeft = currentMouseX - upper_offset;

            int trackLeft = xPositionForValue(rangeSlider.getValue());
            int trackRight = trackRect.x + trackRect.width - 1;
            int shift = lowerDragging ? selectionRect.width : 0;
            thumbLeft = Math.max(thumbLeft, trackLeft - halfThumbWidth + shift);
            thumbLeft = Math.min(thumbLeft, trackRight - halfThumbWidth);
            setUpperThumbLocation(thumbLeft, thumbRect.y);
            rangeSlider.setExtent(valueForXPosition(thumbLeft + halfThumbWidth) - rangeSlider.getValue());
        }
    }

}
