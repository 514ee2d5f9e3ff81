/*
 * Turns one log line into a LogLineWithTime through its only method.
 */
package com.lanmeno.log.parser.impl.c4.spi;

import com.lanmeno.log.parser.api.LogLineWithTime;

public interface C4_LogLineFormat
{

  public LogLineWithTime parse(final CharSequence line);


}//class C4_LogLineFormat
