/*
 * Adds to ParserState the cycle duration last stored by a pause record, which a later heap-stats
 * record reads.
 */
package com.lanmeno.log.parser.impl.g1;

import com.lanmeno.log.parser.api.LogFieldTypes.Duration;
import com.lanmeno.log.parser.spi.ParserState;

public final class G1_ParserState extends ParserState {
    
    /**
     * Null until a pause record is processed, and reset to null whenever a pause line has no
     * duration.
     */
    private Duration      currentGCCycleDuration;

    public void setCurrentGCCycleDuration(Duration currentGCCycleDuration) {
        this.currentGCCycleDuration = currentGCCycleDuration;
    }

    public Duration getCurrentGCCycleDuration() {
        return currentGCCycleDuration;
    }
}
