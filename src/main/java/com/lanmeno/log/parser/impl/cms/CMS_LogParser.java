/*
 * Parses pre-unified CMS logs through PrefixedLinesParser, using two prefix definitions, "Full GC
 * " and "GC ". Both map to the same four CMS_LogRecords classes. Separately, every raw line is fed
 * to a SummarySupport that fills the summary with the VM version and command-line flags.
 */
package com.lanmeno.log.parser.impl.cms;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.parser.impl.PrefixedLinesParser;
import com.lanmeno.log.parser.impl.support.SummarySupport;
import com.lanmeno.log.parser.utils.TextUtils;

import java.util.Arrays;
import java.util.stream.Collectors;

public final class CMS_LogParser extends PrefixedLinesParser<CMS_ParserState> {

    private final SummarySupport summarySupport;
    private final CMS_Summary summary = new CMS_Summary();

    public CMS_LogParser(LogModel model) {
        super(model, new CMS_ParserState(),
                new PrefixedLineDefinition[] {
                        new PrefixedLineDefinition("Full GC ", CMS_LogRecords.CMS_GCStats.class, CMS_LogRecords.CMS_GCSpaceStat.class, CMS_LogRecords.CMS_GCCycle.class, CMS_LogRecords.CMS_CPUTimes.class),
                        new PrefixedLineDefinition("GC ", CMS_LogRecords.CMS_GCStats.class, CMS_LogRecords.CMS_GCSpaceStat.class, CMS_LogRecords.CMS_GCCycle.class, CMS_LogRecords.CMS_CPUTimes.class)
                }
        );
        // This must run after super, because the extractors capture the inherited state and the
        // summary field. Field initializers have already run at this point, so summary is not
        // null.
        summarySupport = initSummarySupport();
        ic.add(summary);
    }

    @Override
    protected boolean processRawLine(CharSequence line) {
        // Every raw line goes through the summary extractors, whatever the prefix definitions do
        // with it.
        summarySupport.process(line);
        return true;
    }

    private SummarySupport initSummarySupport() {
        // The predicate compares the inherited state's current line number with 10, as the unified
        // parser does.
        SummarySupport ss = new SummarySupport(l -> state.getCurrentLineNumber() > 10);

        // The version is the text before ", built on", searched only after a " VM " that is not at
        // index 0.
        ss.addExtractor(l -> {
            final int p1 = TextUtils.indexOf(l, " VM ", 0);
            if (p1 > 0) {
                final int p2 = TextUtils.indexOf(l, ", built on", p1);
                if (p2 > 0) {
                    summary.vmVersion = l.subSequence(0, p2).toString();
                    return true;
                }
            }
            return false;
        });

        final String commandLinePrefix = "CommandLine flags: ";
        final int commandLinePrefixLen = commandLinePrefix.length();

        ss.addExtractor(l -> {
            if (TextUtils.startsWith(l, commandLinePrefix)) {

                String s = l.toString().substring(commandLinePrefixLen).trim();
                // " +-" splits the same way as "[ ]+-" in CMSU_LogParser. For example, " -Xms1g
                // -Xmx2g" gives ["", "Xms1g", "Xmx2g"], and the empty string is filtered out
                // before each '-' is restored.
                summary.vmFlags = Arrays.stream((" " + s).split(" +-"))
                        .map(String::trim)
                        .filter(f -> !f.isEmpty())
                        .map(f -> "-" + f)
                        .collect(Collectors.toList());

                return true;
            }
            return false;
        });

        return ss;
    }

}
