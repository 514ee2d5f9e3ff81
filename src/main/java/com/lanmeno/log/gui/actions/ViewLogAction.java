package com.lanmeno.log.gui.actions;

import com.lanmeno.log.gui.model.UIElement;
import com.lanmeno.log.gui.model.UIElementSelectionModel;
import com.lanmeno.log.gui.model.spi.LogContentProvider;
import com.lanmeno.log.gui.ui.LogView;
import com.lanmeno.log.gui.ui.MainFrame;
import com.lanmeno.log.gui.ui.ToolbarButton;
import com.lanmeno.log.model.api.LogModel;

import java.awt.Component;

/**
 * Shows the lines of a log, at the line of the selected element. Enabled while a log is open.
 */
public final class ViewLogAction extends GlobalContextAction<LogModel> {

    public static Component getToolbarPresenter() {
        return new ToolbarButton(new ViewLogAction(), "View Log (Shift+Enter)", "view-log");
    }

    public ViewLogAction() {
        super(LogModel.class);
    }

    /**
     * The log of the selected element is shown; with nothing selected, the log in the Context.
     */
    @Override
    protected void actionPerformed(LogModel logModel) {
        UIElement selection = UIElementSelectionModel.getInstance().getSelectedElement();
        openLog(selection == null ? logModel : selection.getLogModel());
    }

    /**
     * A log whose lines cannot be read (no LogContentProvider) is not shown.
     */
    public void openLog(LogModel logModel) {
        if (logModel != null && logModel.lookup(LogContentProvider.class) != null) {
            MainFrame.get().setContentPanel(LogView.create(logModel));
        }
    }
}
