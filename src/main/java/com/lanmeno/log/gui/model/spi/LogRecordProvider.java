package com.lanmeno.log.gui.model.spi;

import com.lanmeno.log.model.api.LogRecord;

/**
 * Something that provides parsed LogRecord instance.
 * 
 */
public interface LogRecordProvider {

	/**
	 * Returns the parsed LogRecord that this object provides.
	 */
	public LogRecord getLogRecord();

}
