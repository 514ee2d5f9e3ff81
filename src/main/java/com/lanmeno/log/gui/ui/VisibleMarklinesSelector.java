/*
 * A toolbar popup button for choosing which markline categories are shown. It follows the
 * MarksCategoryModel in Context's lookup, moving its change listener to the new model whenever the
 * lookup result changes. It stays enabled only while a model with at least one category is
 * present. The popup lists one check item per category plus show-all and hide-all items, and each
 * writes visibility back to the model.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.marks.Mark;
import com.lanmeno.log.gui.marks.MarksModel.MarksCategoryModel;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.UIElement;
import com.lanmeno.log.gui.model.UIElementSelectionModel;
import com.lanmeno.log.gui.utils.UIUtils;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.event.ChangeListener;

import org.openide.util.Lookup;
import org.openide.util.LookupListener;

public final class VisibleMarklinesSelector extends PopupButton {
	private final Lookup.Result<MarksCategoryModel> lookupResult;
	private final ChangeListener modelListener;
	private MarksCategoryModel categoriesModel;

	public VisibleMarklinesSelector() {
		super(UIUtils.loadIcon("/buttons/marklines-show.png"));
		setEnabled(false);
		setToolTipText("Select Visible Marklines");

		lookupResult = Context.lookupResult(MarksCategoryModel.class);
		LookupListener listener = e -> registerWithModel();
		lookupResult.addLookupListener(listener);
		modelListener = e -> setEnabled(categoriesModel != null && !categoriesModel.getAllCategories().isEmpty());
		// Run once now so a model already in the lookup is picked up without waiting for a change.
		listener.resultChanged(null);
	}

	private void registerWithModel() {
		// Detach from the previous model first so it no longer toggles this button.
		if(categoriesModel != null)
			categoriesModel.removeChangeListener(modelListener);
		categoriesModel = Context.lookup(MarksCategoryModel.class);
		if(categoriesModel != null)
			categoriesModel.addChangeListener(modelListener);
		// Refresh the enabled state for the new model, which disables the button when none is
		// found.
		modelListener.stateChanged(null);
	}

	@Override
	protected JPopupMenu createPopupMenu() {
		final JPopupMenu menu = new JPopupMenu();

		Set<String> allCategories = categoriesModel.getAllCategories();
		// One row per category plus the separator and the two show/hide-all items, so four
		// categories give seven rows.
		menu.setLayout(new GridLayout(allCategories.size() + 3, 1));

		allCategories.forEach(c -> menu.add(new ShowMarklinesItem(categoriesModel, c)));
		menu.add(new JPopupMenu.Separator());
		menu.add(new ShowAllItem(categoriesModel, true));
		menu.add(new ShowAllItem(categoriesModel, false));

		return menu;
	}

	private static final class ShowMarklinesItem extends PopupMenuItem {
		private final MarksCategoryModel categoriesModel;
		private final String category;

		private ShowMarklinesItem(MarksCategoryModel categoriesModel, String category) {
			super(getLabel(category), categoriesModel.isVisible(category), Markline.AttributesProvider.getLineColor(category));
			this.categoriesModel = categoriesModel;
			this.category = category;
			setEnabled(true);
		}

		private static String getLabel(String category) {
			return category;
		}

		@Override
		protected void performItemAction() {
			final boolean selected = isSelected();
			categoriesModel.setVisible(category, selected);
			// Hiding a category also clears the selection if the selected element is a Mark of
			// that category.
			if(!selected) {
				UIElementSelectionModel selectionModel = UIElementSelectionModel.getInstance();
				final UIElement selection = selectionModel.getSelectedElement();
				if(selection instanceof Mark && ((Mark)selection).getCategory().equals(category))
					selectionModel.clearSelection();
			}
		}
	}

	private static final class ShowAllItem extends CustomJCheckBox {

		private final MarksCategoryModel visibilityModel;

		private ShowAllItem(MarksCategoryModel model, boolean show) {
			super((show ? "Show" : "Hide") + " All Marklines", true);

			visibilityModel = model;
			initListeners(show);
		}

		private void initListeners(boolean show) {
			addActionListener(e -> {
				// Sibling category items in the same menu are updated so their check marks match,
				// then the model is set for all categories.
				for(Component c : getParent().getComponents()) {
					if(c instanceof ShowMarklinesItem)
						((ShowMarklinesItem)c).setSelected(show);
				}
				visibilityModel.setAllVisible(show);
			});
		}

	}
}
