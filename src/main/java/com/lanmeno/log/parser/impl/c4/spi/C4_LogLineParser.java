/*
 * Defines what a data-line parser provides: the line prefixes it handles, one-time setup from a
 * Lookup context, and conversion of a line into a result that wraps the record it built.
 */
package com.lanmeno.log.parser.impl.c4.spi;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.C4_LogParser;
import com.lanmeno.log.parser.impl.c4.C4_ParserState;

import java.util.Collection;

import org.openide.util.Lookup;

/**
 * Parses C4 log data lines that start with one of the given prefixes.
 */
public interface C4_LogLineParser
{

  public Collection<String> getPrefixes();

  public void init(Lookup context);

  public DataLineParseResult parseDataLine(C4_ParserState state, C4_LogParser.DataLine line)
          throws ParserException;

  public final static class DataLineParseResult
  {

    public final LogRecord record;

    public DataLineParseResult(LogRecord record)
    {
      this.record = record;
    }

    /**
     * A shared result whose record is null, for use where a line yields no record.
     */
    public static final DataLineParseResult DUMMY_RESULT = new DataLineParseResult(null);
  }

}//class C4_LogLineParser
