package com.lanmeno.log.gui.model.spi;

import com.lanmeno.log.model.api.LogRecord;

/**
 * Something that provides the content for the info panel.
 * 
 */
public interface InfoPanelContentProvider {

	/**
	 * Returns InfoPanel content or NULL if there is nothing to display.
	 */
	public InfoPanelContent getInfoPanelContent();

	/**
	 * Content to be displayed in the InfoPanel. Contains information about a
	 * LogElement.
	 */
	public static interface InfoPanelContent {
		/**
		 * Returns LogRecord attached to the current InfoPanelContent.
		 */
		public LogRecord getRecord();

		/**
		 * Returns information about the LogRecord listing metadata as HTML
		 * string.
		 */
		public String getAsHtml();

		/**
		 * Returns tooltip text for the LogElement that is "under the cursor"
		 * (represented by char index in full string).
		 */
		public String getHtmlTooltip(String lineText, int charIndex);
	}

}
