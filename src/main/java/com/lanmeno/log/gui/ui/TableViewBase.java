/*
 * Holds a JTable in a scroll pane with a line-number gutter and keeps the table selection in step
 * with the application-wide UIElementSelectionModel and the time-range selection. Subclasses
 * supply the row-to-element mapping, row timestamps and extra listeners through abstract hooks.
 * All listeners are attached in addNotify and removed in removeNotify, so syncing runs only while
 * the panel is displayed. Selecting rows publishes a time range and, for a single row, the
 * converter's element. A global selection from the same log model selects its row and scrolls to
 * it. The gutter draws row numbers and marks; a click selects a row and its mark, and a double
 * click creates a mark.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.actions.MarksActions;
import com.lanmeno.log.gui.marks.Mark;
import com.lanmeno.log.gui.marks.MarksModel;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.DisplayTimeModel;
import com.lanmeno.log.gui.model.TimeRange;
import com.lanmeno.log.gui.model.TimeRangeSelectionModel;
import com.lanmeno.log.gui.model.UIElement;
import com.lanmeno.log.gui.model.UIElementSelectionModel;
import com.lanmeno.log.gui.utils.UIUtils;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.RelativeTimestamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.openide.util.Lookup;

/**
 * Base class for log views based on JTable.
 */
abstract class TableViewBase extends JPanel implements Lookup.Provider {

    /**
     * Created in the constructor over the given model; subclasses set renderers and the sorter on
     * it after the base constructor returns.
     */
    protected final JTable table;

    /**
     * Application-wide selection shared with other views; this panel both writes it and listens to
     * it.
     */
    private final UIElementSelectionModel infoSelection;

    private final SelectionListener tableListener;

    private final InfoSelectionListener infoSelectionListener;

    private final TableRowToInfoConvertor converter;

    /**
     * Used to ignore global selections and marks that belong to another log.
     */
    private final LogModel logModel;

    public TableViewBase(TableModel model, TableRowToInfoConvertor converter, LogModel logModel) {
        super(new BorderLayout());

        this.infoSelection = UIElementSelectionModel.getInstance();
        this.tableListener = new SelectionListener();
        this.infoSelectionListener = new InfoSelectionListener();
        this.converter = converter;

        this.logModel = logModel;

        this.table = new JTable(model);
        // Columns keep their widths, and the horizontal scroll bar takes over when they don't fit.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        UIUtils.fixCopyPasteActionHotKeys(table);

        final JScrollPane scrollPane = new JScrollPane(table);
        ScrollBarUIEx.setup(scrollPane, false);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
        scrollPane.getViewport().setBackground(Color.white);

        final RowHeaderView rowHeaderView = new RowHeaderView();
        // The gutter sits in the scroll pane's row header, so it scrolls vertically together with
        // the table.
        scrollPane.setRowHeaderView(rowHeaderView);

        super.add(scrollPane, BorderLayout.CENTER);
    }

    public abstract LogRecord getRecordAtRow(int row);

    @Override
    public void addNotify() {
        super.addNotify();

        final FontMetrics metrics = this.table.getFontMetrics(getFont());
        // Each time the panel is attached, the row height is set to the line height of the panel's
        // font.
        this.table.setRowHeight(metrics.getHeight());

        this.table.getSelectionModel().addListSelectionListener(tableListener);
        infoSelection.addChangeListener(infoSelectionListener);

        // Runs after the current event, so an element already selected before the panel was shown
        // is reflected once it is in place; the listener never reads the null event.
        SwingUtilities.invokeLater(() -> infoSelectionListener.stateChanged(null));

        installListeners();
    }

    @Override
    public void removeNotify() {
        // Teardown runs in the reverse order of addNotify.
        uninstallListeners();

        table.getSelectionModel().removeListSelectionListener(tableListener);
        infoSelection.removeChangeListener(infoSelectionListener);

        super.removeNotify();
    }

    @Override
    public Lookup getLookup() {
        return Lookup.EMPTY;
    }

    /**
     * Grants the specified row visible.
     *
     * @param row index of the row to ensure
     */
    protected void ensureRowIsVisible(final int row) {
        Rectangle line_rect = new Rectangle(table.getCellRect(row, 0, true));
        Rectangle visibleRect = table.getVisibleRect();
        // Both widths are pinned so a wide row can never fail the containment test; in effect the
        // test checks the vertical position.
        line_rect.width = 99; // i.e. less then 100
        visibleRect.width = 100;
        if (!visibleRect.contains(line_rect)) {
            // Centres the row: with a visible height of 400 and a row height of 16, the target
            // moves up 192 and becomes 400 tall, leaving the row in the middle.
            line_rect.y -= (visibleRect.height - line_rect.height) / 2;
            line_rect.height = visibleRect.height;
            table.scrollRectToVisible(line_rect);
        }
    }

    /**
     * Allows subclasses to add their custom listeners.
     */
    protected abstract void installListeners();

    /**
     * Allows subclasses to remove their custom listeners.
     */
    protected abstract void uninstallListeners();

    /**
     * Finds a row corresponding to the specified selection.
     *
     * @param selection a selection (log line, mark, etc.)
     * @return a row in the table or negative value if selection can't be found
     */
    protected abstract int getRowFor(UIElement selection);

    /**
     * Returns relative timestamp for the row in the table.
     *
     * @param row row in the table
     * @return timestamp being displayed in the row
     */
    protected abstract RelativeTimestamp getRelativeTimestampForRow(int row);

    /**
     * Returns the log line shown in the row: the row's line in a log view.
     */
    protected int getLogLineForRow(int row) {
        return row + 1;
    }

    /**
     * Reflects "global" selections in the table.
     */
    private class InfoSelectionListener implements ChangeListener {

        public void stateChanged(ChangeEvent e) {
            final UIElement selection = infoSelection.getSelectedElement();
            // Selections from another log model, or with a row outside the model's range, leave
            // the table untouched.
            if (selection != null && logModel.equals(selection.getLogModel())) {
                final int row = getRowFor(selection);
                if (0 <= row && row < table.getModel().getRowCount()) {
                    table.getSelectionModel().setSelectionInterval(row, row);
                    ensureRowIsVisible(row);
                }
            }
        }
    }

    /**
     * Reflects selections in the table.
     */
    private class SelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Intermediate events during a drag are skipped; only the settled selection is
            // published.
            if (e.getValueIsAdjusting()) return;

            final ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            if (lsm.isSelectionEmpty()) {
                setSelectedTimeRange(null);
                infoSelection.setSelectedElement(null);
            } else {
                // Only the lowest and highest selected rows are used, so any gaps in a selection
                // that isn't contiguous are ignored.
                final int firstIndex = table.convertRowIndexToModel(lsm.getMinSelectionIndex());
                final int lastIndex = table.convertRowIndexToModel(lsm.getMaxSelectionIndex());
                final RelativeTimestamp startTS = getRelativeTimestampForRow(firstIndex);
                if (firstIndex == lastIndex) {
                    // A single row publishes a zero-length range at its timestamp, or no range
                    // when the row has no timestamp.
                    setSelectedTimeRange(startTS == null ? null : new TimeRange(startTS, startTS));

                    final UIElement current = infoSelection.getSelectedElement();
                    final UIElement element = converter == null ? null : converter.getElementAtRow(TableViewBase.this, firstIndex);
                    // Compared by identity; publishing is skipped only when the very same object
                    // is already selected.
                    if (current != element) {
                        infoSelection.setSelectedElement(element);
                    }
                } else {
                    final RelativeTimestamp endTS = getRelativeTimestampForRow(lastIndex);
                    // Several rows publish the span from the first to the last, e.g. rows 3 to 7
                    // give TimeRange(ts(3), ts(7)); no single element stands for them, so the
                    // global element is cleared.
                    setSelectedTimeRange(startTS == null || endTS == null ? null : new TimeRange(startTS, endTS));
                    infoSelection.setSelectedElement(null);
                }
            }
        }

        private void setSelectedTimeRange(TimeRange timeRange) {
            final TimeRangeSelectionModel.SelectedTimeRangeModel model
                = Context.lookup(TimeRangeSelectionModel.SelectedTimeRangeModel.class);
            if (model != null) {
                model.setSelection(timeRange);
            }
        }
    } /* SelectionListener */

    private class RowHeaderView extends JComponent implements MouseListener, MouseMotionListener, ChangeListener, TableModelListener {

        /**
         * May be null; then no marks are drawn and clicks and tooltips for marks do nothing.
         */
        private final MarksModel marks;
        /**
         * The row last under the mouse, so the tooltip is rebuilt only when the pointer enters
         * another row; -1 means none yet.
         */
        private int lastRow;

        public RowHeaderView() {
            marks = Context.lookup(MarksModel.class);
            lastRow = -1;
        }

        /**
         * Read from the table each time, so the gutter follows its row height and row count.
         */
        @Override
        public Dimension getPreferredSize() {
            final Font font = table.getFont();
            final FontMetrics fontMetrics = table.getFontMetrics(font);
            // The width fits the digits of the row count plus 11 px: with 1234 rows it is the
            // width of "1234" plus 11.
            final Rectangle2D stringBounds = fontMetrics.getStringBounds("" + table.getRowCount(), null);
            return new Dimension((int) stringBounds.getWidth() + 11, table.getPreferredSize().height);
        }

        @Override
        public void addNotify() {
            addMouseListener(this);
            addMouseMotionListener(this);
            // Reacts to model changes, mark changes and global selection changes; each of these is
            // removed again in removeNotify.
            table.getModel().addTableModelListener(this);
            if (marks != null) {
                marks.addChangeListener(this);
            }
            infoSelection.addChangeListener(this);

            super.addNotify();
        }

        public void removeNotify() {
            removeMouseListener(this);
            removeMouseMotionListener(this);
            table.getModel().removeTableModelListener(this);
            if (marks != null) {
                marks.removeChangeListener(this);
            }
            infoSelection.removeChangeListener(this);
            super.removeNotify();
        }

        protected void paintComponent(Graphics g) {
            final Graphics2D g2d = (Graphics2D) g.create();

            final Font font = table.getFont();
            final FontMetrics fontMetrics = table.getFontMetrics(font);
            g2d.setFont(font);

            final Rectangle b = g2d.getClipBounds();
            // Only the clip area is filled and redrawn.
            g2d.setColor(Color.decode("#fffff7"));
            g2d.fillRect(b.x, b.y, b.width, b.height);

            final int bottom = b.y + b.height;
            final int rowCount = table.getRowCount();
            // Starts at the first row that meets the top of the clip.
            int row = table.rowAtPoint(b.getLocation());

            g2d.setColor(Color.gray);
            g2d.drawLine(b.width, b.y, b.width, bottom);

            // Labels are right-aligned at w, and the whole gutter is shifted 3 px right.
            final int w = b.width - 5;
            g2d.translate(b.x + 3, 0);
            while (true) {
                g2d.setColor(Color.gray);
                final Rectangle rect = table.getCellRect(row, 0, false);
                if (rect.y <= bottom && row < rowCount) {
                    // Each row is drawn with its top at y = 0; the matching translate back follows
                    // the label.
                    g2d.translate(0, rect.y);
                    // Incremented before use so labels are 1-based: table row 0 shows "1" and
                    // checks the row's log line.
                    ++row;

                    final Mark mark;
                    if (marks != null && (mark = marks.getMarkAtLogLine(getLogLineForRow(row - 1))) != null && mark.belongsTo(logModel)) {
                        // A flag filling the row whose left edge is notched 4 px at mid-height;
                        // for a row 16 px tall the notch point is (4, 8).
                        final Polygon markShape = new Polygon(new int[]{0, w, w, 0, 4, 0},
                            new int[]{0, 0, rect.height, rect.height, rect.height/2, 0},
                            6);
                        // The mark's line colour fills the flag, and its label colour is left set
                        // so the row number is drawn in it.
                        g2d.setColor(Markline.AttributesProvider.getLineColor(mark));
                        g2d.fillPolygon(markShape);
                        g2d.setColor(Markline.AttributesProvider.getLabelColor(mark));
                    }

                    final String line = "" + row; 
                    final Rectangle stringBounds = fontMetrics.getStringBounds(line, g).getBounds();
                    // The number's right edge sits at w, with its baseline 3 px above the row's
                    // bottom.
                    g2d.drawString(line, w - stringBounds.width, rect.height - 3);

                    g2d.translate(0, -rect.y);
                } else {
                    break;
                }
            }

            g2d.dispose();
        }

        public void mouseClicked(MouseEvent e) {
            // Only left clicks act, and only when a marks model exists.
            if (marks == null || e.getButton() != MouseEvent.BUTTON1) return;
            final int clickCount = e.getClickCount();
            final int row = table.rowAtPoint(e.getPoint());
            // A click below the last row gives row -1, which the subclass maps to a log line.
            final Mark mark = marks.getMarkAtLogLine(getLogLineForRow(row));

            // Ignore marks from other models
            if (mark != null && !mark.belongsTo(logModel)) return;

            if (clickCount == 1) {
                // Don't do anything when we clicked on the currently selected
                // row & there were no marks.
                if (mark != null || table.getSelectedRow() != row || table.getSelectedRowCount() != 1) {
                    // The row is selected first: selecting it publishes the row's element,
                    // which the mark then replaces.
                    table.getSelectionModel().setSelectionInterval(row, row);
                    if (mark != null) infoSelection.setSelectedElement(mark);
                }
            } else if (mark == null && clickCount == 2) {
                // By the second click the first has already selected this row, so a mark is
                // created from that selection.
                MarksActions.createMarkFromSelection();
            }
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void stateChanged(ChangeEvent e) {
            // Mark or selection changes repaint the gutter so flags and colours stay current.
            invalidate();
            repaint();
        }

        /**
         * Rows added or removed change the gutter's size, so it is laid out again. Updates of
         * single rows, such as a log line that is read late, leave it as it is.
         */
        public void tableChanged(TableModelEvent e) {
            // A whole-table update, sent as an UPDATE whose last row is Integer.MAX_VALUE, is
            // treated like an insert or a delete.
            if (e.getType() != TableModelEvent.UPDATE || e.getLastRow() == Integer.MAX_VALUE) {
                revalidate();
            }
        }

        public void mouseDragged(MouseEvent e) {
        }

        public void mouseMoved(MouseEvent e) {
            final int row = table.rowAtPoint(e.getPoint());
            if (row != lastRow) {
                lastRow = row;
                final Mark mark;
                if (marks != null && (mark = marks.getMarkAtLogLine(getLogLineForRow(row))) != null && mark.belongsTo(logModel)) {
                    final DisplayTimeModel displayTimeModel = Context.lookup(DisplayTimeModel.class);
                    // HTML tooltip listing the mark's category, label and time, formatted with the
                    // shared display time settings.
                    final String tooltip = "<html>"
                        + "Category: " + mark.getCategory() + "<br>"
                        + "Label: " + mark.getLabel() + "<br>"
                        + "Time: " + displayTimeModel.toString(mark.getTimestamp());
                    setToolTipText(tooltip);
                } else {
                    setToolTipText(null);
                }
                // Repaints only when the pointer crosses into another row.
                invalidate();
                repaint();
            }
        }
    } /* RowHeaderView */

    //--------------------------------------------------------------

    public interface TableRowToInfoConvertor {
        /**
         * Maps a model row to the element published when exactly that row is selected; with a null
         * converter, selecting a single row clears the global element.
         */
        UIElement getElementAtRow(TableViewBase view, int row);
    }

} /* TableViewBase */
