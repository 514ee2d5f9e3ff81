/*
 * Describes one record from data lines marked "CPUUT" (header marker "CPUUTH") that holds a thread
 * name and the cores it used. Each field is tied to a header column by its annotation. Its Parser
 * works like the system variant's: headers go to the generic single-header parser unchanged, and
 * any ':' in a data line becomes '_' first.
 */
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

@C4_LogDataRecord(header_marker = "CPUUTH", data_marker = "CPUUT")
@C4_FieldsDescription(file = "c4/ThreadCpuUsage")
public class ThreadCpuUsageRecord extends C4_LogRecord
{

  @C4_GCLogRecordField(header = "threadName")
  public String threadName;

  @C4_GCLogRecordField(header = "cores", defaultUnits = LogUnits.CORES)
  public double cores;

  public static final class Parser extends C4_SingleHeaderDataParser<ThreadCpuUsageRecord>
  {

    public Parser()
    {
      super(ThreadCpuUsageRecord.class);
    }

    @Override
    protected boolean parseHeaderImpl(String header)
            throws ParserException
    {
      return super.parseHeaderImpl(header);
    }

    @Override
    protected C4_LogLineParser.DataLineParseResult parseDataLineImpl(C4_ParserState state, C4_LogParser.DataLine dataLine)
            throws ParserException
    {
      // For example, "worker:3 0.25" reaches the base parser as "worker_3 0.25". The caller's
      // DataLine object is not modified.
      if (dataLine.data.contains(":"))
        dataLine = new C4_LogParser.DataLine(dataLine.prefix, dataLine.data.replace(':', '_'));

      return super.parseDataLineImpl(state, dataLine);
    }


  }//class Parser

}//class ThreadCpuUsageRecord
