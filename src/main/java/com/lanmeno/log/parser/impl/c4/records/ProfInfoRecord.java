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
 * Represents PROFINFO/H record from C4 GC Logs.
 * <p>
 * Example Header: <code>[PROFINFOH generation name idepoch chunkCount byteSize truncated completed lastUpdated handleEpoch hostname server]</code> <br>
 * Example Data: <code>[PROFINFO 3 name=__/C/EN/.* idepoch: 1414614733710 chunkCount: 12 byteSize: 136584 truncated: false completed: true lastUpdated: 1425224790094 handleEpoch: 1425225210996 hostname: sample-app.node-1 server: sample-app.node-1-host0001#1425224790510=98&sample-app.node-1-host0003#1425225021065=4&sample-app.node-1-host0002#1425225097888=11]</code> <br>
 * Attributes: {@link #generation}, {@link #name}, {@link #id}, {@link #chunkCount}, {@link #byteSize}, 
 * {@link #truncated}, {@link #completed}, {@link #lastUpdated}, {@link #handleEpoch}, {@link #hostname}, {@link #server} <br>
 */
@C4_LogDataRecord(header_marker = "PROFINFOH", data_marker = "PROFINFO")
@C4_FieldsDescription(file = "c4/ProfInfoRecord")
public final class ProfInfoRecord extends C4_LogRecord {

	////////////////////////////////////////////////////
	//parsed values
	@C4_GCLogRecordField(header = "generation")
	public int generation; //Example: "3" 
	
	/**
	 * After parsing, every '=' in this value is replaced by a space.
	 */
	@C4_GCLogRecordField(header = "name")
	public String name; //Example: "__/C/EN/.*"
	
	@C4_GCLogRecordField(header = "idepoch")
	public String id;
	
	@C4_GCLogRecordField(header = "chunkCount", defaultUnits = LogUnits.COUNT)
	public int chunkCount; //Example: "12"
	
	@C4_GCLogRecordField(header = "byteSize", defaultUnits = LogUnits.BYTES)
	public long byteSize; //Example: "136584"
	
	@C4_GCLogRecordField(header = "truncated")
	public boolean truncated; //Example: "false" 
	
	@C4_GCLogRecordField(header = "completed")
	public boolean completed; //Example: "true"
	
	/**
	 * A long is needed because values like 1425224790094 exceed the int maximum of 2147483647.
	 */
	@C4_GCLogRecordField(header = "lastUpdated")
	public long lastUpdated; //Example: "1425224790094"
	
	@C4_GCLogRecordField(header = "handleEpoch")
	public long handleEpoch; //Example: "1425225210996"
	
	@C4_GCLogRecordField(header = "hostname")
	public String hostname; //Example: "sample-app.node-1"
	
	/**
	 * After parsing, every '=' here is turned into ':', so the stored value differs from the raw
	 * log text.
	 */
	@C4_GCLogRecordField(header = "server")
	public String server; //Example: "sample-app.node-1-host0001=1425224790510=98&sample-app.node-1-host0003=1425225021065=4&sample-app.node-1-host0002=1425225097888=11"
	
	////////////////////////////////////////

	/**
	 * Handles known delimiters inside field values before the data line is parsed.
	 */
	public static final class Parser extends C4_SingleHeaderDataParser<ProfInfoRecord> {

		public Parser() {
			super(ProfInfoRecord.class);
		}

		@Override
		protected boolean shouldHandleFieldsWithKnownDelimiters() {
			// Turns on the base class's known-delimiter handling, which parseDataLineImpl applies
			// before the fields are split.
			return true;
		}

		@Override
		protected C4_LogLineParser.DataLineParseResult parseDataLineImpl(C4_ParserState state, C4_LogParser.DataLine dataLine) throws ParserException {
			{
				final String originalData = dataLine.data;
				// Runs before super.parseDataLineImpl so that the base parser sees the adjusted
				// text.
				final String fixedData = handleKnownDelimitersInFields(originalData);
				// A new DataLine is built only when the text changed, reusing the original prefix.
				// Otherwise the original line is passed on unchanged.
				if (!fixedData.equals(originalData))
					dataLine = new C4_LogParser.DataLine(dataLine.prefix, fixedData);
			}			
			return super.parseDataLineImpl(state, dataLine);
		}

		@Override
		protected void computeCalculatedFields(ProfInfoRecord record) {
			// Both rewritten fields may be null when absent, and each is then left alone. For
			// example, "host0001=1425224790510=98" becomes "host0001:1425224790510:98".
			if (record.server != null)
				record.server = record.server.replace('=', ':');
			// name uses a space rather than ':', so "a=b" becomes "a b".
			if (record.name != null)
				record.name = record.name.replace('=', ' ');
		}

	}
}
