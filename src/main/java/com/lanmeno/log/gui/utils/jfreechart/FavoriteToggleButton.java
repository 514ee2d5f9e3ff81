/*
 * Star toggle button that mirrors whether a chart id is in the shared FavoriteGraphsModel.
 * Clicking it adds or removes the id and swaps the icon. Construction reads the model to set the
 * initial selection and icon.
 */
package com.lanmeno.log.gui.utils.jfreechart;

import com.lanmeno.log.gui.model.FavoriteGraphsModel;
import com.lanmeno.log.gui.utils.UIUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

final class FavoriteToggleButton extends JToggleButton {

    private final ImageIcon activeIcon, inactiveIcon;

    public FavoriteToggleButton(final int chartId) {
        this.activeIcon = UIUtils.loadIcon("/buttons/star-active.png");
        this.inactiveIcon = UIUtils.loadIcon("/buttons/star-inactive.png");
        setOpaque(false);
        setBorderPainted(false);
        setContentAreaFilled(false);
        // The action runs after the toggle has already flipped, so isSelected here is the new
        // state.
        setAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (isSelected()) {
                    FavoriteGraphsModel.getModel().add(chartId);
                    setIcon(activeIcon);
                } else {
                    FavoriteGraphsModel.getModel().remove(chartId);
                    setIcon(inactiveIcon);
                }
            }
        });
        // setSelected does not fire the action, so the initial state is taken from the model
        // without writing back to it.
        setSelected(FavoriteGraphsModel.getModel().contains(chartId));
        setIcon(isSelected() ? activeIcon : inactiveIcon);
        // The preferred size comes from the icon chosen on the previous line, so the icon must be
        // set first.
        setPreferredSize(new Dimension(getIcon().getIconWidth(), getIcon().getIconHeight()));
        putClientProperty(UIUtils.AUTO_SCALE_PROPERTY, Boolean.TRUE);
    }
}
