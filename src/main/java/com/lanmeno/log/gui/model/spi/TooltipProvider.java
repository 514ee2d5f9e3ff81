package com.lanmeno.log.gui.model.spi;

/**
 * Something that provides a tooltip to an instance of Object. The tooltip may
 * depend on where the mouse cursor is pointing.
 * 
 */
public interface TooltipProvider {

	/**
	 * Returns the tooltip for the character at char_idx under the cursor.
	 */
	public String getTooltipAtChar(int char_idx);


}
