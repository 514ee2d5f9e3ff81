package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.markup.api.HTMLMarkup;
import com.lanmeno.log.gui.markup.impl.TextHighlightProvider;
import com.lanmeno.log.gui.model.LogRecordElement;
import com.lanmeno.log.gui.model.TextSearchContext;
import com.lanmeno.log.gui.model.UIElement;
import com.lanmeno.log.gui.model.spi.LogContentProvider;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.support.TimeAdjustmentSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.openide.util.Lookup;

/**
 * The lines of one log, one table row per line (row + 1 is the line number), with the record of a
 * line highlighted and a find bar. It opens at the line of the selected element.
 */
public final class LogView extends ContentPanel {

    private LogView(LogModel logModel) {
        super(Lookup.EMPTY);
        setLayout(new BorderLayout());
        LinesView linesView = new LinesView(logModel);
        add(linesView, BorderLayout.CENTER);
        ic.add(linesView.new SearchContext());
    }

    /**
     * The model must offer a LogContentProvider.
     */
    public static LogView create(LogModel logModel) {
        return new LogView(logModel);
    }

    private static final class LinesModel extends AbstractTableModel {

        private final LogContentProvider content;

        private LinesModel(LogContentProvider content) {
            this.content = content;
        }

        @Override
        public int getRowCount() {
            return content.getLinesCount();
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        /**
         * A line that is not read yet shows empty; the row is repainted once it arrives.
         */
        @Override
        public Object getValueAt(int row, int column) {
            CharSequence line = content.getLine(row + 1, l -> fireTableRowsUpdated(row, row));
            return line == null ? "" : line.toString();
        }
    }

    private static final class LinesView extends TableViewBase {

        private final LogModel logModel;
        private final LogContentProvider content;
        private final TextSearchPanel searchPanel;

        private LinesView(LogModel logModel) {
            this(logModel, logModel.lookup(LogContentProvider.class));
        }

        private LinesView(LogModel logModel, LogContentProvider content) {
            super(new LinesModel(content), (view, row) -> ((LinesView) view).getElementAtRow(row), logModel);
            this.logModel = logModel;
            this.content = content;
            table.setTableHeader(null);
            table.setShowGrid(false);
            table.setDefaultRenderer(Object.class, new LineRenderer());
            // Lines are not editable.
            table.setDefaultEditor(Object.class, null);

            searchPanel = new TextSearchPanel(table);
            searchPanel.setVisible(false);
            // The highlighted text is shared by all views, so it is reset for this one.
            TextHighlightProvider.setText("", false);
            searchPanel.addChangeListener(e -> {
                TextHighlightProvider.setText(searchPanel.isVisible() ? searchPanel.getSearchText() : "", searchPanel.isCaseSensitive());
                table.repaint();
            });
            add(searchPanel, BorderLayout.SOUTH);
        }

        @Override
        public void addNotify() {
            super.addNotify();
            // The column is as wide as the widest line, rendered as the table renders it.
            int widest = content.getWidestLineNumber();
            CharSequence line = widest > 0 ? content.getLine(widest) : null;
            Component c = table.getDefaultRenderer(Object.class).getTableCellRendererComponent(
                    table, line == null ? "" : line.toString(), false, false, widest - 1, 0);
            table.getColumnModel().getColumn(0).setPreferredWidth(c.getPreferredSize().width + 20);
        }

        @Override
        public LogRecord getRecordAtRow(int row) {
            return logModel.getRecordsMap().getRecordAtLine(row + 1);
        }

        /**
         * A line without a record becomes a plain element with the time of the nearest record
         * above it (0 when there is none), so that a mark can still be put on it.
         */
        private UIElement getElementAtRow(int row) {
            LogRecord record = getRecordAtRow(row);
            if (record != null) {
                return new LogRecordElement(record, logModel);
            }
            for (int r = row - 1; r >= 0; r--) {
                LogRecord above = getRecordAtRow(r);
                if (above != null && above.getEventRawRelativeTimestamp() != null) {
                    return new UIElement(above.getEventRawRelativeTimestamp(), row + 1, logModel);
                }
            }
            return new UIElement(RelativeTimestamp.of(0, TimeUnit.SECONDS), row + 1, logModel);
        }

        @Override
        protected void installListeners() {
        }

        @Override
        protected void uninstallListeners() {
        }

        @Override
        protected int getRowFor(UIElement selection) {
            return selection.getLogLineNumber() - 1;
        }

        @Override
        protected RelativeTimestamp getRelativeTimestampForRow(int row) {
            LogRecord record = getRecordAtRow(row);
            return record == null ? null : TimeAdjustmentSupport.withLogModel(logModel, () -> record.getEventRelativeTimestamp());
        }

        private final class LineRenderer extends DefaultTableCellRenderer {

            private final HTMLMarkup htmlMarkup = new HTMLMarkup();

            /**
             * The line is escaped before the markups are applied, so their positions refer to the
             * escaped text. The record's highlight colour is the background of an unselected line.
             */
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;");
                HTMLMarkup.FormattedHTML formatted = htmlMarkup.highlight(getRecordAtRow(row), text, isSelected);
                Component c = super.getTableCellRendererComponent(table, HTMLMarkup.decorate(formatted.html), isSelected, hasFocus, row, column);
                if (!isSelected) {
                    c.setBackground(formatted.highlight == null ? table.getBackground() : formatted.highlight);
                }
                return c;
            }
        }

        /**
         * Searches run in the background, one at a time, from the selected line onwards and round
         * the end of the log; a hit selects its line.
         */
        private final class SearchContext implements TextSearchContext {

            private AtomicBoolean cancelled;
            private boolean running;

            @Override
            public void find() {
                searchPanel.setVisible(true);
            }

            @Override
            public void findNext() {
                search(1);
            }

            @Override
            public void findPrevious() {
                search(-1);
            }

            @Override
            public void cancel() {
                if (cancelled != null) {
                    cancelled.set(true);
                }
            }

            private void search(int direction) {
                String text = searchPanel.getSearchText();
                if (text.isEmpty()) {
                    find();
                    return;
                }
                int count = content.getLinesCount();
                if (running || count == 0) {
                    return;
                }
                boolean caseSensitive = searchPanel.isCaseSensitive();
                String pattern = caseSensitive ? text : text.toLowerCase();
                int selected = table.getSelectedRow();
                // With no selection, a forward search starts at the first line, a backward one at
                // the last.
                int start = selected >= 0 ? selected : (direction > 0 ? -1 : count);
                AtomicBoolean searchCancelled = new AtomicBoolean(false);
                cancelled = searchCancelled;
                running = true;
                searchPanel.startProgress(count);
                new SwingWorker<Integer, Void>() {
                    @Override
                    protected Integer doInBackground() {
                        int row = start;
                        for (int i = 1; i <= count && !searchCancelled.get(); i++) {
                            row = Math.floorMod(row + direction, count);
                            CharSequence line = content.getLine(row + 1);
                            if (line != null && (caseSensitive ? line.toString() : line.toString().toLowerCase()).contains(pattern)) {
                                return row;
                            }
                            if (i % 1000 == 0) {
                                searchPanel.setProgress(i);
                            }
                        }
                        return -1;
                    }

                    @Override
                    protected void done() {
                        running = false;
                        searchPanel.stopProgress();
                        try {
                            int row = get();
                            if (row >= 0 && !searchCancelled.get()) {
                                table.getSelectionModel().setSelectionInterval(row, row);
                                ensureRowIsVisible(row);
                            } else if (!searchCancelled.get()) {
                                Toolkit.getDefaultToolkit().beep();
                            }
                        } catch (InterruptedException | ExecutionException ex) {
                            Logger.getLogger(LogView.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }.execute();
            }
        }
    }
}
