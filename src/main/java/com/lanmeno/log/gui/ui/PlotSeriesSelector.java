/*
 * Popup button that lets the user show or hide plot series of the PlotSeriesVisibilityModel
 * currently in Context. A lookup listener enables the button only while such a model is present.
 * Each popup is built fresh from the model's series info: one toggle per series, a separator, then
 * Show All and Hide All entries. Those last two entries update both the sibling toggles and the
 * model.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.PlotSeriesVisibilityModel;
import com.lanmeno.log.gui.utils.UIUtils;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JPopupMenu;

import org.openide.util.Lookup;
import org.openide.util.LookupListener;

public final class PlotSeriesSelector extends PopupButton {
    /**
     * Kept in a field so that the lookup result and its listener stay reachable for the life of
     * the button.
     */
    private final Lookup.Result<PlotSeriesVisibilityModel> lookupResult;

    public PlotSeriesSelector() {
        super(UIUtils.loadIcon("/buttons/select_data.png"));
        setToolTipText("Select Data Series");
        lookupResult = Context.lookupResult(PlotSeriesVisibilityModel.class);
        LookupListener listener = le -> setEnabled(Context.lookup(PlotSeriesVisibilityModel.class) != null);
        lookupResult.addLookupListener(listener);
        // Called once with null to set the enabled state before any lookup change arrives.
        listener.resultChanged(null);
    }

    @Override
    protected JPopupMenu createPopupMenu() {
        PlotSeriesVisibilityModel visibilityModel = Context.lookup(PlotSeriesVisibilityModel.class);
        JPopupMenu menu = new JPopupMenu();
        List<PlotSeriesVisibilityModel.SeriesInfo> info = visibilityModel.getSeriesInfoData();
        if (!info.isEmpty()) {
            // There is one row per series plus the separator and the two show/hide-all items, so 4
            // series give 7 rows. With no series, the returned menu stays empty.
            menu.setLayout(new GridLayout(info.size() + 3, 1));
            info.stream()
                .map(seriesInfo -> new ShowSeriesItem(seriesInfo))
                .forEach(menu::add);
             menu.add(new JPopupMenu.Separator());
            menu.add(new ShowAllItem(visibilityModel, true));
            menu.add(new ShowAllItem(visibilityModel, false));
        }
        return menu;
    }

    private static final class ShowSeriesItem extends PopupMenuItem {

        private final PlotSeriesVisibilityModel.SeriesInfo info;

        private ShowSeriesItem(PlotSeriesVisibilityModel.SeriesInfo info) {
            super (info.getLabel(), info.isVisible(), info.getPaint());
            this.info = info;
            // Series without data are listed but disabled.
            setEnabled(info.hasData());
        }

        @Override
        protected void performItemAction() {
            // isSelected already reflects the toggle made by the click, so the series visibility
            // follows the checkbox.
            info.setVisible(isSelected());
        }
    }

    private static final class ShowAllItem extends CustomJCheckBox {

        private final PlotSeriesVisibilityModel visibilityModel;

        private ShowAllItem(PlotSeriesVisibilityModel model, boolean show) {
            super((show ? "Show" : "Hide") + " All Series", true);
            visibilityModel = model;
            initListeners(show);
        }

        private void initListeners(boolean show) {
            addActionListener((e) -> {
                // The parent is the popup menu, so every series toggle in it is set to match
                // before the model is updated.
                for (Component c : getParent().getComponents())
                    if (c instanceof ShowSeriesItem)
                        ((ShowSeriesItem) c).setSelected(show);
                visibilityModel.showAll(show);
            });
        }
    }

}
