/*
 * Draws the XY series of one graph definition on its own, replacing JFreeChart's per-item
 * rendering. All points of a series go into one path, and points that land on the same pixel
 * column collapse into a single vertical stroke. Item shapes and their hover entities are created
 * only for points recorded during that walk. Annotations add the selection line, the selection
 * dot, optional phase bands and mark lines in the background and foreground layers. drawAllSeries
 * must run before item shapes are drawn, because it sets the shape provider that getShape reads.
 * entityInfoList is reused between series and between path flushes.
 */
package com.lanmeno.log.gui.utils.jfreechart;

import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.graphs.spi.ChartElementShapeProviderFactory;
import com.lanmeno.log.gui.graphs.spi.GraphTooltipProvider;
import com.lanmeno.log.gui.marks.Mark;
import com.lanmeno.log.gui.marks.MarksModel;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.UIElement;
import com.lanmeno.log.gui.model.UIElementSelectionModel;
import com.lanmeno.log.gui.model.spi.PhasesInfoProvider;
import com.lanmeno.log.gui.ui.Markline;
import com.lanmeno.log.gui.utils.UIUtils;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.utils.TextUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.renderer.RendererUtils;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.util.ShapeUtils;
import org.jfree.data.general.DatasetUtils;
import org.jfree.data.xy.XYDataset;
import org.openide.util.Lookup;

public final class ChartExRenderer extends XYLineAndShapeRenderer {

    /**
     * MAIN draws labelled mark flags, PREVIEW draws mark lines without labels, and SLIDER draws
     * thin lines without item shapes and skips all annotations.
     */
    public enum ChartRendererMode {

        MAIN, PREVIEW, SLIDER
    }

    /**
     * Circle of 6 px centred on the origin, translated to each point. It serves as the selection
     * dot and as the legend shape of every series.
     */
    private static final Shape selectionShape = new Ellipse2D.Double(-3.0, -3.0, 6.0, 6.0);
    /**
     * Thin stroke with 9 px dashes and 9 px gaps, used for the vertical selection line.
     */
    private static final Stroke dashedStroke = new BasicStroke(0.3f, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_BEVEL, 0, new float[]{9}, 0);
    /**
     * Translucent fills for phase bands, picked by phase index modulo the array length.
     */
    private static final Color[] phaseColors = new Color[]{
        Color.decode("#FFC0CB"), Color.decode("#ADFF2F"), Color.decode("#E6E6FA"),
        Color.decode("#00FFFF"), Color.decode("#FFA07A"), Color.decode("#FFD700"),
        Color.decode("#FFA500")
    };

    // Maximum number of path segments drawn in one go
    private static final int PATH_LIMIT = 2500;

    private final GraphDefinition graphDefinition;
    private final ChartRendererMode mode;
    private final MarksModel.MarksCategoryModel logMarklinesVisibilityModel;
    private final MarksModel marksModel;
    /**
     * Index and screen position of each point that gets a shape and an entity. It is cleared at
     * the start of every series and after every path flush.
     */
    private final ArrayList<ItemEntityInfo> entityInfoList = new ArrayList<>(PATH_LIMIT);

    /**
     * While false, notifyListeners drops change events, so a bulk setup fires no repaint per
     * setter.
     */
    private boolean notificationsEnabled = true;
    /**
     * Set on each drawAllSeries call from the graph definition. getShape depends on it.
     */
    private ChartElementShapeProviderFactory.ChartElementShapeProvider chartElementShapeProvider;

    ChartExRenderer(GraphDefinition graphDefinition, ChartRendererMode mode) {
        this.graphDefinition = graphDefinition;
        this.mode = mode;
        marksModel = Context.lookup(MarksModel.class);
        logMarklinesVisibilityModel = marksModel.getCategoriesModel();
        // Makes the superclass keep series lines as one path. This class draws its own path in
        // drawSingleSeries anyway.
        setDrawSeriesLineAsPath(true);
    }

    @Override
    public void notifyListeners(RendererChangeEvent event) {
        // Disable/enable of notification allows to avoid multiple
        // re-painting of the graph while bulk of series is set-up
        if (notificationsEnabled) {
            super.notifyListeners(event);
        }
    }

    /**
     * Besides the paint, applies the line, stroke and shape settings that belong to the mode.
     * SLIDER gets a 1.0 px line with no shapes, other modes get 1.2 px with shapes. None of the
     * five setter calls fires an event.
     */
    @Override
    public void setSeriesPaint(int idx, Paint paint) {
        // The previous flag is restored, not forced to true, so a call made inside another
        // suppressed block keeps suppression on until that block ends.
        boolean wasNotificationsEnabled = notificationsEnabled;
        notificationsEnabled = false;
        try {
            super.setSeriesPaint(idx, paint);
            setSeriesLinesVisible(idx, true);
            if (mode == ChartRendererMode.SLIDER) {
                setSeriesStroke(idx, new BasicStroke(1.0f));
                setSeriesShapesVisible(idx, false);
            } else {
                setSeriesStroke(idx, new BasicStroke(1.2f));
                setSeriesShapesVisible(idx, true);
            }
        } finally {
            notificationsEnabled = wasNotificationsEnabled;
        }
    }

    /**
     * Fills the black selection circle only if its bounds meet the clip rectangle.
     */
    private void drawSelectionPoint(Graphics2D g2, double x, double y) {
        Rectangle cb = g2.getClipBounds();
        Shape shape = ShapeUtils.createTranslatedShape(selectionShape, x, y);
        if (cb.intersects(shape.getBounds())) {
            g2.setPaint(Color.black);
            g2.fill(shape);
        }
    }

    /**
     * Timestamps are converted to nanoseconds, so the domain axis is assumed to be in nanoseconds.
     */
    private double timestampToXCoord(RelativeTimestamp timestamp, Rectangle2D dataArea, ValueAxis domainAxis) {
        double ns = timestamp.getInUnits(TimeUnit.NANOSECONDS);
        RectangleEdge edge = getPlot().getDomainAxisEdge();
        return domainAxis.valueToJava2D(ns, dataArea, edge);
    }

    /**
     * Each phase wider than one pixel becomes a translucent band over the full clip height, and a
     * chart entity whose tooltip lists every phase with its duration.
     */
    private void drawPhases(
            Graphics2D g2, Rectangle2D dataArea, ValueAxis domainAxis,
            PhasesInfoProvider infoProvider, PlotRenderingInfo info
    ) {
        Rectangle cb = g2.getClipBounds();
        int cidx = 0;
        LogRecord.PhaseInfoList phases = infoProvider.getPhases();
        EntityCollection entityCollection = info.getOwner().getEntityCollection();
        String units = " " + TextUtils.getTimeUnitSuffix(phases.getTimeUnits());

        StringBuilder sb = new StringBuilder();
        sb.append("<html><b>").append(phases.getDescription()).append("</b><hr>");
        sb.append("<table cellpadding='0' border='0' style='white-space:nowrap'>");
        // Length of the fixed header, so the per-phase rows can be cut back to it for each phase.
        int init_len = sb.length();
        NumberFormat nf = UIUtils.getNumberFormat();
        nf.setMinimumFractionDigits(3);
        nf.setMaximumFractionDigits(3);
        for (LogRecord.PhaseInfo curr_phase : phases) {
            double phase_start_x = timestampToXCoord(curr_phase.start, dataArea, domainAxis);
            double phase_end_x = timestampToXCoord(curr_phase.end, dataArea, domainAxis);

            // A phase under one pixel wide is neither drawn nor given an entity. cidx still
            // advances so each phase keeps the same colour at any zoom.
            if (phase_end_x - phase_start_x < 1) {
                cidx++;
                continue;
            }

            sb.setLength(init_len);
            // Every tooltip lists all phases. The phase under the cursor is highlighted and marked
            // with bullets on both sides.
            phases.forEach(p -> {
                double duration = RelativeTimestamp.delta(p.end, p.start, phases.getTimeUnits());
                boolean curr = p.equals(curr_phase);
                String hls = curr ? "<font color='#774422'>" : "";
                String hle = curr ? "</font>" : "";
                String marker = curr ? "&#8226;" : "";

                sb.append("<tr>");
                sb.append("<td>").append(marker).append("</td>");
                sb.append("<td align='left'>");
                sb.append(hls).append(p.name).append(hle);
                sb.append("</td>");
                sb.append("<td align='right' style='padding: 0 0 0 10'>");
                sb.append(hls).append(nf.format(duration)).append(units).append(hle);
                sb.append("</td>");
                sb.append("<td>").append(marker).append("</td>");
                sb.append("</tr>");
            });
            sb.append("</table></html>");
            String tooltip = sb.toString();

            // Draw phases in temporary g2, need for opacity
            Graphics2D tmp = (Graphics2D) g2.create();
            // Drawing happens on a copy, so the 0.3 alpha and the translation never leak into g2.
            tmp.translate(phase_start_x, cb.y);
            tmp.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
            tmp.setPaint(phaseColors[cidx % phaseColors.length]);
            Rectangle2D.Double fill = new Rectangle2D.Double(0, 0, phase_end_x - phase_start_x, cb.height);
            tmp.fill(fill);
            tmp.dispose();

            // Create entities to indicate phases
            Shape entityShape = ShapeUtils.createTranslatedShape(fill, phase_start_x, cb.y);
            // The band was drawn at the origin of a translated copy, so the hover shape is moved
            // by the same offset to line up with it.
            ChartEntity entity = new ChartEntity(entityShape, tooltip);
            entityCollection.add(entity);

            cidx++;
        }
    }

    /**
     * A red dashed vertical line marks the selected element's timestamp. Phase bands for it are
     * added only when the DRAW_EVENT_PHASES setting is active and the element provides phases.
     */
    private void drawSelectionLine(
            Graphics2D g2, Rectangle2D dataArea, ValueAxis domainAxis,
            UIElement elem, PlotRenderingInfo info
    ) {
        Rectangle cb = g2.getClipBounds();
        Graphics2D tmp = (Graphics2D) g2.create();
        double x = timestampToXCoord(elem.getTimestamp(), dataArea, domainAxis);
        tmp.translate(x, cb.y);
        tmp.setPaint(Color.red);
        tmp.setStroke(dashedStroke);
        tmp.drawLine(0, 0, 0, cb.height);
        tmp.dispose();

        if (Config.isActive("DRAW_EVENT_PHASES")) {
            if (elem instanceof PhasesInfoProvider) {
                drawPhases(g2, dataArea, domainAxis, (PhasesInfoProvider) elem, info);
            }
        }
    }

    /**
     * Looks up the log record behind the dataset item and asks the current shape provider for its
     * shape. The series and item indexes must match the graph data lists.
     */
    private Shape getShape(int series, int item) {
        LogRecord record = graphDefinition.getGraphData().get(series).getData().get(item);
        return chartElementShapeProvider.getItemShape(record);
    }

    /**
     * Draws series from the highest index down, so lower-indexed series paint over higher ones.
     * The selected series is left for last so it ends up on top of all.
     */
    void drawAllSeries(
            Graphics2D g2, Rectangle2D dataArea, PlotEx plot,
            XYDataset dataset, ValueAxis xAxis, ValueAxis yAxis, PlotRenderingInfo info
    ) {
        int seriesCount = dataset.getSeriesCount();
        // -1 means no series of this graph is selected. The selection counts only when its graph
        // definition is this very object, compared by reference.
        int selectedSeries = -1;
        UIElement selectedElement = UIElementSelectionModel.getInstance().getSelectedElement();
        if (selectedElement instanceof JFreeChartRecordElement) {
            JFreeChartRecordElement elem = (JFreeChartRecordElement) selectedElement;
            if (elem.graphDefinition == graphDefinition) {
                selectedSeries = elem.seriesIndex;
            }
        }

        chartElementShapeProvider = ChartShapeProviderFactory.getProviderFor(graphDefinition);
        // Rendering in reverse, so the series with smaller index
        // are rendered at top of previous one
        for (int series = seriesCount - 1; series >= 0; --series) {
            if (series != selectedSeries) {
                drawSingleSeries(g2, dataArea, plot, dataset, xAxis, yAxis, series, info);
            }
        }

        if (selectedSeries != -1) {
            drawSingleSeries(g2, dataArea, plot, dataset, xAxis, yAxis, selectedSeries, info);
        }
    }

    /**
     * Skips hidden series, an empty dataset and an empty series, then draws one polyline over the
     * items near the visible domain range.
     */
    private void drawSingleSeries(
            Graphics2D g2, Rectangle2D dataArea, PlotEx plot,
            XYDataset dataset, ValueAxis xAxis, ValueAxis yAxis, int series, PlotRenderingInfo info
    ) {
        if (!isSeriesVisible(series)) {
            return;
        }

        if (DatasetUtils.isEmptyOrNull(dataset)) {
            return;
        }

        if (dataset.getItemCount(series) == 0) {
            return;
        }

        // Counts down the points added since the last flush. It reaches zero after every
        // PATH_LIMIT points.
        int pathCapacity = PATH_LIMIT;

        // Variables used only to draw continuos line
        double prev_x = -1;
        double prev_y = -1;
        // Lowest and highest y seen in the current pixel column. They are reset to the first point
        // of each new column.
        double prev_min_y = Float.MAX_VALUE;
        double prev_max_y = Float.MIN_VALUE;
        boolean multiple_points_on_same_x = false;
        boolean connectPoint = false;

        entityInfoList.clear();

        // findLiveItems gives the index range visible within the axis bounds. It is widened by one
        // item on each side and clamped to the series. For example, live range 5..20 of 30 items
        // becomes 4..21, and 0..29 stays 0..29.
        int itemBounds[] = RendererUtils.findLiveItems(dataset, series,
                xAxis.getLowerBound(), xAxis.getUpperBound());

        // Draw line out of bounds so there will be no unusual endspoint at chart edges
        int firstItem = Math.max(itemBounds[0] - 1, 0);
        // Marks the last item index the loop will draw. An empty series never gets here.
        int lastItem = Math.min(itemBounds[1] + 1, dataset.getItemCount(series) - 1);

        GeneralPath seriesPath = new GeneralPath(GeneralPath.WIND_NON_ZERO, PATH_LIMIT);
        RectangleEdge xAxisEdge = plot.getDomainAxisEdge();
        RectangleEdge yAxisEdge = plot.getRangeAxisEdge();

        EntityCollection entities = null;

        // Add an entity for the first item if it lies inside the data area
        if (info != null) {
            double x_val = dataset.getXValue(series, firstItem);
            double y_val = dataset.getYValue(series, firstItem);
            double x = xAxis.valueToJava2D(x_val, dataArea, xAxisEdge);
            double y = yAxis.valueToJava2D(y_val, dataArea, yAxisEdge);
            if (dataArea.contains(x, y)) {
                entityInfoList.add(new ItemEntityInfo(firstItem, x, y));
            }
            entities = info.getOwner().getEntityCollection();
        }

        // Stroke and paint of item 0 are used for the whole series.
        g2.setStroke(getItemStroke(series, 0));
        g2.setPaint(getItemPaint(series, 0));
        for (int item = firstItem; item <= lastItem; item++) {
            double x_val = dataset.getXValue(series, item);
            double y_val = dataset.getYValue(series, item);
            double x = xAxis.valueToJava2D(x_val, dataArea, xAxisEdge);
            double y = yAxis.valueToJava2D(y_val, dataArea, yAxisEdge);
            // A point that maps to NaN ends the line. The next valid point starts a new subpath
            // with moveTo.
            if (Double.isNaN(x) || Double.isNaN(y)) {
                connectPoint = false;
                continue;
            }
            if (connectPoint) {
                // Columns are compared by truncated x. For example, points (10.2,50), (10.7,40),
                // (10.9,60) and (11.3,55) give one start at 10.2. The fourth point then draws a
                // vertical stroke at 10.2 from 40 to 60, moves to y 60, and lines to (11.3,55).
                if ((int) prev_x != (int) x) {
                    // Moving onto next pixel, close prev one
                    // and draw single vertical line if needed
                    if (multiple_points_on_same_x) {
                        // The stroke stays at the column's first x, because prev_x is not updated
                        // inside a column. The path then continues from the last y seen.
                        seriesPath.moveTo(prev_x, prev_min_y);
                        seriesPath.lineTo(prev_x, prev_max_y);
                        seriesPath.moveTo(prev_x, prev_y);
                    }

                    seriesPath.lineTo(x, y);

                    if (info != null) {
                        if (dataArea.contains(x, y)) {
                            entityInfoList.add(new ItemEntityInfo(item, x, y));
                        }
                    }

                    // Init for new point
                    prev_x = x;
                    // The new point opens a fresh column with a range of just its own y.
                    prev_min_y = y;
                    prev_max_y = y;
                    prev_y = y;
                    multiple_points_on_same_x = false;
                } else {
                    // We're still on the same pixel, check if should create entity
                    if (Math.abs(prev_y - y) > 6) {
                        if (dataArea.contains(x, y)) {
                            entityInfoList.add(new ItemEntityInfo(item, x, y));
                        }
                    }

                    // Don't draw - collect point info
                    prev_y = y;
                    prev_max_y = Math.max(prev_max_y, y);
                    prev_min_y = Math.min(prev_min_y, y);
                    multiple_points_on_same_x = true;
                }
            } else {
                // Close the pending vertical stroke of the column before the gap
                if (multiple_points_on_same_x) {
                    // Flushes the pending column stroke before jumping over the gap, so those
                    // points are not lost.
                    seriesPath.moveTo(prev_x, prev_min_y);
                    seriesPath.lineTo(prev_x, prev_max_y);
                }
                seriesPath.moveTo(x, y);

                // The first item's entity was already added above
                if (info != null && item != firstItem) {
                    if (dataArea.contains(x, y)) {
                        entityInfoList.add(new ItemEntityInfo(item, x, y));
                    }
                }

                prev_x = x;
                prev_min_y = y;
                prev_max_y = y;
                prev_y = y;
                multiple_points_on_same_x = false;
            }
            connectPoint = true;

            // After every PATH_LIMIT points, the collected path and shapes are drawn and both
            // buffers are emptied. Restarting with moveTo at the current point keeps the line
            // continuous across flushes.
            if (--pathCapacity == 0) {
                // Path is full - draw collected points, close path and
                // open again - and adding points for that continuous line
                pathCapacity = PATH_LIMIT;
                g2.draw(seriesPath);
                createAndDrawEntities(dataset, series, g2, entities);
                seriesPath.reset();
                entityInfoList.clear();
                seriesPath.moveTo(x, y);
            }
        }

        // The final column can still be pending because no later point closed it.
        if (multiple_points_on_same_x) {
            // This is last item - the close current segment
            seriesPath.moveTo(prev_x, prev_min_y);
            seriesPath.lineTo(prev_x, prev_max_y);
        }
        g2.draw(seriesPath);
        createAndDrawEntities(dataset, series, g2, entities);
        seriesPath.reset();
        entityInfoList.clear();
    }

    /**
     * With no entity collection, no item shapes are drawn at all, so shapes appear only when
     * rendering info is supplied. Each recorded point gets its provider shape filled in the series
     * paint, and the same shape is registered as its hover entity.
     */
    private void createAndDrawEntities(XYDataset dataset, int series, Graphics2D graphics, EntityCollection entities) {
        if (entities == null) {
            return;
        }
        // A copy keeps the outline stroke and paint changes away from the caller's line drawing.
        Graphics2D g2 = (Graphics2D) graphics.create();
        try {
            g2.setStroke(DEFAULT_OUTLINE_STROKE);
            g2.setPaint(getItemPaint(series, 0));
            entityInfoList.forEach(info -> {
                int item = info.item;
                Shape shape = getShape(series, item);
                shape = ShapeUtils.createTranslatedShape(shape, info.x, info.y);
                g2.fill(shape);
                XYItemEntityEx entity = new XYItemEntityEx(shape, dataset, series, item);
                entities.add(entity);
            });
        } finally {
            g2.dispose();
        }
    }

    @Override
    public void drawAnnotations(
            Graphics2D g2, Rectangle2D dataArea, ValueAxis domainAxis, ValueAxis rangeAxis,
            Layer layer, PlotRenderingInfo info
    ) {
        // SLIDER charts, graphs without data, and calls without rendering info get no annotations
        // at all, including those from the superclass.
        if (mode == ChartRendererMode.SLIDER || !graphDefinition.hasData() || info == null) {
            return;
        }

        UIElement selectedElement = UIElementSelectionModel.getInstance().getSelectedElement();
        EntityCollection entities = info.getOwner().getEntityCollection();
        // A selected Mark is drawn by drawMarklines, so it gets no extra selection line or dot
        // here.
        if (selectedElement != null && !(selectedElement instanceof Mark)) {
            switch (layer) {
                case BACKGROUND:
                    drawSelectionLine(g2, dataArea, domainAxis, selectedElement, info);
                    break;
                case FOREGROUND:
                    if (selectedElement instanceof JFreeChartRecordElement) {
                        JFreeChartRecordElement elem = (JFreeChartRecordElement) selectedElement;

                        // Check if selected element aplies to this event model
                        if (elem.graphDefinition != graphDefinition) {
                            break;
                        }

                        if (!isSeriesVisible(elem.seriesIndex)) {
                            break;
                        }

                        // The dot's y comes from the plot dataset at the selected indexes, while
                        // its x comes from the element's timestamp rather than the dataset's x
                        // value.
                        double val = getPlot().getDataset().getYValue(elem.seriesIndex, elem.itemIndex);
                        double selection_x = timestampToXCoord(selectedElement.getTimestamp(), dataArea, domainAxis);
                        double selection_y = rangeAxis.valueToJava2D(val, dataArea, getPlot().getRangeAxisEdge());
                        drawSelectionPoint(g2, selection_x, selection_y);
                    }
                    break;
            }
        }

        // Mark lines are drawn after the selection line in the same background layer, so they
        // paint over it.
        if (layer == Layer.BACKGROUND) {
            drawMarklines(g2, dataArea, domainAxis, marksModel.getMarks(), entities);
        }

        super.drawAnnotations(g2, dataArea, domainAxis, rangeAxis, layer, info);
    }

    /**
     * Draws each visible mark as a vertical line at its timestamp and registers a Markline entity
     * for it. In MAIN mode a mark with a visible label becomes a flag whose label is pushed down
     * until it stops overlapping earlier flags.
     */
    private void drawMarklines(
            Graphics2D g2, Rectangle2D dataArea, ValueAxis domainAxis,
            Iterable<? extends Mark> marks, EntityCollection entities
    ) {
        double prev_x = -1;
        Graphics2D g = (Graphics2D) g2.create();
        Rectangle cb = g.getClipBounds();
        RectangleEdge edge = getPlot().getDomainAxisEdge();
        FontMetrics fm = g.getFontMetrics();
        List<Rectangle> flagBoundsList = new ArrayList<>();
        // Marks whose category is not in the visible set are skipped entirely and get no entity.
        Set<String> visibleCategories = logMarklinesVisibilityModel.getVisibleCategories();
        try {
            for (Mark mark : marks) {
                if (!visibleCategories.contains(mark.getCategory())) {
                    continue;
                }

                double ns = mark.getTimestamp().getInUnits(TimeUnit.NANOSECONDS);
                double x = domainAxis.valueToJava2D(ns, dataArea, edge);

                Shape s;
                int y_shift = 0;
                // A mark is dropped if it falls on the same pixel column as the last mark drawn,
                // or left of the data area. Only drawn marks update prev_x.
                if ((int) prev_x == (int) x || x < dataArea.getMinX()) {
                    continue;
                }
                prev_x = x;

                g.translate(x, cb.y);
                if (mode == ChartRendererMode.MAIN && Markline.isLabelVisible(mark)) {
                    String text = mark.getLabel();
                    g.setFont(Markline.AttributesProvider.getLabelFont(mark));
                    fm = g.getFontMetrics();
                    Rectangle r = fm.getStringBounds(text, g).getBounds();
                    boolean hit;
                    Rectangle2D flagBounds;
                    // Shift the flag down until it no longer overlaps earlier flags
                    y_shift = 0;
                    // Each overlap moves the flag down by the text height plus 3 and checks all
                    // earlier flags again. With 12 px text, the second flag at the same place
                    // moves from y 0 to y 15.
                    for (;;) {
                        hit = false;
                        flagBounds = new Rectangle2D.Double(x, y_shift, r.width + 12, r.height + 2);
                        for (Rectangle fb : flagBoundsList) {
                            if (fb.intersects(flagBounds)) {
                                y_shift += r.height + 3;
                                hit = true;
                                break;
                            }
                        }
                        if (!hit) {
                            break;
                        }
                    }

                    // One polygon forms both the 1 px full-height line and a flag that is the text
                    // width plus 12 wide, with a notch cut into its right edge.
                    s = new Polygon(
                            new int[]{0, 0, 1, 1, r.width + 12, r.width + 7, r.width + 12, 0},
                            new int[]{0, cb.height, cb.height, r.height + 2, r.height + 2, r.height / 2 + 1, 0, 0},
                            8);
                    // The y shift is applied after the bounds check, so the flag and its label
                    // move down together.
                    g.translate(0, y_shift);
                    flagBoundsList.add(flagBounds.getBounds());
                    g.setPaint(Markline.AttributesProvider.getLineColor(mark));
                    g.fill(s);
                    g.setPaint(Markline.AttributesProvider.getLabelColor(mark));
                    g.drawString(text, 4, r.height - 2);
                    if (mark.isSelected()) {
                        g.setPaint(Color.black);
                        g.draw(s);
                    }

                    // The hover shape widens the line to x from -3 to 6, so the mark is easier to
                    // hit than the 1 px line drawn.
                    s = new Polygon(
                            new int[]{-3, -3, 6, 6, r.width + 12, r.width + 7, r.width + 12, -3},
                            new int[]{0, cb.height, cb.height, r.height + 2, r.height + 2, r.height / 2 + 1, 0, 0},
                            8);
                } else {
                    g.setPaint(Markline.AttributesProvider.getLineColor(mark));
                    s = new Rectangle2D.Double(0, 0, 1, cb.height);
                    g.fill(s);
                    if (mark.isSelected()) {
                        g.setPaint(Color.black);
                        g.draw(s);
                    }

                    // Hit area 6 px wide, centred on the 1 px line.
                    s = new Rectangle2D.Double(-3, 0, 6, cb.height);
                }
                // Undoes both translations, so the next mark starts from the untranslated copy.
                g.translate(-x, -cb.y - y_shift);
                // Rebuilds the same offset as an explicit transform, so the entity shape is in
                // plot coordinates.
                AffineTransform tr = AffineTransform.getTranslateInstance(x, cb.y + y_shift);
                Shape shape = tr.createTransformedShape(s);
                entities.add(new Markline(shape, mark));
            }
        } finally {
            g.dispose();
        }
    }

    @Override
    public Shape getLegendShape(int series) {
        return selectionShape;
    }

    /**
     * Entities are created by createAndDrawEntities; the default behavior must not be used.
     */
    @Override
    protected void addEntity(EntityCollection entities, Shape hotspot,
                             XYDataset dataset, int series, int item, double entityX, double entityY
    ) {
        throw new InternalError("Should not be called");
    }

    String getXLabel() {
        return graphDefinition.getXLabel();
    }

    String getYLabel() {
        return graphDefinition.getYLabel();
    }

//--------------------- equals() and hashCode() ----------------------------------//
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ChartExRenderer)) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        ChartExRenderer that = (ChartExRenderer) obj;
        return Objects.equals(this.graphDefinition, that.graphDefinition)
                && Objects.equals(this.mode, that.mode);
    }

    /**
     * Combines the same fields that equals compares, so equal renderers hash alike.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 19 * hash + Objects.hashCode(this.graphDefinition);
        hash = 19 * hash + Objects.hashCode(this.mode);
        return hash;
    }

//--------------------- inner classes ----------------------------------//
    private static class ItemEntityInfo {

        /**
         * Item index and the screen position where its shape is drawn.
         */
        private final int item;
        private final double x;
        private final double y;

        ItemEntityInfo(int idx, double x, double y) {
            this.item = idx;
            this.x = x;
            this.y = y;
        }

    }

    /**
     * Inner class so the tooltip can reach this renderer's plot and graph definition.
     */
    private class XYItemEntityEx extends XYItemEntity {

        /**
         * Looked up once for each entity when it is created. With no provider, the entity has no
         * tooltip.
         */
        private final GraphTooltipProvider tooltipProvider
                = Lookup.getDefault().lookup(GraphTooltipProvider.class);

        public XYItemEntityEx(Shape area, XYDataset dataset, int series, int item) {
            super(area, dataset, series, item, null, null);
        }

        @Override
        public String getToolTipText() {
            if (tooltipProvider == null) {
                return null;
            }
            // The range axis must be a NumberAxis, or the cast fails. Fraction digits follow the
            // tick size: 0.01 gives 2, 5 gives 0, and 50 gives -1.
            NumberAxis rangeAxis = (NumberAxis) getPlot().getRangeAxis();
            double size = rangeAxis.getTickUnit().getSize();
            int valueFractionDigits = -(int) Math.floor(Math.log10(size));
            return tooltipProvider.getTooltip(graphDefinition, getSeriesIndex(), getItem(), valueFractionDigits);
        }

    }

}
