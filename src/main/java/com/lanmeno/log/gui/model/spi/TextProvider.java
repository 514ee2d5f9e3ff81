package com.lanmeno.log.gui.model.spi;

/**
 * Gives a plain-text and an HTML form of the same object.
 */
public interface TextProvider {
	/**
	 * Returns string rep of this object.
	 */
	public String asText();

	/**
	 * Returns HTML string rep of this object.
	 */
	public String asHtml();
}
