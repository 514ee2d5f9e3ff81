package com.lanmeno.log.parser.impl.pgc;

import com.lanmeno.log.parser.impl.UnifiedParserState;

/**
 * Adds nothing to UnifiedParserState. The lines below show the log shapes this parser family deals
 * with.
 */
public final class PGCU_ParserState extends UnifiedParserState {
    // [Heap address: 0x00000006c0000000, size: 16384 MB, Compressed Oops mode: Zero based, Oop shift amount: 3]
    // 9.317: [Full GC (Ergonomics)    [Eden: 75.0M(747.0M)->0.0B(599.0M) Survivors: 4096.0K->0.0B Heap: 110.6M(253.0M)->33.5M(253.0M)], [Metaspace: 3252K->3378K(1056768K)], 0.0763717 secs]
    // 8576.607: [GC (Allocation Failure)[PSYoungGen: 174592K->130462K(232448K)] 192649K->154395K(744448K), 0.0136665 secs]
}
