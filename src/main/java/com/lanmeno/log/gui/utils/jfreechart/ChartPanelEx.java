/*
 * Extends the JFreeChart chart panel with the log viewer's interaction. It shows HTML tooltips
 * placed inside the main frame, turns left clicks into selections of records, marks and legend
 * series, opens logs on double-click, and edits user mark labels in place. One shared listener
 * makes the chart redraw whenever marks, mark categories or two configuration properties change,
 * and a display-time listener swaps in a new domain axis. These listeners are attached in
 * addNotify and detached in removeNotify, so they are live only while the panel is displayed. The
 * main panel also gets a Marklines submenu that shows or hides markline labels for the mark held
 * in the global selection model, and every panel supports keyboard copy of the selected record and
 * image export to a PNG file or the clipboard.
 */
package com.lanmeno.log.gui.utils.jfreechart;

import com.lanmeno.log.gui.actions.MarksActions;
import com.lanmeno.log.gui.actions.ViewLogAction;
import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.marks.Mark;
import com.lanmeno.log.gui.marks.MarksModel;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.DataSeriesStatistics;
import com.lanmeno.log.gui.model.DisplayTimeModel;
import com.lanmeno.log.gui.model.PlotSeriesVisibilityModel;
import com.lanmeno.log.gui.model.TimeRange;
import com.lanmeno.log.gui.model.TimeRangeSelectionModel;
import com.lanmeno.log.gui.model.UIElement;
import com.lanmeno.log.gui.model.UIElementSelectionModel;
import com.lanmeno.log.gui.ui.CustomTooltipSupport;
import com.lanmeno.log.gui.ui.DisplayTimeUnitsSelector;
import com.lanmeno.log.gui.ui.MainFrame;
import com.lanmeno.log.gui.ui.Markline;
import com.lanmeno.log.gui.utils.UIUtils;
import com.lanmeno.log.model.api.LogFile;
import com.lanmeno.log.model.api.LogFilesModel;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.parser.support.TimeAdjustmentSupport;
import com.lanmeno.log.utils.CommonUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.entity.AxisEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.openide.util.Lookup;

/**
 * Implements Lookup.Provider only with the empty lookup, so anyone querying this panel's lookup
 * finds nothing.
 */
@SuppressWarnings("serial")
public final class ChartPanelEx extends ChartPanel implements Lookup.Provider {
    
    /**
     * Wrapper whose JFreeChart is handed to the superclass; it also supplies the graph definition
     * used for the default file name, the log model and the favorite id.
     */
    private final ChartEx chart;
    /**
     * One instance handles both Swing change events and configuration property changes, so each
     * source needs just one add and one remove call.
     */
    private final ChangeListenerImpl changeListener;
    private final MarksModel.MarksCategoryModel logMarklinesVisibilityModel;
    private final MarksModel marksModel;
    private final Lookup lookup = Lookup.EMPTY;
    private final boolean isMainPanel;
    private final DisplayTimeModel displayTimeModel;
    private final ChangeListener displayTimeModelListener;
    /**
     * Shared by formatNumber, which resets its maximum fraction digits on every call; the
     * two-digit minimum and grouping are fixed once in the constructor.
     */
    private final NumberFormat nf;
    /**
     * Tooltip location cache: getToolTipLocation recomputes only when the entity under the mouse
     * differs from lastEntity, otherwise it returns this stored point unchanged.
     */
    private Point lastTooltipLocation;
    private ChartEntity lastEntity;
    private final LabelsVisibilitySupport labelsVisibilitySupport;

    public ChartPanelEx(ChartEx chart, boolean mouseZoomable, boolean mainPanel) {
        // The second argument turns on ChartPanel's off-screen buffer; the chart drawn is the one
        // held by the ChartEx wrapper.
        super(chart.getChart(), true);
        setMinimumSize(new Dimension(100, 100));
        setPreferredSize(new Dimension(100, 100));
        
        this.chart = chart;
        this.isMainPanel = mainPanel;
        marksModel = Context.<MarksModel>lookup(MarksModel.class);
        logMarklinesVisibilityModel = marksModel.getCategoriesModel();
        
        // Built before the popup menu is extended because the main panel's menu embeds its
        // Marklines submenu; addNotify later wires its selection listener.
        labelsVisibilitySupport = new LabelsVisibilitySupport(this);
        setMouseZoomable(mouseZoomable);
        this.addChartMouseListener(new ChartMouseListenerImpl());
        // Only the main panel keeps a popup menu, extended with the Marklines submenu and three
        // configuration toggles; other panels lose the context menu entirely.
        if (isMainPanel) {
            JPopupMenu menu = getPopupMenu();
            menu.addSeparator();
            menu.add(labelsVisibilitySupport.getMenuPresenter());
            menu.addSeparator();
            menu.add(UIUtils.createGCLAPropertyActivationMenuItem("Use GC Type-specific shapes", "USE_GC_TYPE_SPECIFIC_SHAPES"));
            menu.add(UIUtils.createGCLAPropertyActivationMenuItem("Draw Selected Event Phases", "DRAW_EVENT_PHASES"));
            menu.add(UIUtils.createGCLAPropertyActivationMenuItem("Show Item# in Tooltips", "SHOW_ITEM_NUM_IN_TOOLTIP"));
        } else {
            setPopupMenu(null);
        }
        
        // Main charts get a favorite toggle button overlaid at the top right; this custom layout
        // manager exists only to place that one panel.
        if (chart.isMainChart()) {
            final JPanel toggleButtonsPanel = new JPanel();
            toggleButtonsPanel.setOpaque(false);
            int id = chart.getGraphDefinition().getID();
            toggleButtonsPanel.add(new FavoriteToggleButton(id));
            // Add and remove are no-ops because layoutContainer positions the captured
            // toggleButtonsPanel directly; reporting the parent's own sizes keeps the child from
            // changing the panel's size.
            final LayoutManager layoutManager = new LayoutManager() {
                @Override
                public void addLayoutComponent(String name, Component comp) {
                }

                @Override
                public void removeLayoutComponent(Component comp) {
                }

                @Override
                public Dimension preferredLayoutSize(Container parent) {
                    return parent.getPreferredSize();
                }

                @Override
                public Dimension minimumLayoutSize(Container parent) {
                    return parent.getMinimumSize();
                }

                @Override
                public void layoutContainer(Container parent) {
                    Dimension preferred = toggleButtonsPanel.getPreferredSize();
                    // Right-aligned at its preferred size: with a 600 pixel wide panel and a 40 by
                    // 30 preferred size the bounds are x 560, y 0, width 40, height 30.
                    toggleButtonsPanel.setBounds(parent.getWidth() - preferred.width, 0, preferred.width, preferred.height);
                }
            };
            setLayout(layoutManager);
            add(toggleButtonsPanel);
        }
        
        // Menu shortcut plus C copies the selected record's text, and adding Shift also copies its
        // log line. Both are registered WHEN_FOCUSED, so they only fire while this panel has
        // keyboard focus.
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, UIUtils.MENU_SHORTCUT_KEY_MASK, false);
        KeyStroke shift_copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, UIUtils.MENU_SHORTCUT_KEY_MASK | InputEvent.SHIFT_DOWN_MASK, false);
        registerKeyboardAction(new CopyJFreeChartElement(false), "COPY", copy, WHEN_FOCUSED);
        registerKeyboardAction(new CopyJFreeChartElement(true), "COPY", shift_copy, WHEN_FOCUSED);
        
        changeListener = new ChangeListenerImpl(chart);
        displayTimeModel = Context.<DisplayTimeModel>lookup(DisplayTimeModel.class);
        // The event argument is ignored, which lets addNotify call this with null. Each call
        // replaces the domain axis with a new NumberAxisEx that is visible only on the main panel.
        displayTimeModelListener = (ChangeEvent e) -> {
            NumberAxisEx axis = new NumberAxisEx();
            axis.setVisible(isMainPanel);
            chart.getChart().getXYPlot().setDomainAxis(axis);
        };
        // A minimum of two fraction digits means whole values print with two decimals, for example
        // 3.00.
        nf = UIUtils.getNumberFormat();
        nf.setMinimumFractionDigits(2);
        nf.setGroupingUsed(true);
    }
    
    /**
     * Maps the mouse position to chart coordinates before the hit test: subtract the insets, then
     * divide by the panel's draw scale. With left inset 10, mouse x 210 and scaleX 2.0 the lookup
     * uses x 100. Returns null when there is no rendering info or entity collection, such as
     * before the first paint.
     */
    ChartEntity getEntity(MouseEvent e) {
        ChartRenderingInfo info = getChartRenderingInfo();
        if (info == null) {
            return null;
        }
        EntityCollection entities = info.getEntityCollection();
        if (entities == null) {
            return null;
        }
        Insets insets = getInsets();
        return entities.getEntity((int) ((e.getX() - insets.left) / getScaleX()),
                (int) ((e.getY() - insets.top) / getScaleY()));
    }
    
    @Override
    public JToolTip createToolTip() {
        // Every tooltip from this panel is built by CustomTooltipSupport, including the temporary
        // one that getToolTipLocation creates only for measuring.
        return CustomTooltipSupport.createTooltip(this);
    }
    
    @Override
    public String getToolTipText(MouseEvent e) {
        // No entity under the mouse means no tooltip; non-legend entities return their stored
        // text, which may itself be null.
        ChartEntity entity = getEntity(e);
        if (entity == null) {
            return null;
        }
        if (!(entity instanceof LegendItemEntity)) {
            return entity.getToolTipText();
        }
        LegendItemEntity lie = (LegendItemEntity) entity;
        /* The legend item tooltip text is cached in the entity, prefixed with the visible time range
           it was calculated for. Statistics are recalculated only when the visible time range differs
           from that prefix; otherwise the prefix is cut away and the cached text is reused.
         */

        TimeRangeSelectionModel.VisibleTimeRangeModel vtrModel = Context.<TimeRangeSelectionModel.VisibleTimeRangeModel>lookup(TimeRangeSelectionModel.VisibleTimeRangeModel.class);
        TimeRange vtr = vtrModel.getSelection();
        // The string form of the visible range is the cache key that gets stored as a prefix of
        // the entity's tooltip text.
        String vtrString = vtr.toString();
        String tipText = lie.getToolTipText();
        if (tipText != null && tipText.startsWith(vtrString)) {
            tipText = tipText.substring(vtrString.length());
        } else {
            // The legend dataset is cast to TimeSeriesCollection and the series is found by the
            // legend item's series key.
            TimeSeriesCollection tsc = (TimeSeriesCollection) lie.getDataset();
            TimeSeries series = tsc.getSeries(lie.getSeriesKey());
            DataSeriesStatistics s = UIUtils.calculateStatistics(series, vtr);
            tipText = "<html><div style='border-bottom-width: 1; border-bottom-style: solid; border-bottom-color: gray; white-space:nowrap; font-weight: bold;'>" + series.getDescription() + "</div>";
            // Statistics may be null, in which case the tooltip only holds the series description
            // header.
            if (s != null) {
                tipText += toHTMLTable(s);
            }
            lie.setToolTipText(vtrString + tipText);
        }
        return tipText;
    }

    // Compute the tooltip location based on:
    //  1) the width and height of the tooltip panel
    //  2) the bounds of the item under the mouse
    //  3) the main frame bounds, reduced by its insets
    @Override
    public Point getToolTipLocation(MouseEvent e) {
        // Returning null lets Swing fall back to its default placement when nothing with tooltip
        // text is under the mouse, and clearing lastEntity forces the next entity to be laid out
        // again.
        ChartEntity entity = getEntity(e);
        if (entity == null || entity.getToolTipText() == null) {
            lastEntity = null;
            return null;
        }
        // Uses entity equality, so moving within the same item keeps the tooltip in place rather
        // than following the mouse.
        if (!entity.equals(lastEntity)) {
            lastEntity = entity;
            JToolTip tip = createToolTip();
            // Sets the same text Swing will show, so the measured size matches the displayed
            // tooltip.
            tip.setTipText(getToolTipText(e));
            // The next code is needed to calculate tooltip size
            JPanel tmp = new JPanel(new BorderLayout());
            tmp.add(tip, BorderLayout.CENTER);
            tmp.doLayout();
            // The tip is detached right after layout so it is not left parented to the temporary
            // panel; only its preferred size is used below.
            tmp.removeAll();
            // Entity areas are in unscaled chart space, so each bound is multiplied by the draw
            // scale: an area at x 50 with scaleX 2.0 lands at panel x 100. The rectangle is then
            // moved to screen coordinates.
            Rectangle itemBounds = entity.getArea().getBounds();
            itemBounds.x *= getScaleX();
            itemBounds.y *= getScaleY();
            itemBounds.width *= getScaleX();
            itemBounds.height *= getScaleY();
            Point screenPoint = itemBounds.getLocation();
            SwingUtilities.convertPointToScreen(screenPoint, this);
            itemBounds.setLocation(screenPoint);
            // The tooltip is kept within the main frame's bounds minus its insets; placeTooltip
            // picks a screen location from these bounds, the item bounds and the tip size, and
            // that location is converted back to panel coordinates as Swing expects.
            Rectangle limitingBounds = UIUtils.shrinkRect(MainFrame.get().getBounds(), MainFrame.get().getInsets());
            Point screenLocation = UIUtils.placeTooltip(limitingBounds, itemBounds, tip.getPreferredSize());
            SwingUtilities.convertPointFromScreen(screenLocation, this);
            lastTooltipLocation = screenLocation;
        }
        return lastTooltipLocation;
    }
    
    /**
     * Builds the statistics table for legend tooltips. The six distribution values are sorted
     * ascending by value, so their row order follows the data: if the mean is below Q1 it is
     * listed before Q1. The item count comes first, and the outlier count with the regular value
     * range comes last in fixed order.
     */
    private String toHTMLTable(DataSeriesStatistics s) {
        StatsEntry[] data = new StatsEntry[]{
            new StatsEntry("Min", s.min),
            new StatsEntry("Max", s.max),
            new StatsEntry("Q1", s.q1),
            new StatsEntry("Mean", s.mean),
            new StatsEntry("Median", s.median),
            new StatsEntry("Q3", s.q3),};
        Arrays.sort(data, java.util.Comparator.comparingDouble(s1 -> s1.value));
        StringBuilder sb = new StringBuilder();
        sb.append("<table class='tooltip' align='center'>");
        sb.append("<tr><th style='padding: 10 5 10 5;' colspan='2'>Selected TimeRange Statistics</th></tr>");
        sb.append("<tr>");
        sb.append("<td style='padding: 0 5 10 5'>Items:</td>");
        sb.append("<td style='padding: 0 5 10 5'>").append(s.numberOfElements).append("</td>");
        sb.append("</tr>");
        for (StatsEntry e : data) {
            sb.append("<tr><td style='padding: 0 5 0 5'>");
            sb.append(e.name);
            sb.append(":</td><td style='padding: 0 5 0 5'>");
            sb.append(formatNumber(e.value)).append("</td></tr>");
        }
        sb.append("<tr>");
        sb.append("<td style='padding: 10 5 0 5'>Outliers:</td>");
        sb.append("<td style='padding: 10 5 0 5'>").append(s.numberOfOutliers).append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td style='padding: 0 5 0 5'>Min Regular Value:</td>");
        sb.append("<td style='padding: 0 5 0 5'>").append(formatNumber(s.minRegularValue)).append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td style='padding: 0 5 10 5'>Max Regular Value:</td>");
        sb.append("<td style='padding: 0 5 10 5'>").append(formatNumber(s.maxRegularValue)).append("</td>");
        sb.append("</tr>");

        sb.append("</table>");
        return sb.toString();
    }
    
    /**
     * Values above 1 get at most two decimals, others up to six so small values stay readable. In
     * an English-style format 1234.5678 gives 1,234.57, 0.0012345678 gives 0.001235, and exactly 1
     * falls into the second case and prints 1.00 because of the two-digit minimum.
     */
    private String formatNumber(double value) {
        nf.setMaximumFractionDigits((value > 1) ? 2 : 6);
        return nf.format(value);
    }
    
    @Override
    public void addNotify() {
        // Listeners are registered on attach and removed in removeNotify in reverse order, so a
        // detached panel leaves no registration behind in the shared models or in Config.
        super.addNotify();
        marksModel.addChangeListener(changeListener);
        logMarklinesVisibilityModel.addChangeListener(changeListener);
        displayTimeModel.addChangeListener(displayTimeModelListener);
        // Called once directly so the domain axis is replaced right away, not only after the next
        // display time change.
        displayTimeModelListener.stateChanged(null);
        Config.addPropertyChangeListener("DRAW_EVENT_PHASES", changeListener);
        Config.addPropertyChangeListener("USE_GC_TYPE_SPECIFIC_SHAPES", changeListener);
        UIElementSelectionModel.getInstance().addChangeListener(labelsVisibilitySupport.selectionListener);
        // Syncs the Marklines menu with whatever is already selected, since the listener only
        // reports later changes.
        labelsVisibilitySupport.activate(UIElementSelectionModel.getInstance().getSelectedElement());
    }

    @Override
    public void removeNotify() {
        UIElementSelectionModel.getInstance().removeChangeListener(labelsVisibilitySupport.selectionListener);
        Config.removePropertyChangeListener("USE_GC_TYPE_SPECIFIC_SHAPES", changeListener);
        Config.removePropertyChangeListener("DRAW_EVENT_PHASES", changeListener);
        logMarklinesVisibilityModel.removeChangeListener(changeListener);
        marksModel.removeChangeListener(changeListener);
        displayTimeModel.removeChangeListener(displayTimeModelListener);
        super.removeNotify();
    }
     
    @Override
    public void restoreAutoDomainBounds() {
        TimeRangeSelectionModel.VisibleTimeRangeModel model = Context.<TimeRangeSelectionModel.VisibleTimeRangeModel>lookup(TimeRangeSelectionModel.VisibleTimeRangeModel.class);
        if (model != null) {
            model.selectAll();
        }
    }
    
    @Override
    public void doSaveAs() throws IOException {
        // The window ancestor is cast to Frame because FileDialog is constructed with a Frame
        // owner here.
        final Frame frame = (Frame) SwingUtilities.windowForComponent(ChartPanelEx.this);
        FileDialog dialog = new FileDialog(frame);
        dialog.setTitle("Save Image As");
        String dir = Config.getLastSelectedDir();
        // Falls back to the working directory when no last directory is remembered.
        if (dir == null) {
            dir = ".";
        }
        dialog.setDirectory(dir);
        dialog.setMode(FileDialog.SAVE);
        dialog.setMultipleMode(false);
        // Suggests the graph definition's default name with the .png suffix.
        dialog.setFile(chart.getGraphDefinition().getDefaultSaveAsFileName() + ".png");
        dialog.setVisible(true);
        try {
            String fileName = dialog.getFile();
            // A null file name means the dialog was cancelled; the finally block still disposes
            // the dialog.
            if (fileName == null) {
                return;
            }
            // Forces the extension, so a name typed as chart becomes chart.png, while one already
            // ending in .png is left as is. The check is case-sensitive.
            if (!fileName.endsWith(".png")) {
                fileName += ".png";
            }
            File file = new File(dialog.getDirectory(), fileName);
            // The chosen directory is remembered for the next dialog.
            Config.setLastSelectedDir(file.getParentFile().getAbsolutePath());
            // Renders the chart at the panel's current size into a fresh image rather than copying
            // what is on screen.
            final BufferedImage bufferedImage = getChart().createBufferedImage(getWidth(), getHeight(), new ChartRenderingInfo());
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                ImageIO.write(bufferedImage, "png", out);
            }
        } finally {
            dialog.dispose();
        }
    }
    
    /**
     * Renders the chart at panel size as RGB, encodes it once as PNG into a byte array, and
     * publishes a clipboard entry that converts those bytes on demand. IO failures are logged, not
     * thrown.
     */
    public void copyToClipboard() {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            final BufferedImage rawImage = getChart().createBufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB, new ChartRenderingInfo());
            // Takes the first registered PNG writer; explicit compression mode is required before
            // a compression quality can be set.
            ImageWriter writer = ImageIO.getImageWritersByFormatName("PNG").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(0.0f);
            try (ImageOutputStream ios = ImageIO.createImageOutputStream(bos)) {
                writer.setOutput(ios);
                writer.write(null, new IIOImage(rawImage, Collections.emptyList(), null), param);
            } finally {
                writer.dispose();
            }
            
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

            // The byte array stays readable after the try block closes the stream, because closing
            // a ByteArrayOutputStream has no effect; this transferable relies on that when the
            // clipboard is read later.
            clipboard.setContents(new Transferable() {
                @Override
                public DataFlavor[] getTransferDataFlavors() {
                    // HTML is listed before the image, and isDataFlavorSupported checks membership
                    // in this same array.
                    return new DataFlavor[]{DataFlavor.allHtmlFlavor, DataFlavor.imageFlavor};
                }

                @Override
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return Arrays.asList(getTransferDataFlavors()).contains(flavor);
                }

                @Override
                public Object getTransferData(DataFlavor flavor) {
                    if (DataFlavor.imageFlavor.equals(flavor)) {
                        try {
                            // The image is decoded afresh from the PNG bytes on every request.
                            return ImageIO.read(new ByteArrayInputStream(bos.toByteArray()));
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    } else if (DataFlavor.allHtmlFlavor.equals(flavor)) {
                        // HTML consumers receive an img tag with the PNG inlined as a base64 data
                        // URI.
                        return "<img src=\"data:image/png;base64," + CommonUtils.encodeBase64(bos.toByteArray()) + "\"/>";
                    } else {
                        // Unlisted flavors yield an empty string rather than an exception.
                        return "";
                    }
                }
            }, null);
        } catch (IOException ex) {
            Logger.getLogger(ChartPanelEx.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    @Override
    public Lookup getLookup() {
        return lookup;
    }
    
    /**
     * Pairs a label with a value so the statistics rows can be sorted by value while keeping their
     * names.
     */
    private static class StatsEntry {
        final private String name;
        final private double value;
        
        public StatsEntry(String name, double value) {
            this.name = name;
            this.value = value;
        }
    }
    
    /**
     * Copies the element held by the global selection model, not anything tied to this panel;
     * nothing happens unless that selection is a JFreeChartRecordElement.
     */
    private static class CopyJFreeChartElement implements ActionListener {
        
        private final boolean withRecord;
        
        public CopyJFreeChartElement(boolean withRecord) {
            this.withRecord = withRecord;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            UIElement sel = UIElementSelectionModel.getInstance().getSelectedElement();
            if (sel instanceof JFreeChartRecordElement) {
                JFreeChartRecordElement elem = (JFreeChartRecordElement) sel;
                StringBuilder text = new StringBuilder();
                text.append(elem.getAsText());
                if (withRecord) {
                    // The Shift variant appends the selection's log line content after a newline.
                    text.append('\n').append(sel.getLogLineContent());
                }
                UIUtils.copyTextToClipboard(text.toString());
            }
        }
    }
    
    /**
     * Both kinds of event have the same effect: the chart fires a change so that it redraws. It
     * keeps the JFreeChart itself, not the wrapper.
     */
    private static class ChangeListenerImpl implements ChangeListener, PropertyChangeListener {
        
        private final JFreeChart chart;
        
        public ChangeListenerImpl(ChartEx chart) {
            this.chart = chart.getChart();
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            chart.fireChartChanged();
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            chart.fireChartChanged();
        }
    }
    
    /**
     * Backs the main panel's Marklines submenu. It tracks the mark currently selected in the
     * global selection model and enables the per-mark and per-category items only while a mark is
     * selected.
     */
    private final class LabelsVisibilitySupport {

        private final JMenu menu = new JMenu("Marklines");
        private final JMenuItem showMarkLabel;
        private final JMenuItem hideMarkLabel;
        private final JMenuItem showCategoryLabel;
        private final JMenuItem hideCategoryLabel;
        private final JMenuItem showAllLabels;
        private final JMenuItem hideAllLabels;
        /**
         * Set by activate; null whenever the selection is not a Mark.
         */
        private Mark activeMark;
        private final ChangeListener selectionListener;

        public LabelsVisibilitySupport(ChartPanel panel) {

            // One action serves all six items. The event source decides both the direction, show
            // or hide, and the scope: all marklines, the one for activeMark, or every markline in
            // activeMark's category.
            Action labelAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Object source = e.getSource();
                    @SuppressWarnings("unchecked")
                    Collection<?> ec = ChartPanelEx.this.getChartRenderingInfo().getEntityCollection().getEntities();
                    Stream<Markline> marklines = ec.stream().filter(Markline.class::isInstance).map(Markline.class::cast);
                    
                    boolean show = showAllLabels.equals(source) || showCategoryLabel.equals(source) || showMarkLabel.equals(source);
                    if (showAllLabels.equals(source) || hideAllLabels.equals(source)) {
                        marklines.forEach(m -> m.setLabelVisible(show));
                    } else if (showMarkLabel.equals(source) || hideMarkLabel.equals(source)) {
                        // Matches the mark by identity and changes at most the first matching
                        // markline.
                        marklines.filter(m -> activeMark == m.getMark()).findFirst().ifPresent(m -> m.setLabelVisible(show));
                    } else if (showCategoryLabel.equals(source) || hideCategoryLabel.equals(source)) {
                        // Reached only from the category items, which activate enables only when
                        // activeMark is non-null.
                        String category = activeMark.getCategory();
                        marklines.filter(m -> category.equals(m.getMark().getCategory())).forEach(m -> m.setLabelVisible(show));
                    }
                    // Label visibility lives in the markline entities, so the chart is told to
                    // redraw.
                    ChartPanelEx.this.getChart().fireChartChanged();
                }
            };
            
            // Added to the selection model by addNotify and removed again by removeNotify.
            selectionListener = (ChangeEvent e) -> {
                activate(UIElementSelectionModel.getInstance().getSelectedElement());
            };
            
            // labelAction compares its source only when fired, by which time all six item fields
            // are assigned.
            showMarkLabel = add(menu, "Show Label of Selected Markline", labelAction);
            hideMarkLabel = add(menu, "Hide Label of Selected Markline", labelAction);
            showCategoryLabel = add(menu, "Show Labels of Selected Markline Category", labelAction);
            hideCategoryLabel = add(menu, "Hide Labels of Selected Markline Category", labelAction);
            showAllLabels = add(menu, "Show Labels of All Marklines", labelAction);
            hideAllLabels = add(menu, "Hide Labels of All Marklines", labelAction);
            
            // Starts with the mark-specific items disabled; addNotify later syncs them with the
            // real selection.
            activate(null);

        }

        /**
         * The text is set after construction so it overrides any name taken from the shared
         * action.
         */
        private JMenuItem add(JMenu menu, String text, Action action) {
            JMenuItem item = new JMenuItem(action);
            item.setText(text);
            menu.add(item);
            return item;
        }
        
        /**
         * Anything that is not a Mark, including null, clears activeMark. The two all-marklines
         * items are not touched here and stay enabled.
         */
        private void activate(Object entity) {
            activeMark = entity instanceof Mark ? (Mark) entity : null;
            boolean enableActions = activeMark != null;
            showMarkLabel.setEnabled(enableActions);
            showCategoryLabel.setEnabled(enableActions);
            hideMarkLabel.setEnabled(enableActions);
            hideCategoryLabel.setEnabled(enableActions);
        }

        public JMenu getMenuPresenter() {
            return menu;
        }
    }
    
    /**
     * Handles chart clicks and hover. Only left clicks act, the clicked entity type decides what
     * happens, and each left click ends by focusing the panel.
     */
    private class ChartMouseListenerImpl implements ChartMouseListener {

        @Override
        public void chartMouseClicked(final ChartMouseEvent cme) {
            
            // The actual handling runs inside TimeAdjustmentSupport.withLogModel, with the graph
            // definition's log model as its context.
            TimeAdjustmentSupport.withLogModel(chart.getGraphDefinition().getLogModel(), () -> {
                chartMouseClickedEx(cme);
            });
        }
        
        private void chartMouseClickedEx(final ChartMouseEvent cme) {
            MouseEvent trigger = cme.getTrigger();
            ChartEntity entity = cme.getEntity();
            // Clicks with other buttons return here without any selection or focus change.
            if (trigger.getButton() != MouseEvent.BUTTON1) {
                return;
            }

            final UIElementSelectionModel selectionModel = UIElementSelectionModel.getInstance();

            if (entity instanceof XYItemEntity) {
                XYItemEntity e = (XYItemEntity) entity;
                // A data point becomes the selected record; a double-click also opens a log view
                // through ViewLogAction, passing a null event.
                JFreeChartRecordElement elem = chart.createInfoElementFor(e);
                selectionModel.setSelectedElement(elem);
                if (trigger.getClickCount() == 2) { // Open new ViewLog on double-click
                    new ViewLogAction().actionPerformed(null);
                }
            } else if (entity instanceof LegendItemEntity) {
                PlotSeriesVisibilityModel model = Context.<PlotSeriesVisibilityModel>lookup(PlotSeriesVisibilityModel.class);
                if (model != null) {
                    LegendItemEntity e = (LegendItemEntity) entity;
                    final XYDataset dataset = (XYDataset) e.getDataset();
                    // The series key's index in the dataset is used as the index into the
                    // visibility model's list, so both must order their series the same way. A
                    // click flips that series' visibility.
                    int index = dataset.indexOf(e.getSeriesKey());
                    PlotSeriesVisibilityModel.SeriesInfo info = model.getSeriesInfoData().get(index);
                    info.setVisible(!info.isVisible());
                }
            } else if (entity instanceof AxisEntity) {
                Axis axis = ((AxisEntity) entity).getAxis();
                if (axis instanceof NumberAxisEx) {
                    NumberAxisEx numberAxis = (NumberAxisEx) axis;
                    Shape labelBounds = numberAxis.getLabelBounds();
                    // Only a click inside the axis label opens the display time units menu; clicks
                    // elsewhere on the axis do nothing.
                    if (labelBounds != null && labelBounds.contains(trigger.getPoint())) {
                        JPopupMenu menu = new JPopupMenu();
                        DisplayTimeUnitsSelector selector = new DisplayTimeUnitsSelector();
                        for (Component menuComponent : selector.getMenuComponents()) {
                            menu.add(menuComponent);
                        }
                        Rectangle r = labelBounds.getBounds();
                        menu.addPopupMenuListener(new PopupMenuListener() {
                            @Override
                            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                            }

                            @Override
                            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                                // Repaints the panel once the menu closes, so the area it covered
                                // and any change made from it are redrawn.
                                repaint();
                            }

                            @Override
                            public void popupMenuCanceled(PopupMenuEvent e) {
                            }
                        });
                        // Opens just below the label: bounds at x 20, y 300 with height 15 put the
                        // menu's top-left corner at 20, 315.
                        menu.show(ChartPanelEx.this, r.x, r.y + r.height);
                    }
                }
            } else if (entity instanceof Markline) {
                Markline markline = (Markline) entity;
                Mark mark = markline.getMark();
                
                // On the main panel, Shift-click toggles this markline's label. Shift+Alt-click
                // sets every drawn markline of the same category to the opposite of the clicked
                // one's current state, so mixed states end up uniform.
                if (isMainPanel && trigger.isShiftDown()) {
                    if (trigger.isAltDown()) {
                        boolean visible = !markline.isLabelVisible();
                        String category = markline.getMark().getCategory();
                        @SuppressWarnings("unchecked")
                        Collection<?> ec = ChartPanelEx.this.getChartRenderingInfo().getEntityCollection().getEntities();
                        Stream<Markline> marklines = ec.stream().filter(Markline.class::isInstance).map(Markline.class::cast);
                        marklines.filter(m -> m.getMark().getCategory().equals(category)).forEach(m -> m.setLabelVisible(visible));
                    } else {
                        markline.changeLabelVisibility();
                    }
                } else {
                    // The inline editor opens only for a single click on a user mark whose
                    // markline is already selected and showing its label, and only if the click
                    // falls inside the computed label area.
                    if (mark.isUserMark() && markline.isSelected() && markline.isLabelVisible() && trigger.getClickCount() == 1) {
                        // Activate mark label editor field
                        Point labelLocation = cme.getEntity().getArea().getBounds().getLocation();
                        // The entity's area origin is converted from chart space to screen
                        // coordinates, and the field is placed relative to that point.
                        Point point = translateJava2DToScreen(labelLocation);
                        String label = mark.getLabel();
                        JTextField fld = new JTextField(label);
                        fld.setBackground(Markline.AttributesProvider.getLineColor(mark));
                        fld.setForeground(Markline.AttributesProvider.getLabelColor(mark));
                        // A temporary Graphics is used only to measure the label and to capture
                        // the font render context reused by the resize listener, then disposed.
                        Graphics2D g = (Graphics2D) getGraphics();
                        FontMetrics fm = g.getFontMetrics(fld.getFont());
                        Rectangle textBound = fm.getStringBounds(label, g).getBounds();
                        FontRenderContext frc = g.getFontRenderContext();
                        g.dispose();
                        int dx = 3;
                        int dy = -2;
                        // dx 3 and dy -2 offset the field from the markline origin and pad it: a
                        // 40 by 12 label at point 100, 50 gives bounds 103, 48 with width 51 and
                        // height 18.
                        Rectangle fldBounds = new Rectangle(point.x + dx, point.y + dy, textBound.width + 2 * dx + 5, textBound.height + 2 * dy + 10);
                        if (fldBounds.contains(trigger.getPoint())) {
                            try {
                                fld.setBorder(new EmptyBorder(2, 6, 2, 4));
                                fld.setSelectionStart(0);
                                fld.setSelectionEnd(label.length());
                                fld.setBounds(fldBounds);
                                // The mark's label is blanked while editing so the chart does not
                                // draw it under the field; the call passes false here, while a
                                // submitted edit passes true.
                                mark.setLabel("", false);
                                getChart().fireChartChanged();
                                // Mark actions stay disabled during editing and are re-enabled
                                // only in the focus-lost handler.
                                MarksActions.enable(false);
                                // Flag shared between the Escape action and the focus-lost
                                // handler, which is where the edit is finalized.
                                final AtomicBoolean cancelled = new AtomicBoolean(false);
                                InputMap im = fld.getInputMap();
                                ActionMap am = fld.getActionMap();
                                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
                                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "submit");
                                am.put("cancel", new AbstractAction() {
                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        cancelled.set(true);
                                        // Removing the field only ends the edit visually;
                                        // restoring the label, re-enabling mark actions and the
                                        // redraw happen in focusLost.
                                        ChartPanelEx.this.remove(fld);
                                    }
                                });
                                am.put("submit", new AbstractAction() {
                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        // Commits the typed text, then removes the field.
                                        mark.setLabel(fld.getText(), true);
                                        ChartPanelEx.this.remove(fld);
                                    }
                                });
                                fld.getDocument().addDocumentListener(new DocumentListener() {
                                    private void update() {
                                        // Resizes the field as the text changes, using the font
                                        // and render context captured when editing began and the
                                        // same padding as fldBounds.
                                        Rectangle textBound = fm.getFont().getStringBounds(fld.getText(), frc).getBounds();
                                        fld.setBounds(point.x + dx, point.y + dy, textBound.width + 2 * dx + 5, textBound.height + 2 * dy + 10);
                                    }

                                    @Override
                                    public void insertUpdate(DocumentEvent e) {
                                        update();
                                    }

                                    @Override
                                    public void removeUpdate(DocumentEvent e) {
                                        update();
                                    }

                                    @Override
                                    public void changedUpdate(DocumentEvent e) {
                                        update();
                                    }
                                });
                                fld.addFocusListener(new FocusAdapter() {
                                    @Override
                                    public void focusLost(FocusEvent e) {
                                        // Restores the original label after Escape and otherwise
                                        // stores the field's text; the second argument is true
                                        // only for a non-cancelled edit. This also runs when focus
                                        // moves away without Enter, so clicking elsewhere keeps
                                        // the typed text.
                                        mark.setLabel(cancelled.get() ? label : fld.getText(), !cancelled.get());
                                        ChartPanelEx.this.remove(fld);
                                        MarksActions.enable(true);
                                        // Notifies selection listeners that the selected mark
                                        // changed, then redraws.
                                        selectionModel.update(mark);
                                        getChart().fireChartChanged();
                                    }
                                });
                                add(fld);

                                // Focus is requested later on the event queue, after the current
                                // click has finished processing and the field has been added.
                                SwingUtilities.invokeLater(fld::requestFocusInWindow);
                            } catch (Exception ex) {
                                // A failure while setting up the editor is logged, and the mark is
                                // still selected below.
                                Logger.getLogger(ChartPanelEx.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                    // Every left click on a markline outside the Shift cases selects its mark,
                    // including the click that opened the editor.
                    selectionModel.setSelectedElement(mark);
                    // On double-click, open the log of the first log file the mark belongs to.
                    if (trigger.getClickCount() == 2) {
                        // Each LogFile is asked for its LogModel through its own lookup, and the
                        // labeled break stops at the first match.
                        final List<LogFile> logFiles = Context.<LogFilesModel>lookup(LogFilesModel.class).getLogFiles();
                        logFiles:
                        for (LogFile logFile : logFiles) {
                            LogModel logModel = logFile.lookup(LogModel.class);
                            if (mark.belongsTo(logModel)) {
                                new ViewLogAction().openLog(logModel);
                                break logFiles;
                            }
                        }
                    }
                }
            } else {
                // Clicks on empty chart space do nothing except on double-click, which sends
                // ChartPanel its ZOOM_RESET_RANGE action command through its own actionPerformed.
                if (trigger.getClickCount() == 2) { // Reset zoom on double-click
                    ChartPanelEx.this.actionPerformed(new ActionEvent(ChartPanelEx.this, 0, "ZOOM_RESET_RANGE"));
                }
            }
            // Gives the panel keyboard focus after each left click, so the focused-only copy
            // shortcuts apply to what was just selected.
            ChartPanelEx.this.requestFocusInWindow();
        }

        @Override
        public void chartMouseMoved(ChartMouseEvent cme) {
            // Hover feedback mirrors the click handler: a hand cursor over legend items and over a
            // NumberAxisEx label, which react to clicks, and the default cursor everywhere else.
            ChartEntity entity = cme.getEntity();
            if (entity instanceof LegendItemEntity) {
                ChartPanelEx.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else if (entity instanceof AxisEntity) {
                Axis axis = ((AxisEntity) entity).getAxis();
                if (axis instanceof NumberAxisEx) {
                    NumberAxisEx numberAxis = (NumberAxisEx) axis;
                    Shape labelBounds = numberAxis.getLabelBounds();
                    if (labelBounds != null && labelBounds.contains(cme.getTrigger().getPoint())) {
                        ChartPanelEx.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    } else {
                        ChartPanelEx.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                } else {
                    ChartPanelEx.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            } else {
                ChartPanelEx.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }
}
