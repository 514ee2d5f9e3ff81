package com.lanmeno.log.gui.model.spi;

import com.lanmeno.log.gui.model.api.LogLocation;

import java.util.function.Consumer;

/**
 * Provides the content of the GC log.
 * 
 */
public interface LogContentProvider {

	/**
	 * Returns the widest line number.
	 */
	public int getWidestLineNumber();
	
	/**
	 * Returns the number of lines.
	 */
	public int getLinesCount();

	/**
	 * Returns the string for this line number synchronously.
	 */
	public CharSequence getLine(int line_number);

	/**
	 * Returns the string for this line number - possibly asynchronously.
	 * Takes an extra parameter to pass the asynchronous request to load line.
	 */
	public CharSequence getLine(int line_number, Consumer<CharSequence> delayedLineConsumer);

	/**
	 * Returns file name and offset in the file by the line number.
	 */
	public LogLocation getLogLocation(int line_number);

}
