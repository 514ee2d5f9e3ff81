package com.lanmeno.log.parser.impl.g1;

import com.lanmeno.log.parser.impl.UnifiedParserState;

/**
 * Carries the heap region size of the log being read to the lines that count regions.
 */
public final class G1U_ParserState extends UnifiedParserState {

    /**
     * Region size in megabytes, used until a "heap region size" line replaces it.
     */
    private int regionSize_mb = 2;

    public void setRegionSize_mb(int regionSize_mb) {
        this.regionSize_mb = regionSize_mb;
    }

    public int getRegionSize_mb() {
        return regionSize_mb;
    }
}
