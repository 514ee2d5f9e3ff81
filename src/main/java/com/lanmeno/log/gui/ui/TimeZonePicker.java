/*
 * Shows a modal dialog for picking a time zone region from a filterable table and returns the
 * chosen ZoneId, or null if cancelled. The panel keeps the selected zone in zoneId and reports it
 * through two property changes: zoneId turns the OK button on or off, and commitZoneId, fired on a
 * double-click, closes the pane as if OK were pressed. Typing in the field clears the selection
 * and re-filters the rows, and selecting a row copies its ID into the field.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public final class TimeZonePicker {

	private TimeZonePicker() {
	}

	public static ZoneId selectZoneId(){
		// setVisible(true) below blocks on a modal dialog, so this has to run on the Swing event
		// thread.
		if(!EventQueue.isDispatchThread()) throw new IllegalStateException("Must be run in EDT");

		final TimeZonePickerPanel picker = new TimeZonePickerPanel();

		final JButton okButton = new JButton("OK");
		// The pane's value becomes the OK button only through OK or a double-click, which is what
		// the return checks; initial focus goes to the filter field instead of the OK button.
		final JOptionPane pane = new JOptionPane(picker, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, UIUtils.loadIcon("/timezone.png"), new Object[] {okButton, "Cancel"}, okButton) {
			@Override
			public void selectInitialValue() {
				picker.inputField.requestFocus();
			}
		};
		picker.addPropertyChangeListener("zoneId", evt -> okButton.setEnabled(evt.getNewValue() != null));
		picker.addPropertyChangeListener("commitZoneId", evt -> pane.setValue(okButton));

		okButton.setEnabled(false);
		okButton.addActionListener(evt -> pane.setValue(okButton));

		pane.createDialog(MainFrame.get(), "Select Time Zone Region").setVisible(true);

		return pane.getValue() == okButton ? picker.zoneId : null;
	}

	private static final class TimeZonePickerPanel extends JPanel{

		private final static String PROPERTY_ZONE_ID = "zoneId";
		private static final String PROPERTY_COMMIT_ZONE_ID = "commitZoneId";

		private final JTextField inputField = new JTextField();
		private final JTable timeZonesTable;
		/**
		 * Null while no row is selected or while a selection is still adjusting.
		 */
		private ZoneId zoneId;

		private static final String FOCUS_INPUT_FIELD = "focusInputField";

		private TimeZonePickerPanel() {
			timeZonesTable = new JTable(createModel());
			final JScrollPane scrollPane = new JScrollPane(timeZonesTable);

			inputField.setToolTipText("Time Zone Filter");
			inputField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(KeyEvent evt) {
					// keyTyped fires before the character reaches the field, so the re-filter is
					// deferred until the text is updated; clearing the selection first nulls
					// zoneId and disables OK.
					timeZonesTable.getSelectionModel().clearSelection();
					EventQueue.invokeLater(() -> timeZonesTable.getRowSorter().allRowsChanged());
				}
			});

			// Cells can't be edited, so a double-click commits instead of starting an edit.
			timeZonesTable.setDefaultEditor(Object.class, null);
			timeZonesTable.setTableHeader(null);
			timeZonesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			final TableRowSorter<TableModel> sorter = new TableRowSorter<>(timeZonesTable.getModel());
			sorter.setRowFilter(new RowFilter<>() {
				@Override
				public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
					// Case-insensitive substring match on the zone ID column only, so typing york
					// keeps America/New_York.
					return entry.getValue(0).toString().toLowerCase().contains(inputField.getText().toLowerCase());
				}
			});

			timeZonesTable.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if(e.getClickCount() == 2)
						firePropertyChange(PROPERTY_COMMIT_ZONE_ID, null, zoneId);
				}
			});
			timeZonesTable.setRowSorter(sorter);
			timeZonesTable.getSelectionModel().addListSelectionListener(e -> {
				ZoneId oldZoneId = zoneId;
				final ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				// Intermediate drag selections report null, so OK is enabled only for the settled
				// row.
				if(lsm.getValueIsAdjusting() || lsm.isSelectionEmpty()) {
					zoneId = null;
					firePropertyChange(PROPERTY_ZONE_ID, oldZoneId, null);
					return;
				}

				// The selection index is in filtered view order, so it has to be mapped back to
				// the model row.
				final int idx = sorter.convertRowIndexToModel(lsm.getMinSelectionIndex());

				zoneId = (ZoneId)timeZonesTable.getModel().getValueAt(idx, 0);
				firePropertyChange(PROPERTY_ZONE_ID, oldZoneId, zoneId);
				inputField.setText(zoneId.toString());

			});
			timeZonesTable.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					// Entering the table with nothing selected picks the first visible row.
					if(zoneId == null) {
						final ListSelectionModel sm = timeZonesTable.getSelectionModel();
						if(sm.isSelectionEmpty() && timeZonesTable.getRowCount() > 0)
							sm.setSelectionInterval(0, 0);
					}
				}
			});
			inputField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					inputField.selectAll();
				}
			});
			InputMap im = timeZonesTable.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			// Disable the table's own Enter handling
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "");
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK), "");
			// Tab and Shift+Tab return focus to the filter field instead of moving between cells.
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), FOCUS_INPUT_FIELD);
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK), FOCUS_INPUT_FIELD);
			timeZonesTable.getActionMap().put(FOCUS_INPUT_FIELD, new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					inputField.requestFocus();
				}
			});
			scrollPane.getViewport().setBackground(Color.white);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			setLayout(new BorderLayout());
			add(inputField, BorderLayout.NORTH);
			add(scrollPane, BorderLayout.CENTER);

			doLayout();
		}

		@Override
		public void addNotify() {
			super.addNotify();
			// requestFocus has no effect until the panel is in a displayable hierarchy.
			inputField.requestFocus();
		}

		private TableModel createModel() {
			final LocalDateTime localDateTime = java.time.LocalDateTime.now();

			DefaultTableModel model = new DefaultTableModel(0, 2);
			// Offsets are taken at the moment the dialog opens, so daylight-saving zones show
			// their current offset; a zero offset prints as Z and is rewritten to UTC+00:00.
			ZoneId.getAvailableZoneIds().stream().sorted().map(id -> new Object[] {ZoneId.of(id), "UTC" + ZoneOffset.of(id, Collections.emptyMap()).getRules().getOffset(localDateTime).toString().replace("Z", "+00:00")}).forEach(model::addRow);

			return model;
		}
	}
}
