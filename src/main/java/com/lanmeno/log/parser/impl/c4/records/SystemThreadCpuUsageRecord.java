/*
 * Describes one record read from data lines marked "SYSCPUUT" (header marker "SYSCPUUTH"): a
 * thread name, a core count in cores and a process id. Each field is tied to a header column by
 * its annotation. The nested Parser passes header lines to the generic single-header parser
 * unchanged. Data lines are rewritten first, so the base parser sees every ':' in the data as '_'.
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

@C4_LogDataRecord(header_marker = "SYSCPUUTH", data_marker = "SYSCPUUT")
@C4_FieldsDescription(file = "c4/SystemThreadCpuUsage")
public class SystemThreadCpuUsageRecord extends C4_LogRecord
{

  @C4_GCLogRecordField(header = "threadName")
  public String threadName;

  @C4_GCLogRecordField(header = "cores", defaultUnits = LogUnits.CORES)
  public double cores;

  @C4_GCLogRecordField(header = "pid")
  public int pid;


  public static final class Parser extends C4_SingleHeaderDataParser<SystemThreadCpuUsageRecord>
  {

    public Parser()
    {
      super(SystemThreadCpuUsageRecord.class);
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
      // A new DataLine with the same prefix is built, and the caller's object is left as it was.
      // For example, data "GC:0 1.5 42" is passed on as "GC_0 1.5 42". Lines without ':' go
      // through unchanged.
      if (dataLine.data.contains(":"))
        dataLine = new C4_LogParser.DataLine(dataLine.prefix, dataLine.data.replace(':', '_'));

      return super.parseDataLineImpl(state, dataLine);
    }


  }//class Parser

}//class SystemThreadCpuUsageRecord
