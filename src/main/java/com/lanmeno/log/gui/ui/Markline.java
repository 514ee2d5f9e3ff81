package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.marks.Mark;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.DisplayTimeModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.jfree.chart.entity.ChartEntity;

/**
 * Chart entity of a mark drawn as a vertical line. The entities are rebuilt on every paint, so
 * whether a mark's label is shown is kept per Mark, not per entity. Labels are shown by default.
 */
public final class Markline extends ChartEntity {

    private static final Map<Mark, Boolean> labelVisibility = Collections.synchronizedMap(new WeakHashMap<>());

    private final Mark mark;

    public Markline(Shape area, Mark mark) {
        super(area);
        this.mark = mark;
    }

    public Mark getMark() {
        return mark;
    }

    public boolean isSelected() {
        return mark.isSelected();
    }

    public static boolean isLabelVisible(Mark mark) {
        return labelVisibility.getOrDefault(mark, Boolean.TRUE);
    }

    public boolean isLabelVisible() {
        return isLabelVisible(mark);
    }

    public void setLabelVisible(boolean visible) {
        labelVisibility.put(mark, visible);
    }

    public void changeLabelVisibility() {
        setLabelVisible(!isLabelVisible());
    }

    /**
     * A table like the one of chart items, whose cells do not wrap in the chart tooltip.
     */
    @Override
    public String getToolTipText() {
        DisplayTimeModel displayTimeModel = Context.lookup(DisplayTimeModel.class);
        return "<html><table class='tooltip'><tr><th align='left'>Category:</th><td>" + mark.getCategory() + "</td></tr>"
                + "<tr><th align='left'>Label:</th><td>" + mark.getLabel() + "</td></tr>"
                + (displayTimeModel == null ? "" : "<tr><th align='left'>Time:</th><td>" + displayTimeModel.toString(mark.getTimestamp()) + "</td></tr>")
                + "</table>";
    }

    /**
     * Colours and font of marklines. A category keeps the colour chosen for it (in the mark dialog
     * or read from a marks file); otherwise "user" marks are orange and other categories take a
     * palette colour chosen by their name.
     */
    public static final class AttributesProvider {

        private static final Color USER_COLOR = Color.decode("#DF833E");
        private static final Font LABEL_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 11);
        private static final Map<String, Color> preferred = new ConcurrentHashMap<>();

        private AttributesProvider() {
        }

        public static void reset() {
            preferred.clear();
        }

        public static Color getLineColor(String category) {
            Color color = preferred.get(category);
            if (color != null) {
                return color;
            }
            return Mark.USER_CATEGORY.equals(category) ? USER_COLOR : ColorPalette.get(Math.floorMod(category.hashCode(), 63));
        }

        public static Color getLineColor(Mark mark) {
            return getLineColor(mark.getCategory());
        }

        /**
         * Black on light lines, white on dark ones.
         */
        public static Color getLabelColor(Mark mark) {
            Color c = getLineColor(mark);
            double luminance = 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
            return luminance > 140 ? Color.black : Color.white;
        }

        public static Font getLabelFont(Mark mark) {
            return LABEL_FONT;
        }

        public static void setPreferredCategoryColor(String category, Color color) {
            preferred.put(category, color);
        }

        public static void updatePreferredColors(Map<String, Color> colors) {
            preferred.putAll(colors);
        }
    }
}
