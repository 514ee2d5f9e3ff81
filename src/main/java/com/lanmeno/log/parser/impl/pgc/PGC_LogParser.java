/*
 * Routes lines starting with "GC" or "Full GC" to two record classes each, a plain cycle record
 * and a detailed one, over a fresh PGC_ParserState.
 */
package com.lanmeno.log.parser.impl.pgc;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.parser.impl.PrefixedLinesParser;

public final class PGC_LogParser extends PrefixedLinesParser<PGC_ParserState> {

    public PGC_LogParser(LogModel model) {
        super(model, new PGC_ParserState(), new PrefixedLineDefinition[]{
                new PrefixedLineDefinition("GC"      , PGC_LogRecords.PGC_MinorGCCycle.class, PGC_LogRecords.PGC_MinorGCCycleDetails.class),
                new PrefixedLineDefinition("Full GC" , PGC_LogRecords.PGC_FullGCCycle.class, PGC_LogRecords.PGC_FullGCCycleDetails.class)
        });
    }
}
