package com.lanmeno.log.gui.model.spi;

import com.lanmeno.log.model.api.LogRecord;

/**
 * Something that supports getting a list of Phases entering and leaving of
 * which can be represented
 * 
 */
public interface PhasesInfoProvider {

	/**
	 * Returns the phases whose entering and leaving can be represented.
	 */
	public LogRecord.PhaseInfoList getPhases();

}
