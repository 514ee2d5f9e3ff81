/*
 * Registers the ZGC parser factory. It gives the base factory a detection table and a confidence
 * level, and each createParser call builds a new ZGC_LogParser over a new single-file model for
 * the given path.
 */
package com.lanmeno.log.parser.impl.zgc;

import com.lanmeno.log.parser.spi.ParserFactory;
import com.lanmeno.log.parser.spi.UserInteractionHandler;
import com.lanmeno.log.parser.support.SingleFileLogModel;

import java.nio.file.Path;

public final class ZGC_ParserFactories {

    private ZGC_ParserFactories() {
        // no instantiation
    }

    // =======================================================================
    // Factories nested classes
    // =======================================================================

    public static final class ZGC_ParserFactory extends ParserFactory<ZGC_LogParser> {
        public ZGC_ParserFactory() {
            // The table holds one group with a single string, and HIGH confidence is given to the
            // base class for it.
            super(Confidence.HIGH, new String[][]{{"Z Garbage Collector"}});
        }

        @Override
        public ZGC_LogParser createParser(Path path, UserInteractionHandler ui) {
            // The user interaction handler is not used; each call returns a new parser with its
            // own model and state.
            return new ZGC_LogParser(new SingleFileLogModel("ZGC", path));
        }
    }
}
