/*
 * Builds a toolbar button from an optional action, with an icon loaded from /buttons/<name>.png, a
 * tooltip and a 52x44 preferred size passed to UIUtils.autoScale.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.utils.UIUtils;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;

public class ToolbarButton extends JButton {

	public ToolbarButton(Action action, String tooltip, String iconName) {
		if(action != null)
			setAction(action);
		setIcon(UIUtils.loadIcon("/buttons/" + iconName + ".png"));
		setToolTipText(tooltip);
		setPreferredSize(new Dimension(52, 44));
		UIUtils.autoScale(this);
	}
}
