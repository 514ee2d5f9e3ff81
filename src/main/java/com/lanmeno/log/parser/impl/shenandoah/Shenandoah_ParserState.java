package com.lanmeno.log.parser.impl.shenandoah;

import com.lanmeno.log.parser.impl.UnifiedParserState;

public final class Shenandoah_ParserState extends UnifiedParserState {
	/**
	 * Id of the latest cycle. It starts at -1, so the first Trigger gets id 0.
	 */
	int lastCycleId = -1;
}
