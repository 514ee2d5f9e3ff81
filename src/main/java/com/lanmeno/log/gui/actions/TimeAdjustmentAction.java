package com.lanmeno.log.gui.actions;

import com.lanmeno.log.gui.ui.MainFrame;
import com.lanmeno.log.gui.ui.TimeAdjustmentPanel;
import com.lanmeno.log.gui.ui.ToolbarButton;
import com.lanmeno.log.model.api.LogFilesModel;

import java.awt.Component;

/**
 * Shows the start and end time of every open log, where a start time can be changed. Enabled
 * while logs are open.
 */
public final class TimeAdjustmentAction extends GlobalContextAction<LogFilesModel> {

    public static Component getToolbarPresenter() {
        return new ToolbarButton(new TimeAdjustmentAction(), "Adjust Time of Logs", "time-adjustment");
    }

    private TimeAdjustmentAction() {
        super(LogFilesModel.class);
    }

    @Override
    protected void actionPerformed(LogFilesModel logFilesModel) {
        MainFrame.get().setContentPanel(new TimeAdjustmentPanel());
    }
}
