/*
 * Displays a two-column summary table that is rebuilt from scratch whenever the converter or the
 * display time model reports a change, by replaying the converter into a fresh model through a
 * callback that appends section, value and blank rows. The callback records which rows are section
 * headers in a shared list, and the renderer reads that list to draw those rows with one bold
 * label and all others as highlighted HTML. A search panel at the bottom sets the highlight text,
 * and the find context walks rows with wraparound. Listeners are attached in addNotify and
 * detached in removeNotify.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.markup.api.HTMLMarkup;
import com.lanmeno.log.gui.markup.impl.TextHighlightProvider;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.DisplayTimeModel;
import com.lanmeno.log.gui.model.TextSearchContext;
import com.lanmeno.log.gui.model.spi.LogSummaryToUIModelConverter;
import com.lanmeno.log.gui.model.spi.TextProvider;
import com.lanmeno.log.gui.model.spi.TooltipProvider;
import com.lanmeno.log.gui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.accessibility.AccessibleText;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.openide.util.Lookup;

public final class LogSummaryPanel extends ContentPanel implements ChangeListener {
	private final JTable table;
	/**
	 * Row indexes of section headers in the current model, cleared and refilled on every rebuild
	 * so they stay aligned with the rows.
	 */
	private final List<Integer> groupHeaders = new ArrayList<Integer>();
	/**
	 * One label instance is reused for every header cell.
	 */
	private final JLabel groupHeader;
	private final TextSearchPanel searchPanel;
	private final LogSummaryToUIModelConverter summaryConverter;
	/**
	 * Looked up when the panel is attached and may be null, so both add and remove paths check it.
	 */
	private DisplayTimeModel dtm;

	private LogSummaryPanel(LogSummaryToUIModelConverter summaryConverter) {
		super(Lookup.EMPTY);
		setLayout(new BorderLayout());
		this.summaryConverter = summaryConverter;

		groupHeader = new JLabel();
		// Draws a dark gray line on the last pixel row of the header row, which is why the row
		// height is set from the font before painting; the 5 px left inset indents the text.
		groupHeader.setBorder(new EmptyBorder(0, 5, 0, 0) {
			@Override
			public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
				g.setColor(Color.DARK_GRAY);
				g.translate(0, table.getRowHeight() - 1);
				g.drawLine(0, 0, c.getWidth(), 0);
			}
		});

		DefaultTableModel model = new DefaultTableModel(0, 2);
		table = new JTable(model);
		table.setDefaultRenderer(Object.class, new CellRenderer());
		// Removing the editor registered for Object makes cells read-only in place.
		table.setDefaultEditor(Object.class, null);
		table.setTableHeader(null);
		table.setBackground(Color.WHITE);

		UIUtils.fixCopyPasteActionHotKeys(table);

		final JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getViewport().setBackground(Color.WHITE);
		ScrollBarUIEx.setup(scrollPane, false);
		add(scrollPane, BorderLayout.CENTER);

		ic.add(new TextSearchContextImpl());

		searchPanel = new TextSearchPanel(table);
		searchPanel.setVisible(false);
		// Starts with no highlight, since the search panel is hidden at first.
		TextHighlightProvider.setText("", false);
		searchPanel.addChangeListener(e -> {
		    // A hidden panel yields empty highlight text, so closing the search clears
		    // highlighting.
		    String text = searchPanel.isVisible() ? searchPanel.getSearchText() : "";
            TextHighlightProvider.setText(text, searchPanel.isCaseSensitive());
            table.invalidate();
            table.repaint();
		});
		add(searchPanel, BorderLayout.SOUTH);
	}

	public static LogSummaryPanel create(LogSummaryToUIModelConverter converter) {
		return new LogSummaryPanel(converter);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		final Font font = table.getFont();
		groupHeader.setFont(font.deriveFont(Font.BOLD));
		final FontMetrics metrics = table.getFontMetrics(font);
		// Rows are exactly one font line high, matching the header border offset.
		table.setRowHeight(metrics.getHeight());
		summaryConverter.addListener(this);
		dtm = Context.lookup(DisplayTimeModel.class);
		if (dtm != null) {
			dtm.addChangeListener(this);
		}
		// Builds the table at once with a null event rather than waiting for the first change.
		stateChanged(null);
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		summaryConverter.removeListener(this);
		if (dtm != null) {
			dtm.removeChangeListener(this);
		}
	}

	/**
	 * Column 0 gets the widest rendered first-column cell plus 1, at least 300, then 20 px
	 * padding: a widest cell of 350 gives 371, all narrower cells give 320. The max width caps it
	 * so extra space goes to column 1.
	 */
	private void setColumnWidths() {
		final TableColumnModel columnModel = table.getColumnModel();
		int width = 300;
		for (int i = 0; i < table.getRowCount(); i++) {
			final TableCellRenderer renderer = table.getCellRenderer(i, 0);
			final Component comp = table.prepareRenderer(renderer, i, 0);
			width = Math.max(comp.getPreferredSize().width + 1, width);
		}
		width += 20;
		columnModel.getColumn(0).setPreferredWidth(width);
		columnModel.getColumn(0).setMaxWidth(width);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		updateTableModel();
	}

	/**
	 * The model must be installed before measuring widths, because prepareRenderer reads from the
	 * table's current model; groupHeaders is cleared before convert so indexes match the new rows.
	 */
	private void updateTableModel() {
		final DefaultTableModel model = new DefaultTableModel(0, 2);
		groupHeaders.clear();
		final SummaryCallback cb = new SummaryCallback(model);
		summaryConverter.convert(cb);
		table.setModel(model);
		setColumnWidths();
	}

	/**
	 * Registered in the lookup content so find actions reach this table.
	 */
	private class TextSearchContextImpl implements TextSearchContext {
        private String searchText;

        @Override
		public void cancel() {
		}

		@Override
		public void find() {
		    searchPanel.setSearchText(searchText);
		    searchPanel.setVisible(true);
		}

		@Override
		public void findNext() {
			search(+1);
		}

        @Override
        public void findPrevious() {
            search(-1);
        }

        /**
         * With 5 rows, row 4 selected and +1, rows 0,1,2,3 are tried and row 4 last; with nothing
         * selected the start is row 0. Empty search text just reopens the panel.
         */
        private void search(final int lineIncrement) {
            searchText = searchPanel.getSearchText();
            if (searchText.isEmpty()) {
                find();
                return;
            }

            int startRow = Math.max(0, table.getSelectedRow());
            final int rowCount = table.getModel().getRowCount();
            final int columnCount = table.getModel().getColumnCount();
            if (rowCount == 0) {
                return;
            }

            int row = startRow + lineIncrement;
            // wrap around before the first lookup as well
            if (row < 0) row = rowCount - 1;
            if (row >= rowCount) row = 0;
            final boolean isCaseInsensitive = !searchPanel.isCaseSensitive();
            // The text is lowercased once here and cell text is lowercased per cell; the typed
            // text is kept as it is for the next Find.
            final String needle = isCaseInsensitive ? searchText.toLowerCase() : searchText;
            // The loop visits every row once, testing the start row last.
            for (int visited = 0; visited < rowCount; visited++) {
                for (int col = 0; col < columnCount; col++) {
                    // String.valueOf turns null cells, such as header second columns, into text
                    // that is searched too.
                    String text = String.valueOf(table.getModel().getValueAt(row, col));
                    if (isCaseInsensitive) {
                        text = text.toLowerCase();
                    }
                    if (text.contains(needle)) {
                        table.getSelectionModel().setSelectionInterval(row, row);
                        ensureRowIsVisible(row);
                        return;
                    }
                }
                row += lineIncrement;
                if (row < 0) row = rowCount - 1;
                if (row >= rowCount) row = 0;
            }
        }

        /**
         * Widths are forced to 99 and 100 so only vertical containment is tested; when the row is
         * out of view it is centered, e.g. visible height 200 and row height 16 moves y up by 92.
         */
        protected void ensureRowIsVisible(int row) {
            final Rectangle line_rect = new Rectangle(table.getCellRect(row, 0, true));
            final Rectangle visibleRect = table.getVisibleRect();
            line_rect.width =  99;
            visibleRect.width = 100;
            if (!visibleRect.contains(line_rect)) {
                line_rect.y -= (visibleRect.height - line_rect.height) / 2;
                line_rect.height = visibleRect.height;
                table.scrollRectToVisible(line_rect);
            }
        }
	}

	private class CellRenderer extends DefaultTableCellRenderer {
		private final HTMLMarkup htmlMarkup = new HTMLMarkup();
		/**
		 * Remembers the last rendered value so the tooltip can be resolved for the cell that was
		 * just prepared.
		 */
		private Object value;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			this.value = value;
			// Header rows show the section name in column 0 and nothing in column 1.
			if (groupHeaders.contains(row)) {
				groupHeader.setText(column == 0 ? (String)value : "");
				return groupHeader;
			}
			final String html;
			if (value instanceof TextProvider) {
				TextProvider provider = (TextProvider)value;
				// Selected cells use the provider's plain text instead of its HTML before
				// highlighting.
				html = htmlMarkup.highlight(null, isSelected ? provider.asText() : provider.asHtml(), isSelected).html;
			} else {
				html = htmlMarkup.highlight(value, String.valueOf(value), isSelected).html;
			}
			return super.getTableCellRendererComponent(table, HTMLMarkup.decorate(html), isSelected, hasFocus, row, column);
		}

		@Override
		public String getToolTipText(MouseEvent event) {
			if (value instanceof TooltipProvider) {
				TooltipProvider provider = (TooltipProvider) value;
				final AccessibleText accessibleText = getAccessibleContext().getAccessibleText();
				// Positions are taken relative to the left inset; a point inside the inset gives
				// no tooltip. Scanning from index 2, the first character whose left edge lies past
				// the mouse gives index i, and the provider is asked for i - 2.
				int xcoord = event.getX() - getInsets().left;
				if (xcoord >= 0) {
					for (int i = 2; i < accessibleText.getCharCount(); i++) {
						if (xcoord < accessibleText.getCharacterBounds(i).x) {
							return provider.getTooltipAtChar(i - 2);
						}
					}
				}
			}
			return null;
		}
	}

	private class SummaryCallback extends LogSummaryToUIModelConverter.Callback {
		private final DefaultTableModel model;

		public SummaryCallback(DefaultTableModel model) {
			this.model = model;
		}

		@Override
		public void addSection(String sectionName) {
			// Each section after the first is preceded by a blank separator row.
			if (model.getRowCount() > 0) {
				model.addRow(new Object[]{"", ""});
			}
			// The second cell stays null because the renderer returns the header label before
			// using it.
			model.addRow(new Object[]{sectionName, null});
			groupHeaders.add(model.getRowCount() - 1);
		}

		@Override
		public void addValue(String name, Object value) {
			// Missing values are shown as "n/a".
			model.addRow(new Object[]{name, value == null ? "n/a" : value});
		}

		@Override
		public void addIndent() {
			// Adds an empty row that renders as a blank line.
			model.addRow(new Object[]{"", ""});
		}
	}
}
