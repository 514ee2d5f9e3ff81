/*
 * Holds one sample of memory-mapping counters read from data lines marked "VMAC" (header "VMACH").
 * It has a maximum, counts for stack, heap and other areas, a total, and an end time in seconds.
 * The Parser adds nothing to the generic single-header parser, which fills these fields from the
 * columns named in their annotations.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;

import java.util.concurrent.TimeUnit;

@C4_LogDataRecord(header_marker = "VMACH", data_marker = "VMAC")
@C4_FieldsDescription(file = "c4/VmaCountersRecord")
public final class VmaCountersRecord extends C4_LogRecord
{

  @C4_GCLogRecordField(header = "vmaMax", defaultUnits = LogUnits.COUNT)
  public int vmaMax;

  @C4_GCLogRecordField(header = "vmaStack", defaultUnits = LogUnits.COUNT)
  public int vmaStack;

  @C4_GCLogRecordField(header = "vmaHeap", defaultUnits = LogUnits.COUNT)
  public int vmaHeap;

  @C4_GCLogRecordField(header = "vmaOther", defaultUnits = LogUnits.COUNT)
  public int vmaOther;

  @C4_GCLogRecordField(header = "vmaCount", defaultUnits = LogUnits.COUNT)
  public int vmaCount;

  /**
   * The column name "end(s)" contains parentheses, which a Java identifier cannot, so the field
   * name differs from the header.
   */
  @C4_GCLogRecordField(header = "end(s)", defaultUnits = LogUnits.SECONDS)
  public double end_s;

  /**
   * The event time is the end column read as seconds, so an end_s of 12.5 gives a relative
   * timestamp of 12.5 s.
   */
  @Override
  public RelativeTimestamp getEventRelativeTimestampEx()
  {
    return RelativeTimestamp.of(end_s, TimeUnit.SECONDS);
  }

  public static final class Parser extends C4_SingleHeaderDataParser<VmaCountersRecord>
  {
    public Parser()
    {
      super(VmaCountersRecord.class);
    }

  }//class Parser

}//class VmaCountersRecord
