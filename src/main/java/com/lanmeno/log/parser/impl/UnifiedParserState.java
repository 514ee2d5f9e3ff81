/*
 * Parser state that adds an optional GC cycle id to the base timestamps; reset clears both, and
 * the id stays null until setGCCycleID is called again.
 */
package com.lanmeno.log.parser.impl;

import com.lanmeno.log.parser.spi.ParserState;

public class UnifiedParserState extends ParserState {

    private Integer gc_cycle;

    public void setGCCycleID(int id) {
        gc_cycle = id;
    }

    public Integer getGCCycleID() {
        return gc_cycle;
    }

    public void reset() {
        super.resetCurrentTimestamps();
        gc_cycle = null;
    }

}
