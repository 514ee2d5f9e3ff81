package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.utils.jfreechart.ChartEx;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;

/**
 * Slider under a chart that shows and changes the visible time range: the value is the start of
 * the range and the extent its length. The whole chart is drawn small behind it.
 */
final class RangeSlider extends JSlider {

    private final ChartEx sliderChart;

    RangeSlider(ChartEx sliderChart, BoundedRangeModel model) {
        super(model);
        this.sliderChart = sliderChart;
        // Only the plot is drawn behind the thumbs.
        sliderChart.setTitle(null);
        setPreferredSize(new Dimension(100, 48));
    }

    @Override
    public void updateUI() {
        setUI(new RangeSliderUI(this));
    }

    /**
     * Moving the start of the range keeps its end in place, so the extent changes by the same
     * amount. The start cannot pass the end.
     */
    @Override
    public void setValue(int value) {
        int end = getValue() + getExtent();
        int start = Math.min(Math.max(getMinimum(), value), end);
        getModel().setRangeProperties(start, end - start, getMinimum(), getMaximum(), getValueIsAdjusting());
    }

    BufferedImage createBackgroundImage(int width, int height) {
        return sliderChart.getChart().createBufferedImage(width, height);
    }
}
