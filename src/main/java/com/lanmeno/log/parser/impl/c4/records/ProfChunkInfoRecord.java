package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.C4_LogParser;
import com.lanmeno.log.parser.impl.c4.C4_ParserState;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogLineParser;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;

/**
 * Represents PROFCHUNKINFO/H record from C4 GC Logs.
 * <p>
 * Example Header: <code>[PROFCHUNKINFOH direction name seqNumber sizeInBytes isCompressed hasError]</code> <br>
 * Example Data: <code>[PROFCHUNKINFO 1450756981678 32 IN name=packages/2014.09/live/profiler/sample-app.node-1-host0005.2014-1221-141623549-17649-16813325369.id seqNumber=1145 sizeInBytes=8189 isCompressed=true hasError=false]</code> <br>
 * Attributes: {@link #direction}, {@link #name}, {@link #seqNumber}, {@link #sizeInBytes}, {@link #isCompressed}, {@link #hasError}<br>
 */
@C4_LogDataRecord(header_marker = "PROFCHUNKINFOH", data_marker = "PROFCHUNKINFO")
@C4_FieldsDescription(file = "c4/ProfChunkInfoRecord")
public final class ProfChunkInfoRecord extends C4_LogRecord {

	////////////////////////////////////////////////////
	//parsed values
	@C4_GCLogRecordField(header = "direction")
	public String direction; //Example: "IN"
	
	/**
	 * The stored name is not the raw log text, because the parser's computeCalculatedFields turns
	 * every '=' in it into a space.
	 */
	@C4_GCLogRecordField(header = "name")
	public String name; //Example: "packages/2014.09/live/profiler/sample-app.node-1-host0005.2014-1221-141623549-17649-16813325369.id"
	
	/**
	 * Held in an int, unlike sizeInBytes, which is a long.
	 */
	@C4_GCLogRecordField(header = "seqNumber", defaultUnits = LogUnits.COUNT)
	public int seqNumber; //Example: 1145
	
	@C4_GCLogRecordField(header = "sizeInBytes", defaultUnits = LogUnits.BYTES)
	public long sizeInBytes; //Example: 8189
	
	@C4_GCLogRecordField(header = "isCompressed")
	public boolean isCompressed; //Example: "true"
	
	@C4_GCLogRecordField(header = "hasError")
	public boolean hasError; //Example: "false"
	
	//---calculated fields
	
	public boolean isIncoming() {
		// Requires direction to be set, since a null direction throws NullPointerException here.
		// The match is exact and case-sensitive, so "in" does not count as incoming.
		return direction.equals("IN");
	}
	
	public boolean isOutgoing() {
		// Anything other than exactly "IN" counts as outgoing, including an unexpected direction
		// value.
		return !isIncoming();
	}
	//---

	////////////////////////////////////////

	/**
	 * Handles known delimiters inside field values before the data line is parsed.
	 */
	public static final class Parser extends C4_SingleHeaderDataParser<ProfChunkInfoRecord> {

		public Parser() {
			super(ProfChunkInfoRecord.class);
		}

		@Override
		protected boolean shouldHandleFieldsWithKnownDelimiters() {
			// Turns on the base class's known-delimiter handling, which parseDataLineImpl applies
			// to the raw line before parsing it.
			return true;
		}

		@Override
		protected C4_LogLineParser.DataLineParseResult parseDataLineImpl(C4_ParserState state, C4_LogParser.DataLine dataLine) throws ParserException {
			{
				final String originalData = dataLine.data;
				// Must run before super.parseDataLineImpl so that fields are split from the
				// adjusted text.
				final String fixedData = handleKnownDelimitersInFields(originalData);
				// A new DataLine is built only when the text changed, keeping the original prefix.
				// Otherwise the original object passes through as is.
				if (!fixedData.equals(originalData))
					dataLine = new C4_LogParser.DataLine(dataLine.prefix, fixedData);
			}
			return super.parseDataLineImpl(state, dataLine);
		}

		@Override
		protected void computeCalculatedFields(ProfChunkInfoRecord record) {
			// name is skipped when it was not parsed and is still null. For example, "a=b" becomes
			// "a b".
			if (record.name != null)
				record.name = record.name.replace('=', ' ');
		}

	}
}
