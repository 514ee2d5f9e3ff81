/*
 * Provides two parser factories for CMS logs. Each passes HIGH confidence and one marker text to
 * the base ParserFactory, then builds a parser over a SingleFileLogModel of the given path.
 * CMS_ParserFactory pairs "[CMS: " with CMS_LogParser and the label "CMS". CMSU_ParserFactory
 * pairs "[gc] Using Concurrent Mark Sweep" with CMSU_LogParser and the label "CMSU".
 */
package com.lanmeno.log.parser.impl.cms;

import com.lanmeno.log.parser.spi.ParserFactory;
import com.lanmeno.log.parser.spi.UserInteractionHandler;
import com.lanmeno.log.parser.support.SingleFileLogModel;

import java.nio.file.Path;

public final class CMS_ParserFactories {

    private CMS_ParserFactories() {
    }

    public static final class CMS_ParserFactory extends ParserFactory<CMS_LogParser> {
        public CMS_ParserFactory() {
            super(ParserFactory.Confidence.HIGH,
                    new String[][]{{"[CMS: "}});
        }

        @Override
        public CMS_LogParser createParser(Path path, UserInteractionHandler ui) {
            // The ui argument is not used; each call builds a new model and parser for the path.
            return new CMS_LogParser(new SingleFileLogModel("CMS", path));
        }
    }

    public static final class CMSU_ParserFactory extends ParserFactory<CMSU_LogParser> {
        public CMSU_ParserFactory() {
            super(ParserFactory.Confidence.HIGH,
                    new String[][]{{"[gc] Using Concurrent Mark Sweep"}});
        }

        @Override
        public CMSU_LogParser createParser(Path path, UserInteractionHandler ui) {
            return new CMSU_LogParser(new SingleFileLogModel("CMSU", path));
        }
    }
}
