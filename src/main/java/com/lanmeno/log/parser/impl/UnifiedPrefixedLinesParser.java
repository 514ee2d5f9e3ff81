package com.lanmeno.log.parser.impl;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.parser.api.LogLineWithTime;
import com.lanmeno.log.parser.impl.support.UnifiedLogFormatSupport;

public class UnifiedPrefixedLinesParser<T extends UnifiedParserState> extends PrefixedLinesParser<T> {
    
    private final UnifiedLogFormatSupport ufs = UnifiedLogFormatSupport.get();

    public UnifiedPrefixedLinesParser(LogModel model, T state, PrefixedLineDefinition[] definitions) {
        super(model, state, definitions);
    }

    /**
     * Replaces the legacy stamp scan of the base class. Lines in this format are split by
     * UnifiedLogFormatSupport, and a "GC(n)" prefix sets the cycle id.
     */
    @Override
    protected LogLineWithTime parseLogLineImpl(CharSequence line) {
        UnifiedLogFormatSupport.GCCycleLogLineWithTime llt = ufs.rawLineToGCCycleLogLine(line);
        if (llt != null && llt.getGCCycleID() >= 0) {
            state.setGCCycleID(llt.getGCCycleID());
        }
        return llt;
    }

}
