package com.lanmeno.log.gui.actions;

import com.lanmeno.log.gui.model.spi.LogSummaryToUIModelConverter;
import com.lanmeno.log.gui.ui.LogSummaryPanel;
import com.lanmeno.log.gui.ui.MainFrame;
import com.lanmeno.log.gui.ui.ToolbarButton;
import com.lanmeno.log.model.api.LogModel;

import java.awt.Component;

/**
 * Shows the summary of the current log. Enabled while a log is open; a log kind without a summary
 * converter leaves the view as it is.
 */
public final class ViewLogSummaryAction extends GlobalContextAction<LogModel> {

    public static Component getToolbarPresenter() {
        return new ToolbarButton(new ViewLogSummaryAction(), "View Log Summary", "summary");
    }

    public ViewLogSummaryAction() {
        super(LogModel.class);
    }

    @Override
    protected void actionPerformed(LogModel logModel) {
        // The converter reads the summary of the log in the Context.
        LogSummaryToUIModelConverter converter = LogSummaryToUIModelConverter.create();
        if (converter != null) {
            MainFrame.get().setContentPanel(LogSummaryPanel.create(converter));
        }
    }
}
