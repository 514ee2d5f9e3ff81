/*
 * Routes PGCU log lines to record types by their leading prefix. Alongside that, it feeds every
 * raw line to a SummarySupport that fills one PGCU_Summary from the heap address line. The prefix
 * table and a fresh PGCU_ParserState go to the superclass, and summarySupport is built after that
 * call. The summary given to ic is the same object the extractor later writes to, so its fields
 * are filled in place.
 */
package com.lanmeno.log.parser.impl.pgc;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.parser.impl.PrefixedLinesParser;
import com.lanmeno.log.parser.impl.UnifiedPrefixedLinesParser;
import com.lanmeno.log.parser.impl.support.SummarySupport;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public final class PGCU_LogParser extends UnifiedPrefixedLinesParser<PGCU_ParserState> {

    private final SummarySupport summarySupport;
    private final PGCU_Summary summary = new PGCU_Summary();

    public PGCU_LogParser(LogModel model) {
        // The phase prefixes end with a space, as in "Marking Phase ". The three region prefixes
        // map to separate subclasses of PGCU_RegionsStats3, so each region still yields its own
        // record type.
        super(model, new PGCU_ParserState(), new PrefixedLinesParser.PrefixedLineDefinition[]{
            new PrefixedLinesParser.PrefixedLineDefinition("Pause"                , PGCU_LogRecords.PGCU_GCStats.class)
            , new PrefixedLinesParser.PrefixedLineDefinition("User"               , PGCU_LogRecords.PGCU_CPUTimes.class)
            , new PrefixedLinesParser.PrefixedLineDefinition("PSYoungGen"         , PGCU_LogRecords.PGCU_PSYoungGenStats.class)
            , new PrefixedLinesParser.PrefixedLineDefinition("ParOldGen"          , PGCU_LogRecords.PGCU_ParOldGenStats.class)
            , new PrefixedLinesParser.PrefixedLineDefinition("Metaspace"          , PGCU_LogRecords.PGCU_MetaspaceStats.class)
            , new PrefixedLinesParser.PrefixedLineDefinition("Marking Phase "     , PGCU_LogRecords.PGCU_MarkingPhaseDuration.class)
            , new PrefixedLinesParser.PrefixedLineDefinition("Summary Phase "     , PGCU_LogRecords.PGCU_SummaryPhaseDuration.class)
            , new PrefixedLinesParser.PrefixedLineDefinition("Adjust Roots "      , PGCU_LogRecords.PGCU_AdjustRootsPhaseDuration.class)
            , new PrefixedLinesParser.PrefixedLineDefinition("Compaction Phase "  , PGCU_LogRecords.PGCU_CompactionPhaseDuration.class)
            , new PrefixedLinesParser.PrefixedLineDefinition("Post Compact "      , PGCU_LogRecords.PGCU_PostCompactPhaseDuration.class)
        });

        summarySupport = initSummarySupport();

        ic.add(summary);
    }

    @Override
    protected boolean processRawLine(CharSequence line) {
        summarySupport.process(line);
        return true;
    }

    private SummarySupport initSummarySupport() {
        // The predicate ignores its argument and only tests whether the parser state's current
        // line number is past 10.
        var ss = new SummarySupport(l -> state.getCurrentLineNumber() > 10);
        ss.addPrefixedExtractorC("Heap address: ",  v -> {
            // The prefix is joined back onto v so the first comma-separated pair is keyed "Heap
            // address". For "Heap address: A, size: 16384 MB, Compressed Oops mode: Zero based,
            // Oop shift amount: 3" this yields four keys, with "size" mapped to "16384 MB". A part
            // without a colon throws ArrayIndexOutOfBoundsException at y[1], and a repeated key
            // makes Collectors.toMap throw IllegalStateException.
            Map<String, String> data = Arrays.stream(("Heap address: " + v).split(","))
                .map(String::trim)
                .map(s -> s.split(":"))
                .collect(Collectors.toMap(x -> x[0].trim(), y -> y[1].trim()));

            // Any key absent from data leaves the matching summary field null.
            summary.compressedOopsMode = data.get("Compressed Oops mode");
            summary.oopShiftAmount     = data.get("Oop shift amount");
            summary.heapAddress        = data.get("Heap address");
            summary.heapSize           = data.get("size");
        });
        return ss;
    }
}
