/*
 * Handles data lines with the CUSTOM_JSON prefix by reading a JSON description from the URI in the
 * line and registering the parsers built from it under model C4. The line never produces a record.
 * It only reports itself as processed, so parsers defined by the JSON apply to the lines that
 * follow it.
 */
package com.lanmeno.log.parser.impl.c4.custom;

import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.C4_LogParser;
import com.lanmeno.log.parser.impl.c4.C4_ParserState;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogLineParser;

import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

/**
 * Example: [CUSTOM_JSON : C4: file:///path/to/gclog.jsonc]
 *
 */
@ServiceProvider(service = C4_LogLineParser.class)
public final class C4_CustomJsonLineParser implements C4_LogLineParser {

	@Override
	public Collection<String> getPrefixes() {
		return Collections.singletonList("CUSTOM_JSON");
	}

	@Override
	public void init(Lookup lookup) {
	}

	@Override
	public C4_LogLineParser.DataLineParseResult parseDataLine(C4_ParserState state, C4_LogParser.DataLine dataLine) throws ParserException {
		String[] chunks = dataLine.data.split(":", 3);
		// A line with fewer than three parts is skipped and still returns the dummy result.
		if (chunks.length == 3) {
			try {
				URI uri = URI.create(chunks[2].trim());
				C4_CustomLineParsersSupport.createAndRegisterParsersFromJson("C4", uri);
			} catch (RuntimeException | IOException ex) {
				throw new ParserException("Failed to process CUSTOM_JSON line - " + ex.getMessage());
			}
		}
		// The dummy result marks the line as handled without adding any record to the output list.
		return C4_LogLineParser.DataLineParseResult.DUMMY_RESULT;
	}
}
