/*
 * Supplies a factory for each of the two formats. Each factory passes a confidence level and
 * marker strings to ParserFactory and builds its parser over a SingleFileLogModel named after the
 * format.
 */
package com.lanmeno.log.parser.impl.pgc;

import com.lanmeno.log.parser.spi.ParserFactory;
import com.lanmeno.log.parser.spi.UserInteractionHandler;
import com.lanmeno.log.parser.support.SingleFileLogModel;

import java.nio.file.Path;

public final class PGC_ParserFactories {
    private PGC_ParserFactories() {}

    public static final class PGC_ParserFactory extends ParserFactory<PGC_LogParser> {
        public PGC_ParserFactory() {
            // A single marker group holding "[GC " and "[Full GC", at LOW confidence.
            super(Confidence.LOW, new String[][]{{"[GC ", "[Full GC"}});
        }

        @Override
        public PGC_LogParser createParser(Path path, UserInteractionHandler ui) {
            return new PGC_LogParser(new SingleFileLogModel("PGC", path));
        }
    }

    public static final class PGCU_ParserFactory extends ParserFactory<PGCU_LogParser> {
        public PGCU_ParserFactory() {
            // Two marker arrays, the region names and "[info]", at HIGH confidence.
            super(Confidence.HIGH, new String[]{"PSYoungGen:", "ParOldGen:"},new String[]{"[info]"});
        }

        @Override
        public PGCU_LogParser createParser(Path path, UserInteractionHandler ui) {
            return new PGCU_LogParser(new SingleFileLogModel("PGCU", path));
        }
    }


}
