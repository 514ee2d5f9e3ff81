/*
 * Parses unified-logging CMS logs by handing UnifiedLogGCCycleParser a fresh CMSU_ParserState, two
 * cycle parsers and an empty CMS_Summary. Each cycle parser carries a list of regex line rules
 * whose capture groups are written, in order, into the record fields named by the Field constants
 * it inherits. Header lines such as the VM version, heap address and command-line flags are picked
 * up separately by SummarySupport extractors, which write into the same summary object.
 */
package com.lanmeno.log.parser.impl.cms;

import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.parser.impl.support.SummarySupport;
import com.lanmeno.log.parser.impl.support.UnifiedLogGCCycleParser;
import com.lanmeno.log.parser.utils.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class CMSU_LogParser extends UnifiedLogGCCycleParser<CMSU_ParserState, CMS_Summary> {

    /**
     * The order of the GCCycleParser array is the order in which the two parsers are passed to the
     * base class. initSummarySupport is passed as a function, so the summary and state it receives
     * are the instances created here.
     */
    public CMSU_LogParser(LogModel model) {
        super(
                model,
                new CMSU_ParserState(),
                new GCCycleParser[] {
                        new CMSPauseYoungParser(),
                        new CMSPauseFullParser()
                },
                new CMS_Summary(),
                CMSU_LogParser::initSummarySupport
        );
    }

    private static SummarySupport initSummarySupport(CMS_Summary s, CMSU_ParserState state) {
        // The predicate is true once the shared state reports a current line number above 10. The
        // lambdas below capture s and state, so they fill the summary that was passed in.
        SummarySupport ss = new SummarySupport(l -> state.getCurrentLineNumber() > 10);

        // The whole text given to the lambda must match, and the pattern begins with ": ". For
        // example, ": A, size: 1024 MB, Compressed Oops mode: B, Oop shift amount: 3" stores
        // heapSize "1024 MB" and oopShiftAmount "3". Text that does not match leaves the summary
        // unchanged.
        ss.addPrefixedExtractorC("Heap address", l -> {
            Pattern p = Pattern.compile(": (.*), size: (.*), Compressed Oops mode: (.*), Oop shift amount: (.*)");
            Matcher m = p.matcher(l);
            if (m.matches()) {
                s.heapAddress = m.group(1);
                s.heapSize = m.group(2);
                s.compressedOopsMode = m.group(3);
                s.oopShiftAmount = m.group(4);
            }
        });

        // p1 > 0 rejects a line that begins with " VM ". ", built on" is searched only after that
        // point, and everything before it becomes vmVersion. For example, "Sample VM (x) for
        // linux, built on y" stores "Sample VM (x) for linux".
        ss.addExtractor(l -> {
            final int p1 = TextUtils.indexOf(l, " VM ", 0);
            if (p1 > 0) {
                final int p2 = TextUtils.indexOf(l, ", built on", p1);
                if (p2 > 0) {
                    s.vmVersion = l.subSequence(0, p2).toString();
                    return true;
                }
            }
            return false;
        });

        final String commandLinePrefix = "CommandLine flags: ";
        final int commandLinePrefixLen = commandLinePrefix.length();

        ss.addExtractor(l -> {
            if (TextUtils.startsWith(l, commandLinePrefix)) {
                String text = l.toString().substring(commandLinePrefixLen).trim();
                // The leading space lets the first flag be split like the others. Splitting on
                // runs of spaces followed by '-' drops each '-', which is then added back. For
                // example, "-Xmx1g  -XX:+UseConcMarkSweepGC" gives ["", "Xmx1g",
                // "XX:+UseConcMarkSweepGC"], which becomes ["-Xmx1g", "-XX:+UseConcMarkSweepGC"].
                s.vmFlags = Arrays.stream((" " + text).split("[ ]+-"))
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

    private static final class CMSPauseYoungParser extends GCCycleParser<CMSU_LogRecords.CMSPauseYoungRecord, CMS_ParserState> implements CMSPauseYoungRecordFields {

        public CMSPauseYoungParser() {
            super("Pause Young", CMSU_LogRecords.CMSPauseYoungRecord::new);
            // Groups are assigned to the listed fields by position, so the field order must follow
            // the group order. In "Using 2 workers of 4 for evacuation", active is 2 and total is
            // 4.
            lineParsers.addAll(Arrays.asList(
                    regExp("Using ([0-9]+) workers of ([0-9]+) for evacuation", evacuationActiveWorkers, evacuationTotalWorkers),

                    regExp("ParNew: (.*)->(.*)\\((.*)\\)",parNewGenBeforeGC, parNewGenAfterGC, parNewGenAllocated),
                    regExp("CMS: (.*)->(.*)\\((.*)\\)",cmsBeforeGC, cmsAfterGC, cmsAllocated),
                    regExp("Metaspace: (.*)\\((.*)\\)->(.*)\\((.*)\\) NonClass: (.*)\\((.*)\\)->(.*)\\((.*)\\) Class: (.*)\\((.*)\\)->(.*)\\((.*)\\)",
                            metaspaceUseBeforeGC, metaspaceAllocatedBeforeGC, metaspaceUseAfterGC, metaspaceAllocatedAfterGC,
                            metaspaceNonClassUseBeforeGC, metaspaceNonClassAllocatedBeforeGC, metaspaceNonClassUseAfterGC, metaspaceNonClassAllocatedAfterGC,
                            metaspaceClassUseBeforeGC, metaspaceClassAllocatedBeforeGC, metaspaceClassUseAfterGC, metaspaceClassAllocatedAfterGC)
                    ,
                    of("Pause Young \\((.*)\\) ([^ ]*)->(.*)\\((.*)\\) (.*)", (r, m) -> {
                        set(r, m, reason, heapUseBeforeGC, heapUseAfterGC, heapAllocated, cycleDuration);
                        // The header line fills five fields from five groups. "Pause Young
                        // (Allocation Failure) 30M->10M(100M) 5.1ms" gives reason "Allocation
                        // Failure", before "30M", after "10M", allocated "100M" and duration
                        // "5.1ms". Here the before-size group excludes spaces, while the Pause
                        // Full rule uses (.*).
                        return Collections.singletonList(r);
                    }),

                    regExp("User=(.*) Sys=(.*) Real=(.*)", uTime, sTime, rTime)
            ));
        }
    }

    private static final class CMSPauseFullParser extends GCCycleParser<CMSU_LogRecords.CMSPauseFullRecord, CMS_ParserState> implements CMSPauseFullRecordFields {

        public CMSPauseFullParser() {
            super("Pause Full", CMSU_LogRecords.CMSPauseFullRecord::new);
            // The four compaction-phase lines each fill a single duration field. The size,
            // metaspace and CPU-time rules are the same as in the Pause Young parser.
            lineParsers.addAll(Arrays.asList(
                    regExp("Phase 1: Mark live objects (.*)", markLiveObjectsDuration),
                    regExp("Phase 2: Compute new object addresses (.*)", computeNewObjectAddressesDuration),
                    regExp("Phase 3: Adjust pointers (.*)", adjustPointersDuration),
                    regExp("Phase 4: Move objects (.*)", moveObjectsDuration),

                    regExp("ParNew: (.*)->(.*)\\((.*)\\)",parNewGenBeforeGC, parNewGenAfterGC, parNewGenAllocated),
                    regExp("CMS: (.*)->(.*)\\((.*)\\)",cmsBeforeGC, cmsAfterGC, cmsAllocated),
                    regExp("Metaspace: (.*)\\((.*)\\)->(.*)\\((.*)\\) NonClass: (.*)\\((.*)\\)->(.*)\\((.*)\\) Class: (.*)\\((.*)\\)->(.*)\\((.*)\\)",
                            metaspaceUseBeforeGC, metaspaceAllocatedBeforeGC, metaspaceUseAfterGC, metaspaceAllocatedAfterGC,
                            metaspaceNonClassUseBeforeGC, metaspaceNonClassAllocatedBeforeGC, metaspaceNonClassUseAfterGC, metaspaceNonClassAllocatedAfterGC,
                            metaspaceClassUseBeforeGC, metaspaceClassAllocatedBeforeGC, metaspaceClassUseAfterGC, metaspaceClassAllocatedAfterGC)
                    ,
                    of("Pause Full \\((.*)\\) (.*)->(.*)\\((.*)\\) (.*)", (r, m) -> {
                        set(r, m, reason, heapUseBeforeGC, heapUseAfterGC, heapAllocated, cycleDuration);
                        // Because the before-size group is (.*), the "->" split falls at the last
                        // "->" on the line.
                        return Collections.singletonList(r);
                    }),

                    regExp("User=(.*) Sys=(.*) Real=(.*)", uTime, sTime, rTime)
            ));
        }
    }
}
