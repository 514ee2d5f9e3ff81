/*
 * Parses lines of the transformed profile log. parse splits each text line into an optional
 * relative timestamp and the index where its data starts. getLogRecordsImpl hands the data to each
 * C4 line parser registered for it and collects their records. The registered parsers share the
 * single C4_ParserState held by the base class.
 */
package com.lanmeno.log.parser.impl.c4.custom;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.parser.api.LogLineWithTime;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.C4_LogLineParserProvider;
import com.lanmeno.log.parser.impl.c4.C4_LogParser;
import com.lanmeno.log.parser.impl.c4.C4_ParserState;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogLineParser;
import com.lanmeno.log.parser.spi.LogParserImpl;
import com.lanmeno.log.parser.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class C4_CustomLogLineParser extends LogParserImpl<C4_ParserState> {

	public C4_CustomLogLineParser(LogModel model) {

		super(model, new C4_ParserState());
	}

	@Override
	protected LogLineWithTime parseLogLineImpl(CharSequence line) {
		return parse(line);
	}

	@Override
	protected List<LogRecord> getLogRecordsImpl(String data) throws ParserException {
		C4_LogParser.DataLine dataLine = C4_LogParser.DataLine.parse(data);
		return parseLine(dataLine);
	}

	private List<LogRecord> parseLine(C4_LogParser.DataLine dataLine) throws ParserException {
		List<LogRecord> records = new ArrayList<>();
		Set<C4_LogLineParser> parsers = C4_LogLineParserProvider.getParsers(dataLine);
		if (parsers != null) {
			// Only results that are neither null nor dummy add records. If no parser returns a
			// result, or none are registered, the method returns null rather than an empty list.
			boolean processed = false;
			for (C4_LogLineParser parser : parsers) {
				C4_LogLineParser.DataLineParseResult result = parser.parseDataLine(state, dataLine);
				if (result != null) {
					processed = true;
					if (result != C4_LogLineParser.DataLineParseResult.DUMMY_RESULT) {
						records.add(result.record);
					}
				}
			}
			if (processed) {
				return records;
			}
		}
		return null;
	}

	/**
	 * Accepts only lines that start with a digit or "["; a "[" ends the scan with data starting
	 * there. For example, "12.345: [GC]" reaches "." at 2 and takes "12.345" up to ": " at 6. The
	 * scan then resumes and finds "[" at 8, which becomes the data start.
	 */
	private LogLineWithTime parse(CharSequence line) {
		if (line.length() == 0 ||
				!(Character.isDigit(line.charAt(0)) || line.charAt(0) == '[')) {
			return null;
		}
		CharSequence absoluteTimestamp = null;
		CharSequence relativeTimestamp = null;
		int i;
		int space_idx = 0;
		int data_start_idx = -1;
		for (i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '[') {
				data_start_idx = i;
				break;
			} else if (c == '-') {
				// Any "-" before the first "[" throws, so lines with date-style absolute
				// timestamps are rejected.
				throw new RuntimeException("RN/VM custom log line should not have absolute timestamp");
			} else if (c == '.') {
				int s = space_idx;
				space_idx = TextUtils.indexOf(line, ": ", i);
				if (space_idx == -1) {
					return null;
				}
				relativeTimestamp = line.subSequence(s, space_idx);
				data_start_idx = space_idx + 1;

				i = data_start_idx; // the next increment will make i point at the symbol next to ": "
				continue;
			}
		}
		// A digit-led line with no "." and no "[" comes back with a data start of -1.
		return new LogLineWithTime(absoluteTimestamp, relativeTimestamp, data_start_idx, line);
	}
}
